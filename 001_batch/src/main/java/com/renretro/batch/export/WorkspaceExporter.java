/*
 * Builds an export of the workspace. The constructor prepares a work folder from a bundled
 * archive, writes serialized filters and creates one batch job per settings entry. runExportTasks
 * then collects diagram items, processes them in two concurrent passes, copies resources and zips
 * the work folder into a timestamped folder. startExport parses the configuration file and runs
 * all this either synchronously or as a background job. Progress is budgeted in fixed work units
 * split across the phases, and the pass jobs share items, totalPhases and the pending iterator
 * through this object.
 */
package com.renretro.batch.export;

import com.renretro.batch.messages.JobStatus;
import com.renretro.batch.messages.ModelBatchJob;
import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.batch.diagram.DiagramFileJob;
import com.renretro.core.util.XmlUtils;
import com.renretro.filters.api.Activator;
import com.renretro.filters.common.model.IModelElementFilter;
import com.renretro.filters.common.util.IModelElementFilterFilter;
import com.renretro.model.api.util.ExportLock;
import com.renretro.model.api.util.ProgressMonitorAdapter;
import com.renretro.model.common.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Exports a view of the workspace as a zip archive.
 */
@SuppressWarnings("nls")
public class WorkspaceExporter
{
	/**
	 * Work budgets for each phase; together they make the 1085000 units given to the reporter, and
	 * each phase splits its budget evenly over the things it handles.
	 */
	private static final int SCAN_WORK_UNITS = 10000;
	private static final int MEMBER_WORK_UNITS = 25000;
	private static final int EXPORT_WORK_UNITS = 50000;
	static final int ITEM_WORK_UNITS = 750000;
	static final int GATHER_WORK_UNITS = 250000;

	/**
	 * Diagram jobs collected for export; being a set, a job equal to one already present is kept
	 * only once. The pass jobs read its size to compute their progress shares.
	 */
	final Set<AbstractDiagramJob> items = new HashSet<AbstractDiagramJob>();
	private final boolean exportImage;
	private final boolean exportCopy;
	private final IFolder targetFolder;
	private final IFolder workFolder;
	private final List<ModelBatchJob> tasks;
	/**
	 * Number of ALL_TYPES plus FILTERED items; processItems sets it before the second pass starts,
	 * and that pass's jobs read it.
	 */
	int totalPhases;
	/**
	 * Shared cursor over items for the running pass; it is reset before each pass and read only
	 * through nextPendingItem.
	 */
	private Iterator<AbstractDiagramJob> pendingItems;

	/**
	 * Writes each exportable filter's prepared form, using Java serialization, to its own file in
	 * the given folder, numbered from zero. A filter that fails is logged and skipped; if it fails
	 * while serializing, the next filter reuses its number, because the index is incremented only
	 * when the file name is built.
	 */
	private static void exportFilters(final IFolder targetFolder)
	{
		final IFolder filtersFolder = targetFolder.getFolder(ResourceUtils.xorString(""));

		final List<IModelElementFilter> filters =
			Activator.getDefault().getDisplayStyleRegistry()
				.getModelElementFilters(IModelElementFilterFilter.EXPORTABLE);

		int index = 0;
		final Iterator<IModelElementFilter> i = filters.iterator();
		while (i.hasNext()) {
			final IModelElementFilter next = i.next();
			try {
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(next.toPreparedFilter());
				out.flush();
				out.close();

				final IFile styleFile = filtersFolder.getFile(index++ + FilterExporter.decode("")); //$NON-NLS-1$
				styleFile.create(new ByteArrayInputStream(bos.toByteArray()), true, new NullProgressMonitor());
			}
			catch (final Exception e) {
				Log.error(e, ResourceUtils.xorString(""), 250);
			}
		}
	}

