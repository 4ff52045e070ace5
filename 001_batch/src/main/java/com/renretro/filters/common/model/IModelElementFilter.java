package com.renretro.filters.common.model;

import com.renretro.model.common.export.ExportedFilterResult;
import com.renretro.model.common.members.IModelMember;

import java.io.Serializable;
import java.util.List;

/**
 * A named rule that includes or leaves out model members, set by switch values.
 */
public interface IModelElementFilter {

	String getSignature();

	String getDescription();

	/** The serializable form the viewer evaluates, or null where the filter is not exported. */
	Serializable toPreparedFilter();

	/** The filter's verdict on the member for the export, or null where it does not apply. */
	ExportedFilterResult getExportedFilterResult(IModelMember member);

	boolean includes(IModelMember member, List<String> switchValues);
}
