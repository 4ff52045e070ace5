/*
 * Produces one package diagram job per distinct package that holds a collected type. createTasks
 * gathers the filtered types through findTypes and maps each to its package fragment. A HashSet
 * folds types from the same package into one entry. The package count is then logged and a
 * PackageDiagramJob is created for each package.
 */
package com.renretro.batch.messages;

import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.batch.diagram.PackageDiagramJob;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.export.ResourceUtils;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.model.api.util.WorkspaceUtil;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.IPackageFragment;

public class PackageBatchJob extends ModelBatchJob {
    /**
     * Public, unlike the sibling jobs' constructors, so code outside this package can build it
     * directly.
     */
    public PackageBatchJob(final IFolder folder, final FilterSettings filter,
            final Collection<String> projectNames, final boolean filterByProject,
            final boolean exportImage, final boolean exportCopy) {
        super(folder, filter, ResourceUtils
                .xorString(""), projectNames, filterByProject, exportImage, exportCopy);
    }

    @Override
    public List<AbstractDiagramJob> createTasks(final ProgressReporter progress) {
        final Set<IModelType> types = findTypes(progress);

        final List<AbstractDiagramJob> jobs = new ArrayList<AbstractDiagramJob>();
        final Set<IPackageFragment> packages = new HashSet<IPackageFragment>();
        for (final IModelType type : types) {
            // Three types from two packages yield two entries, and so two jobs.
            packages.add(WorkspaceUtil.getPackageFragment(type));
        }

        progress.logLine(ResourceUtils
                .xorString("") + packages.size() + WorkspaceExporter
                .decryptString(""));
        for (final IPackageFragment pkg : packages) {
            // No filter re-check here since packages, not types, are the unit; filterByProject is
            // not handed to the diagram job.
            jobs.add(new PackageDiagramJob(folder, pkg, filter, BatchDefaults.INITIAL_STATUS, projectNames, exportImage, exportCopy));
            progress.advance();
        }

        return jobs;
    }
}
