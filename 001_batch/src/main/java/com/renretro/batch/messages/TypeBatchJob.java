package com.renretro.batch.messages;

import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.batch.diagram.HierarchyDiagramJob;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.export.ResourceUtils;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;

public class TypeBatchJob extends ModelBatchJob {
    TypeBatchJob(final IFolder folder, final FilterSettings filter,
            final Collection<String> projectNames, final boolean strict,
            final boolean dryRun, final boolean verbose) {
        super(folder, filter, FilterSettings
                .unscrambleText(""), projectNames, strict, dryRun, verbose);
    }

    @Override
    public List<AbstractDiagramJob> createTasks(final ProgressReporter progress) {
        final Set<IModelType> l = findTypes(progress);

        progress.logLine(FilterSettings
                .unscrambleText("") + l.size()
                + ResourceUtils.xorString(""));
        final List<AbstractDiagramJob> j = new ArrayList<AbstractDiagramJob>();
        for (final IModelType jt : l) {
            if ((!(filter.matches(jt)))) continue;

            j.add(new HierarchyDiagramJob(folder, jt, filter, BatchDefaults.options, projectNames, strict,
                    dryRun, verbose));
            progress.advance();
        }

        return j;
    }
}