	/**
	 * Runs all export phases in order and returns the reporter so the caller can read its status.
	 * Items must be collected and batch tasks created before processItems iterates them, and the
	 * archive is built last from the finished work folder.
	 */
	private ProgressReporter runExportTasks(final IProgressMonitor monitor, final IWorkbenchPart part)
	{
		final int UNIT_TOTAL =
			SCAN_WORK_UNITS + MEMBER_WORK_UNITS + EXPORT_WORK_UNITS + ITEM_WORK_UNITS + GATHER_WORK_UNITS;

		ProgressReporter progress;
		// With a workbench part, progress goes to a console monitor writing into the work folder;
		// without one, it goes to a logger.
		if (part != null) {
			progress = new ConsoleProgressMonitor(monitor, part, workFolder.getFolder(FilterExporter.decode("")), UNIT_TOTAL); //$NON-NLS-1$
		}
		else {
			progress = new ConsoleProgressLogger(UNIT_TOTAL);
		}
		try {
			progress.logLine(ResourceUtils.xorString(""));
			progress.logLine(FilterExporter.decode(""));
			final IJavaModel jmodel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
			// Refreshing the Java model's resource first brings the workspace state up to date
			// before items are collected.
			jmodel.getResource().refreshLocal(IResource.DEPTH_INFINITE, null);
			progress.logLine(ResourceUtils.xorString(""));

			// build the list of items for the export
			processMembers(progress);

			// export the space per se
			progress.setTaskName(FilterExporter.decode(""));
			for (final ModelBatchJob job : tasks) {
				items.addAll(job.createTasks(progress));
				// Each batch job adds an equal share, so with two tasks each adds 25000 units; an
				// empty list never enters the loop, so there is no division by zero.
				progress.addWork(EXPORT_WORK_UNITS / tasks.size());
			}
			processItems(progress);
			copyResources(progress);

			createZipArchive(progress);

			progress.logLine(ResourceUtils.xorString(""));
		}
		catch (final Exception e) {
			// Any failure skips the remaining phases; it is logged but not rethrown.
			progress.logError(ResourceUtils.xorString(""), e);
			Log.error(e, FilterExporter.decode(""), 113);
		}
		finally {
			progress.close();
			monitor.done();
			try {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				// The target folder is refreshed in every case, and the code waits for the
				// refresh, so the workspace sees files that were written outside its API.
				targetFolder.refreshLocal(IResource.DEPTH_INFINITE, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			catch (final CoreException e1) {
				Log.error(e1, FilterExporter.decode(""), 100);
			}
		}
		return progress;
	}

	/**
	 * Names the archive folder after the current time, formatted with the given pattern.
	 */
	private static IPath timestampPath()
	{
		final String timeString =
			(new SimpleDateFormat(ResourceUtils.xorString(""))).format(Calendar.getInstance().getTime());
		return new Path(timeString);
	}

	/**
	 * Unpacks an archive found inside a plugin bundle into the work folder, recreating its
	 * directory entries and writing each file entry through a 1 MiB buffer, then refreshes the
	 * target folder and waits for the refresh.
	 */
	private void extractBundleToWorkFolder() throws Exception
	{
		final URL bundleUrl =
			FileLocator.find(Platform.getBundle(""),
				new Path(FilterExporter.decode("")), null);
		final File workbundle = new File(FileLocator.toFileURL(bundleUrl).getFile());
		final ZipInputStream zin = new ZipInputStream(new FileInputStream(workbundle));
		final byte[] buffer = new byte[1048576];
		final File target = new File(workFolder.getLocation().toOSString());
		try {
			for (ZipEntry ze = zin.getNextEntry(); null != ze; ze = zin.getNextEntry()) {
				final File newFile = new File(target + ResourceUtils.xorString("") + ze.getName()); //$NON-NLS-1$
				if (ze.isDirectory()) {
					newFile.mkdirs();
				}
				else {
					// Parent folders are created for file entries because an archive need not list
					// a directory before the files in it.
					new File(newFile.getParent()).mkdirs();
					final FileOutputStream fout = new FileOutputStream(newFile);
					try {
						int bytesNeeded;
						// read returns only the bytes of the current entry and stops at the
						// entry's end, so each file gets only its own contents.
						while ((bytesNeeded = zin.read(buffer)) > 0) {
							fout.write(buffer, 0, bytesNeeded);
						}
					}
					finally {
						fout.close();
					}
				}
			}
			zin.closeEntry();
		}
		finally {
			zin.close();
		}
		final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
		targetFolder.refreshLocal(-1, refreshMonitor);
		refreshMonitor.waitForCompletion();
	}

	/**
	 * XORs the characters with two alternating keys, starting from the last
	 * character.
	 */
	public static String decryptString(final String text)
	{
		final int length = text.length();
		final char[] chars = new char[length];
		final int secondKey = 0x66;
		final int firstKey = 0x44;
		// Walks backwards from the last character and alternates the keys: for a three-character
		// text, positions 2 and 0 use firstKey and position 1 uses secondKey; the break ends an
		// odd-length text after its first character.
		int index = length - 1;
		while (index >= 0) {
			chars[index] = (char)(text.charAt(index) ^ firstKey);
			index--;
			if (index < 0) {
				break;
			}
			chars[index] = (char)(text.charAt(index) ^ secondKey);
			index--;
		}
		return new String(chars);
	}

	/**
	 * Refreshes the work folder and waits for the refresh before the filters are exported into it
	 * through the workspace API.
	 */
	private void copyResources(final ProgressReporter progress) throws Exception
	{
		progress.logLine(FilterExporter.decode(""));
		final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
		workFolder.refreshLocal(-1, refreshMonitor);
		refreshMonitor.waitForCompletion();
		progress.logLine(ResourceUtils.xorString(""));
		FilterExporter.exportFilters(workFolder.getFolder(FilterExporter.decode("")), progress);
		progress.logLine(ResourceUtils.xorString(""));
	}

	/**
	 * Creates an exporter for the configuration file's folder and runs it while holding the export
	 * lock, which is released even on failure. A cancelled run returns CANCEL_STATUS; otherwise an
	 * information box is shown on the UI thread, and the status comes from the console monitor if
	 * one was used, else OK.
	 */
	private static IStatus runExport(final IFile file, final IWorkbenchPart part, final IProgressMonitor monitor,
		final ExportSettings aSettings, final boolean cached)
	{
		final WorkspaceExporter exporter =
			new WorkspaceExporter((IFolder)file.getParent(), aSettings, cached);

		// reported[0] stays null when OperationCanceledException escapes runExportTasks; the
		// instanceof check below then fails, and OK is returned unless the monitor was cancelled.
		final ProgressReporter[] reported = new ProgressReporter[1];
		try {
			ExportLock.acquire();
			reported[0] = exporter.runExportTasks(monitor, part);
		}
		catch (final OperationCanceledException e) {
			// cancellation is reported through the monitor below
		}
		finally {
			ExportLock.release();
		}

		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// The message box is opened asynchronously on the display thread, where SWT widgets must
		// be created; open blocks until the box closes, and its shell is disposed afterwards.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				final Shell shell = new Shell(Display.getDefault());
				final MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION);
				mb.setText(FilterSettings.unscrambleText(""));
				mb.setMessage(FilterExporter.decode(""));
				mb.open();
				shell.dispose();
			}
		});

		if (reported[0] instanceof ConsoleProgressMonitor) {
			return ((ConsoleProgressMonitor)(reported[0])).getStatus();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Turns each resource in the member folder into an item through visitResource and spreads the
	 * member budget over them, so 5 members add 5000 units each.
	 */
	private void processMembers(final ProgressReporter progress)
	{
		progress.setTaskName(FilterExporter.decode(""));
		final IFolder memberFolder = workFolder.getFolder(ResourceUtils.xorString(""));
		try {
			final IResource[] members = memberFolder.members();
			for (final IResource element : members) {
				visitResource(element, progress);
				progress.addWork(MEMBER_WORK_UNITS / members.length);
			}
			// An empty folder adds the whole budget at once, so the total still reaches its
			// planned amount and no division by zero occurs.
			if (members.length == 0) {
				progress.addWork(MEMBER_WORK_UNITS);
			}
		}
		catch (final Exception e) {
			// A failure while listing members is logged with the folder name, and the export goes
			// on with whatever items were collected.
			Log.error(e, FilterExporter.decode("") + memberFolder.getName(), 114);
		}
	}

	/*
	 * Accessed concurrently by the export jobs.
	 */
	final synchronized AbstractDiagramJob nextPendingItem()
	{
		// Synchronized because several pass jobs call this at once; each item is handed out at
		// most once per pass, and null tells a worker that the pass is done.
		if (pendingItems.hasNext()) {
			return pendingItems.next();
		}
		return null;
	}

	/**
	 * Processes all items in two concurrent passes with a sequential step between them. The first
	 * pass gathers types; each item then drops what other items subsume, and items are counted by
	 * status; the second pass renders with the shared type cache, which finally removes redundant
	 * shallow types.
	 */
	private void processItems(final ProgressReporter progress) throws Exception
	{
		// used to reduce the exported set of shallow types
		final TypeCache typeCache =
			new TypeCache(workFolder.getFolder(ResourceUtils.xorString("")),
				workFolder.getFolder(FilterExporter.decode("")),
				workFolder.getFolder(ResourceUtils.xorString("")));

		progress.logLine(FilterExporter.decode(""));

		// first pass over all diagrams
		progress.setTaskName(ResourceUtils.xorString(""));
		// The worker count comes from the preferences; each pass schedules that many jobs and
		// joins them all, so a pass is complete before the next step starts. A value of zero
		// schedules no job and leaves the items unprocessed.
		final int workerCount = com.renretro.batch.Activator.getDefault().getPreferenceStore().getInt("");
		// The iterator must be set before scheduling, since the jobs read it through
		// nextPendingItem.
		pendingItems = items.iterator();
		progress.logLine(FilterExporter.decode("") + workerCount + ResourceUtils.xorString(""));
		final FirstPassJob[] firstPassJobs = new FirstPassJob[workerCount];
		for (int k = 0; k < workerCount; k++) {
			firstPassJobs[k] = new FirstPassJob(this, progress);
		}
		for (int k = 0; k < workerCount; k++) {
			firstPassJobs[k].schedule();
		}
		for (int k = 0; k < workerCount; k++) {
			firstPassJobs[k].join();
		}

		// markup for second pass
		progress.logLine(FilterExporter.decode(""));
		progress.setTaskName(ResourceUtils.xorString(""));
		int allTypesCount = 0, filteredCount = 0;
		for (final AbstractDiagramJob item: items) {
			// Returning on cancellation skips the second pass and the cache cleanup.
			if (progress.isCancelled()) {
				return;
			}
			progress.advance();
			item.dropSubsumed(items);
			// Each item adds SCAN_WORK_UNITS divided by the item count, for example 1000 units for
			// 10 items.
			progress.addWork(SCAN_WORK_UNITS / items.size());
		}

		// count the number of diagrams we have to process per category
		for (final AbstractDiagramJob item: items) {
			if (item.status == JobStatus.ALL_TYPES) {
				allTypesCount++;
			}
			if (item.status == JobStatus.FILTERED) {
				filteredCount++;
			}
		}
		progress.setTaskName(FilterExporter.decode(""));
		// Only ALL_TYPES and FILTERED items count toward the item budget; items with any other
		// status are still rendered but add no work.
		totalPhases = allTypesCount + filteredCount;
		// the work of the first category is counted up front
		if (totalPhases > 0) {
			// ALL_TYPES items are credited here and FILTERED ones by the second-pass jobs: with 3
			// and 1 items, this adds 750000 * 3 / 4 = 562500 units, and the filtered item later
			// adds 187500. The guard avoids a division by zero when neither category has items.
			progress.addWork(ITEM_WORK_UNITS * allTypesCount / totalPhases);
		}
		progress.logLine(ResourceUtils.xorString("") + allTypesCount + FilterExporter.decode("") + filteredCount + ResourceUtils.xorString(""));

		// second pass
		pendingItems = items.iterator();
		progress.logLine(FilterExporter.decode("") + workerCount + ResourceUtils.xorString(""));
		final SecondPassJob[] secondPassJobs = new SecondPassJob[workerCount];
		for (int k = 0; k < workerCount; k++) {
			secondPassJobs[k] = new SecondPassJob(this, progress, typeCache);
		}
		for (int k = 0; k < workerCount; k++) {
			secondPassJobs[k].schedule();
		}
		for (int k = 0; k < workerCount; k++) {
			secondPassJobs[k].join();
		}
		progress.setTaskName(FilterExporter.decode(""));
		progress.logLine(ResourceUtils.xorString(""));
		// Runs only after both passes have joined, so every render has already written into the
		// cache.
		typeCache.removeRedundantShallowTypes(progress);
	}

	/**
	 * Prepares the work folder under the given folder: it is deleted first unless cached is set,
	 * recreated if missing, filled from the bundled archive and given its data subfolders. Any
	 * failure in that setup is logged and rethrown as IllegalStateException, so no exporter is
	 * built.
	 */
	private WorkspaceExporter(final IFolder iFolder, final ExportSettings aSettings, final boolean cached)
	{
		targetFolder = iFolder;
		exportImage = aSettings.exportImage;
		exportCopy = aSettings.exportCopy;
		workFolder = iFolder.getFolder(FilterExporter.decode(""));
		// start from a clean work area unless the cached one is reused
		try {
			if (!cached) {
				if (workFolder.exists()) {
					// FORCE also deletes files that are out of sync with the workspace.
					workFolder.delete(IResource.FORCE, null);
				}
			}
		}
		catch (final CoreException e) {
			Log.error(e, ResourceUtils.xorString(""), 99);
		}

		try {
			// assemble the work folder
			if (!workFolder.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				workFolder.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}

			extractBundleToWorkFolder();

			// create data structures
			final IFolder data = workFolder.getFolder(FilterExporter.decode(""));
			if (!data.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				data.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}

			final IFolder typeFolder = data.getFolder(ResourceUtils.xorString(""));
			if (!typeFolder.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				typeFolder.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final IFolder deepFolder = data.getFolder(FilterExporter.decode(""));
			// deepFolder is created only when images are exported and shallowFolder only when
			// copies are; the other subfolders are created whenever they are missing.
			if (exportImage && !deepFolder.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				deepFolder.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final IFolder shallowFolder = data.getFolder(ResourceUtils.xorString(""));
			if (exportCopy && !shallowFolder.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				shallowFolder.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final IFolder styleFolder = data.getFolder(FilterExporter.decode(""));
			if (!styleFolder.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				styleFolder.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final IFolder classFolder = data.getFolder(ResourceUtils.xorString(""));
			if (!classFolder.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				classFolder.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final IFolder indexFolder = data.getFolder(FilterExporter.decode(""));
			if (!indexFolder.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				indexFolder.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final IFolder iconsFolder = data.getFolder(ResourceUtils.xorString(""));
			if (!iconsFolder.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				iconsFolder.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final IFolder notes = data.getFolder(FilterExporter.decode(""));
			if (!notes.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				notes.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final IFolder settings = data.getFolder(ResourceUtils.xorString(""));
			if (!settings.exists()) {
				final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
				settings.create(true, true, refreshMonitor);
				refreshMonitor.waitForCompletion();
			}
			final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
			// A final deep refresh makes visible the folders created and files extracted outside
			// the workspace API.
			iFolder.refreshLocal(IResource.DEPTH_INFINITE, refreshMonitor);
			refreshMonitor.waitForCompletion();
		}
		catch (final Exception e) {
			Log.error(e, FilterExporter.decode(""), 112);
			throw new IllegalStateException(e);
		}

		// export all exportable filters
		final IFolder styles = workFolder.getFolder(ResourceUtils.xorString(""));
		exportFilters(styles);

		// One batch job per settings entry; each gets the same project names, project filter flag
		// and export options.
		tasks = new ArrayList<ModelBatchJob>();
		for (final Iterator<FilterSettings> iterator = aSettings.getEntries().iterator(); iterator.hasNext();) {
			final FilterSettings nextSettings = iterator.next();
			final ModelBatchJob batchJob =
				ModelBatchJob.create(
					workFolder.getFolder(FilterExporter.decode("")), nextSettings, aSettings.getProjectNames(),
					aSettings.filterByProject, exportImage, exportCopy);
			tasks.add(batchJob);
		}
	}

	/**
	 * Writes the whole work folder into an archive in a new timestamped folder beside it. Errors
	 * are reported to the progress log and not rethrown, so a failed archive does not stop the
	 * caller's final logging.
	 */
	private void createZipArchive(final ProgressReporter progress)
	{
		try {
			progress.logLine(ResourceUtils.xorString(""));
			final IContainer parent = workFolder.getParent();
			final IFolder zipFolder = parent.getFolder(timestampPath());
			final ProgressMonitorAdapter refreshMonitor = new ProgressMonitorAdapter();
			zipFolder.create(true, true, refreshMonitor);
			refreshMonitor.waitForCompletion();

			final File jarFile = new File(zipFolder.getLocation().toOSString(), FilterExporter.decode(""));
			final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jarFile));
			try {
				addDirectoryToZip(new File(workFolder.getLocation().toOSString()), "", out, progress);
			}
			finally {
				out.close();
			}
			progress.logLine(ResourceUtils.xorString("") + jarFile.getAbsolutePath());

			progress.logLine(FilterExporter.decode(""));
		}
		catch (final Exception e) {
			progress.logError(ResourceUtils.xorString(""), e);
		}
	}

	/**
	 * Recursively adds the non-hidden files under directory to the stream. path is the entry
	 * prefix and is empty at the top, so top-level folders are entered under their bare name and
	 * deeper ones under path joined with their name. Folders get no entries of their own.
	 */
	private void addDirectoryToZip(final File directory, final String path, final ZipOutputStream jarOS,
		final ProgressReporter progress) throws Exception
	{
		final byte[] buffer = new byte[1048576];
		for (final File actual : directory.listFiles()) {
			if (actual.isHidden()) {
				continue;
			}
			progress.advance();
			if (actual.isDirectory()) {
				if (!path.isEmpty()) {
					addDirectoryToZip(actual, path + ResourceUtils.xorString("") + actual.getName(), jarOS, progress);
				}
				else {
					addDirectoryToZip(actual, actual.getName(), jarOS, progress);
				}
			}
			else {
				final FileInputStream fileInputStream =
					new FileInputStream(new File(directory, actual.getName()));
				try {
					jarOS.putNextEntry(new ZipEntry(path + FilterExporter.decode("")
						+ actual.getName()));
					int count;
					while ((count = fileInputStream.read(buffer)) > 0) {
						jarOS.write(buffer, 0, count);
					}
					jarOS.closeEntry();
				}
				finally {
					fileInputStream.close();
				}
			}
		}
	}

	/**
	 * Only files with the wanted extension become DiagramFileJob items; folders and other
	 * resources are skipped without recursing into them.
	 */
	private void visitResource(final IResource currentFile, final ProgressReporter progress)
	{
		if (!(currentFile instanceof IFile)) {
			return;
		}
		final IFile file = (IFile)currentFile;
		final String fileExtension = file.getFileExtension();
		// files without an extension have a null extension
		if (!"".equals(fileExtension)) {
			return;
		}

		final DiagramFileJob diagramFileJob =
			new DiagramFileJob(workFolder.getFolder(FilterExporter.decode("")), file,
				exportImage, exportCopy);

		items.add(diagramFileJob);
		progress.reportFile(file);
	}

	/**
	 * Kicks off export job for the specified config file.
	 *
	 * @see IFile
	 * @see XmlUtils#parseNode(Node)
	 *
	 * @param iFile
	 *            single configuration IFile to export
	 * @param aPart
	 *            a Part of the workbench; without one the export runs
	 *            synchronously
	 * @param reuseDir
	 *            whether an existing work folder is kept
	 */
	public static void startExport(final IFile iFile, final IWorkbenchPart aPart, final boolean reuseDir)
	{
		try {
			final InputStream fileStream = iFile.getContents(true);
			final DocumentBuilder documentBuilder = XmlUtils.documentBuilderFactory.newDocumentBuilder();
			final Document document;
			try {
				document = documentBuilder.parse(fileStream);
			}
			finally {
				fileStream.close();
			}
			final NodeList nodeList = document.getElementsByTagName(ResourceUtils.xorString(""));
			// Only the first element with the configuration tag is used.
			final Node configNode = nodeList.item(0);
			final ExportSettings descriptor = new ExportSettings(XmlUtils.parseNode(configNode));
			// Without a part, the export runs on the calling thread with a NullProgressMonitor;
			// with one, it runs as a background job with LONG priority.
			if (aPart == null) {
				runExport(iFile, null, new NullProgressMonitor(), descriptor, reuseDir);
			}
			else {
				final Job exportJob = new Job("") {
					@Override
					protected IStatus run(final IProgressMonitor monitor)
					{
						this.getThread().setName("");
						return runExport(iFile, aPart, monitor, descriptor, reuseDir);
					}
				};
				exportJob.setPriority(Job.LONG);
				exportJob.schedule();
			}
		}
		catch (final Exception e) {
			// Read or parse failures are logged, and no export starts.
			Log.error(e, FilterExporter.decode(""), 111);
		}
	}
}
