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
	private final TypeCache filterSet;

	final WorkspaceExporter exporter;

	/**
	 * Progress of the export.
	 */
	private final ProgressReporter progress;

	public SecondPassJob(final WorkspaceExporter exporter, final ProgressReporter p,
		final TypeCache aFilterSet)
	{
		super(FilterExporter.decode(""));
		this.exporter = exporter;
		progress = p;
		filterSet = aFilterSet;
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
				final boolean x = (item.status == JobStatus.FILTERED);
				item.render(progress, filterSet);
				// only these items add their share of the progress here
				if (x) {
					progress.addWork(750000 / exporter.totalPhases);
				}
			}
			catch (final Exception e) {
				Log.error(e, FilterExporter.decode(""), 116);
				progress.logError(ResourceUtils.xorString("")
					+ item.diagramName, e);
			}

			item = exporter.nextPendingItem();
		}

		return Status.OK_STATUS;
	}

}
