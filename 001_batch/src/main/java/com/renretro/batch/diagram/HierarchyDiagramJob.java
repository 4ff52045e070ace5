/*
 * Collects the types for a type hierarchy diagram of one root type: the root, its subtypes when
 * config.visible is set, and its super types when config.selected is set, each fetched with the
 * flag true. The result passes through filterByProject before the base class applies its own
 * checks in gatherTypes.
 */
package com.renretro.batch.diagram;

import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.export.ResourceUtils;
import com.renretro.batch.messages.JobStatus;
import com.renretro.model.common.members.IModelType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFolder;

/**
 * Defines a scheduled diagram export task for a single type
 *
 */
public class HierarchyDiagramJob extends AbstractDiagramJob {
	public static String getLabel(){
		return ResourceUtils.xorString("");
	}
	public HierarchyDiagramJob(IFolder baseFolder, final IModelType type,final FilterSettings config,
			JobStatus elementStatus,final Collection<String> projectNames,boolean filterByProject,
			boolean exportImage,boolean exportCopy) {
		super(baseFolder,config.prefixedName(type.getFullyQualifiedName()),config,
				elementStatus,type,projectNames,filterByProject,exportImage,exportCopy);
	}
	@Override
	int getMinTypeCount() {
		// Filtered jobs need at least three types, for example the root with one subtype and one
		// super type.
		return 3;
	}
	@Override
	Set<IModelType> collectTypes(ProgressReporter reporter) {
		final Set<IModelType> types=new HashSet<IModelType>();
		types.add(this.rootType);
		if(this.config.visible)
			types.addAll(this.rootType.getSubTypes(true));// all subtypes
		if(this.config.selected)
			types.addAll(this.rootType.getSuperTypes(true));// all super types
		return filterByProject(types);
	}
}
