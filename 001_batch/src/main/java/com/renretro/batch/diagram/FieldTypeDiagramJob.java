/*
 * Collects the types for a field type diagram of one root type: the root plus the contained type
 * of each field's type reference, kept only where that type is IDE-navigable. The set then goes
 * through filterByProject, which, when project filtering is on, keeps only types whose Java
 * project is in projectNames, the root included.
 */
package com.renretro.batch.diagram;

import com.renretro.batch.export.ExportSettings;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.messages.JobStatus;
import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;

/**
 * Defines a scheduled diagram export task for a single type
 *
 */
public class FieldTypeDiagramJob extends AbstractDiagramJob {
	public FieldTypeDiagramJob(IFolder baseFolder,
			final IModelType type, final FilterSettings config,
			JobStatus elementStatus,final Collection<String> projectNames,boolean filterByProject,
			boolean exportImage,boolean exportCopy) {
		super(baseFolder,config.prefixedName(type.getFullyQualifiedName()),config,
				elementStatus,type,projectNames,filterByProject,exportImage,exportCopy);
	}
	@Override
	Set<IModelType> collectTypes(ProgressReporter reporter) {
		final Set<IModelType> types=new HashSet<IModelType>();
		types.add(this.rootType);
		List<? extends IModelField> fields=this.rootType.getFields();
		for(IModelField field:fields)
		{
			IModelType toType=field.getTypeReference().getContainedType();
			if(toType.isIDENavigable())
				types.add(toType);
		}
		return filterByProject(types);
	}
	@Override
	int getMinTypeCount() {
		// In filtered mode fewer than three types exclude the job, so the root needs two distinct
		// field types that survive filtering.
		return 3;
	}
	public static String getLabel(){
		return ExportSettings.decode("");
	}
}
