/*
 * Turns the types gathered by ModelBatchJob.findTypes into dependency diagram jobs. After logging
 * the number of types found, createTasks keeps each type that passes the filter. Each kept type is
 * wrapped in a DependencyDiagramJob carrying the shared output folder, filter, initial status,
 * project names and export flags. The returned list follows the set's iteration order, which
 * HashSet does not define.
 */
package com.renretro.batch.messages;

import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.batch.diagram.DependencyDiagramJob;
import com.renretro.batch.export.ExportSettings;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.export.ResourceUtils;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;

public class MethodBatchJob extends ModelBatchJob {
    MethodBatchJob(final IFolder folder, final FilterSettings filter,
            final Collection<String> projectNames, final boolean filterByProject,
            final boolean exportImage, final boolean exportCopy) {
        super(folder, filter, ExportSettings.decode(""), projectNames, filterByProject, exportImage, exportCopy);
    }

    @Override
    public List<AbstractDiagramJob> createTasks(final ProgressReporter progress) {
        final Set<IModelType> types = findTypes(progress);

        progress.logLine(ResourceUtils
                .xorString("") + types.size()
                + ExportSettings.decode(""));
        final List<AbstractDiagramJob> jobs = new ArrayList<AbstractDiagramJob>();
        for (final IModelType type : types) {
            if (!filter.matches(type)) continue;

            // No progress advance per job here; the reporter only moved during type collection.
            jobs.add(new DependencyDiagramJob(folder, type, filter, BatchDefaults.INITIAL_STATUS, projectNames, filterByProject,
                    exportImage, exportCopy));
        }

        return jobs;
    }
}
