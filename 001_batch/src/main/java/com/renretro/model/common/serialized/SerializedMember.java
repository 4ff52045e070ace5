/*
 * Base of the serialized snapshots. The constructor reads the member's identifier, project,
 * existence and navigability once and asks the icon serializer for an id and the filter provider
 * for results. The IModelMember getters then answer from those stored values, so a snapshot no
 * longer depends on the live member. Either callback may be null. The two nested interfaces are
 * the callbacks that callers of the snapshots supply.
 */
package com.renretro.model.common.serialized;

import com.renretro.model.common.export.ExportedFilterResult;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serializable snapshot of a model member, with its icon id and the results of the exported
 * filters.
 */
public abstract class SerializedMember implements IModelMember, Serializable {

	private static final long serialVersionUID = 1L;

	/** Takes the types a snapshot refers to. */
	public interface ITypeRegister {
		void addShallowType(IModelType type);
	}

	/** Evaluates the exported filters on a member. */
	public interface IFilterResultProvider {
		List<ExportedFilterResult> getExportedFilterResultsFor(IModelMember member);
	}

	private final String identifier;
	private final String projectName;
	private final boolean exists;
	private final boolean navigable;
	public final int iconId;
	public final List<ExportedFilterResult> filterResults;

	/**
	 * Package-private, so only subclasses in this package can build a snapshot.
	 */
	SerializedMember(IModelMember member, IIconSerializer icons, IFilterResultProvider filters) {
		identifier = member.getModelMemberIdentifier();
		projectName = member.getJavaProjectName();
		exists = member.exists();
		navigable = member.isIDENavigable();
		// Without an icon serializer the id is -1, which marks that no icon was serialized.
		iconId = icons == null ? -1 : icons.getSerializedIconId(member);
		// Copies the provider's result into the snapshot's own ArrayList. With no provider the
		// list is empty, never null.
		filterResults = new ArrayList<ExportedFilterResult>(
			filters == null ? new ArrayList<ExportedFilterResult>() : filters.getExportedFilterResultsFor(member));
	}

	@Override
	public String getModelMemberIdentifier() {
		return identifier;
	}

	@Override
	public String getJavaProjectName() {
		return projectName;
	}

	@Override
	public boolean exists() {
		return exists;
	}

	@Override
	public boolean isIDENavigable() {
		return navigable;
	}
}
