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
            final Collection<String> projectNames, final boolean strict,
            final boolean dryRun, final boolean verbose) {
        super(folder, filter, ResourceUtils.xorString(""), projectNames, strict, dryRun, verbose);
    }

    @Override
    public List<AbstractDiagramJob> createTasks(final ProgressReporter progress) {
        Set<IModelType> l = findTypes(progress);
        progress.logLine(ResourceUtils
                .xorString("") + l.size()
                + WorkspaceExporter.decryptString(""));
        List<AbstractDiagramJob> j = new ArrayList<AbstractDiagramJob>();
        for (IModelType jt : l) {
            if ((!(filter.matches(jt)))) continue;

            j.add(new CallGraphDiagramJob(folder, jt, filter, BatchDefaults.options, projectNames, strict,
                    dryRun, verbose));
        }

        return j;
    }
}
