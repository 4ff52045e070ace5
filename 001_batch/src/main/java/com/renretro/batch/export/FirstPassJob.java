/*
 * Drains the exporter's shared queue of pending diagram jobs on a worker thread and asks each one
 * to gather its types, ahead of the rendering pass. Several instances run this loop at once and
 * share the exporter's synchronized nextPendingItem and one progress reporter, so each item is
 * handed to only one worker.
 */
package com.renretro.batch.export;

import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.model.common.util.Log;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The first pass of the exporter, gathering the types of each pending
 * diagram.
 *
 * @see com.renretro.batch.diagram.DiagramFileJob
 */
class FirstPassJob extends Job
{
	/**
	 * Progress of the export.
	 */
	private final ProgressReporter progress;
	final WorkspaceExporter exporter;

	FirstPassJob(final WorkspaceExporter exporter, final ProgressReporter progress)
	{
		super(FilterSettings.unscrambleText(""));
		this.exporter = exporter;
		this.progress = progress;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor)
	{
		// Cancellation, from the reporter or from the job monitor, is checked before each item,
		// and a cancelled worker returns without touching further items.
		AbstractDiagramJob item = exporter.nextPendingItem();
		while (item != null) {
			// cancellation
			if (progress.isCancelled()) {
				return Status.CANCEL_STATUS;
			}
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			try {
				progress.advance();
				item.gatherTypes(progress);
				progress.setTaskName(item.diagramName);
				// Each item adds an equal share of the gather budget, so with 4 items it adds
				// 250000 / 4 = 62500 units; items is not empty here because an item was just taken
				// from it.
				progress.addWork(WorkspaceExporter.GATHER_WORK_UNITS / exporter.items.size());
			}
			catch (final Exception e) {
				// A failure is logged and reported against the diagram name, and the worker goes
				// on with the next item.
				Log.error(e, FilterSettings.unscrambleText(""), 115);
				progress.logError(ResourceUtils.xorString("")
					+ item.diagramName, e);
			}

			item =exporter.nextPendingItem();
		}

		return Status.OK_STATUS;
	}
}
