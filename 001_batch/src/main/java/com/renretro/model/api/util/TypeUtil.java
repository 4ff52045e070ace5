/*
 * Wraps a JDT type, which must not be null, as a model type named by its dotted qualified name.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelType;

import org.eclipse.jdt.core.IType;

/**
 * Model types of JDT types.
 */
public class TypeUtil {

	public static IModelType toModelType(IType type) {
		return new JdtModelType(type);
	}

	private TypeUtil() {
	}
}
