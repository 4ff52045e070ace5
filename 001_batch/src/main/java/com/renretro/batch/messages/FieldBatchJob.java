/*
 * Creates one call-graph diagram job for each collected type that passes the filter. createTasks
 * relies on findTypes to walk the selected projects and logs the type count. It then builds a
 * CallGraphDiagramJob per type with this job's shared folder, filter, project names and export
 * flags.
 */
package com.renretro.batch.messages;

import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.batch.diagram.CallGraphDiagramJob;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.export.ResourceUtils;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;

public class FieldBatchJob extends ModelBatchJob {
    FieldBatchJob(final IFolder folder, final FilterSettings filter,
            final Collection<String> projectNames, final boolean filterByProject,
            final boolean exportImage, final boolean exportCopy) {
        super(folder, filter, ResourceUtils.xorString(""), projectNames, filterByProject, exportImage, exportCopy);
    }

    @Override
    public List<AbstractDiagramJob> createTasks(final ProgressReporter progress) {
        Set<IModelType> types = findTypes(progress);
        progress.logLine(ResourceUtils
                .xorString("") + types.size()
                + WorkspaceExporter.decryptString(""));
        List<AbstractDiagramJob> jobs = new ArrayList<AbstractDiagramJob>();
        for (IModelType type : types) {
            // Repeats the filter test collectTypes already used, so the job list normally matches
            // the type set one to one.
            if (!filter.matches(type)) continue;

            // Unlike the class and type jobs, progress is not advanced here; its only advances
            // come from type collection.
            jobs.add(new CallGraphDiagramJob(folder, type, filter, BatchDefaults.INITIAL_STATUS, projectNames, filterByProject,
                    exportImage, exportCopy));
        }

        return jobs;
    }
}
