/*
 * Gathers the types for a call graph diagram of one root type: the root itself, the declaring
 * types of its callers when config.visible is set, and the declaring types of the methods it calls
 * when config.selected is set. The base class narrows this set in gatherTypes before rendering.
 */
package com.renretro.batch.diagram;

import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.batch.messages.JobStatus;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFolder;

/**
 * Defines the export of a <e>call graph</e> diagram
 */
public class CallGraphDiagramJob extends AbstractDiagramJob {
	
	public CallGraphDiagramJob(IFolder baseFolder,
			final IModelType type, final FilterSettings config,
			JobStatus elementStatus,final Collection<String> projectNames,boolean filterByProject,
			boolean exportImage,boolean exportCopy) {
		super(baseFolder,config.prefixedName(type.getFullyQualifiedName()),config,elementStatus,type,
				projectNames,filterByProject,exportImage,exportCopy);
	}
	@Override
	Set<IModelType> collectTypes(ProgressReporter reporter)
	{
		final Set<IModelType> types=new HashSet<IModelType>();
		types.add(this.rootType);
		// determine caller types
		if(this.config.visible)
		{
			IModelType type;
			for(IModelMethod method:this.rootType.getMethods())
			{	// determine caller types
				for(IModelMethod caller:method.getCallers(null))
				{
					type=caller.getDeclaringType();
					// The set keeps each type once, so several calls from one type, or calls
					// within the root, add nothing new.
					types.add(type);
				}
			}
		}
		// determine dependent types
		if(this.config.selected)
		{
			IModelType type;
			for(IModelMethod method:this.rootType.getMethods())
			{	// determine called types
				for(IModelMethod called:method.getCalledMethods())
				{
					type=called.getDeclaringType();
					types.add(type);
				}
			}
		}
		return types;
	}
	@Override
	int getMinTypeCount() {
		// Filtered jobs need at least four distinct types, so the root plus two caller types gives
		// 3 and is excluded.
		return 4;
	}
	public static String getLabel(){
		return WorkspaceExporter.decryptString("");
	}
}
