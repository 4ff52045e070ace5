package com.renretro.batch.messages;

import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.batch.diagram.FieldTypeDiagramJob;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;

public class ClassBatchJob extends ModelBatchJob {
    ClassBatchJob(final IFolder folder, final FilterSettings filter,
            final Collection<String> projectNames, final boolean strict,
            final boolean dryRun, final boolean verbose) {
        super(folder, filter, WorkspaceExporter
                .decryptString(""), projectNames, strict, dryRun, verbose);
    }

    @Override
    public List<AbstractDiagramJob> createTasks(final ProgressReporter progress) {
        final Set<IModelType> l = findTypes(progress);

        progress.logLine(FilterSettings
                .unscrambleText("") + l.size()
                + WorkspaceExporter
                        .decryptString(""));
        final List<AbstractDiagramJob> j = new ArrayList<AbstractDiagramJob>();
        for (final IModelType jt : l) {
            if ((!(filter.matches(jt)))) continue;

            j.add(new FieldTypeDiagramJob(folder, jt, filter, BatchDefaults.options, projectNames, strict,
                    dryRun, verbose));
            progress.advance();
        }

        return j;
    }
}
