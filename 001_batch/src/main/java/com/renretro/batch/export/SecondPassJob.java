/*
 * Runs the rendering pass: like the first pass, several instances pull from the exporter's shared
 * pending queue and render each item with one type cache shared by all workers. The exporter adds
 * the progress for ALL_TYPES items up front, so only FILTERED items add their share here.
 */
package com.renretro.batch.export;

import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.batch.messages.JobStatus;
import com.renretro.model.common.util.Log;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The second pass of the exporter, rendering each pending diagram.
 *
 * @see com.renretro.batch.diagram.DiagramFileJob
 */
class SecondPassJob extends Job
{
	/**
	 * Cache of the exported types.
	 */
	private final TypeCache typeCache;

	final WorkspaceExporter exporter;

	/**
	 * Progress of the export.
	 */
	private final ProgressReporter progress;

	public SecondPassJob(final WorkspaceExporter exporter, final ProgressReporter progress,
		final TypeCache typeCache)
	{
		super(FilterExporter.decode(""));
		this.exporter = exporter;
		this.progress = progress;
		this.typeCache = typeCache;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor)
	{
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
				// The status is read before render, so the share added below follows the category
				// the exporter counted even if rendering changes the status.
				final boolean filtered = item.status == JobStatus.FILTERED;
				item.render(progress, typeCache);
				// only these items add their share of the progress here
				if (filtered) {
					// totalPhases is at least one here because this item was counted as FILTERED;
					// with 3 ALL_TYPES items and 1 FILTERED item this adds 750000 / 4 = 187500
					// units.
					progress.addWork(WorkspaceExporter.ITEM_WORK_UNITS / exporter.totalPhases);
				}
			}
			catch (final Exception e) {
				// Failures are logged and reported per diagram, and the worker continues with the
				// next item.
				Log.error(e, FilterExporter.decode(""), 116);
				progress.logError(ResourceUtils.xorString("")
					+ item.diagramName, e);
			}

			item = exporter.nextPendingItem();
		}

		return Status.OK_STATUS;
	}

}
