/*
 * Holds one exported filter's verdict on a member: the filter's signature and whether the filter
 * includes that member, as a fixed serializable pair.
 */
package com.renretro.model.common.export;

import java.io.Serializable;

/**
 * Whether an exported filter includes a member.
 */
public class ExportedFilterResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String signature;
	public final boolean included;

	public ExportedFilterResult(String signature, boolean included) {
		this.signature = signature;
		this.included = included;
	}
}
