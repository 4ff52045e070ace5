/*
 * Base for object actions that run a batch export on the selected file. The workbench calls
 * setActivePart and selectionChanged to record the part and selection, and a subclass's run calls
 * runBatch with its preserve choice. runBatch stops unless the selection is structured and its
 * first element is a file, and a license check can stop it first with a warning box.
 */
package com.renretro.batch.handlers;

import com.renretro.batch.export.FilterExporter;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.core.Activator;
import com.renretro.core.common.LicenseLevels;
import com.renretro.core.util.LicenseUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Abstract base for batch actions.
 */
abstract class AbstractBatchAction implements IObjectActionDelegate {

	private IWorkbenchPart workbenchPart;
	private ISelection selection;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		workbenchPart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection newSelection) {
		selection = newSelection;
	}
	
	/**
	 * Returns silently on a non-structured selection or a first element that is not a file. In
	 * reader mode, or when the license level is 14 or 15, it shows a warning and exports nothing.
	 * Only the first selected element is exported, even when several are selected.
	 */
	void runBatch(IAction action, boolean preserve) {
		if (!(selection instanceof IStructuredSelection))
			return;
		// check license
		String license = Activator.getDefault().getLicense();
		if (LicenseUtil.isReader() || LicenseLevels.getLevel(license) == 14
				|| LicenseLevels.getLevel(license) == 15) {
			// The warning is opened on a newly created Shell, not on the part's shell.
			MessageBox box = new MessageBox(new Shell(), SWT.ICON_WARNING);
			box.setText(FilterSettings.unscrambleText(""));
	        box.setMessage(FilterExporter.decode("")); //$NON-NLS-1$
	        box.open();
	        return;
		}
		IStructuredSelection iss = (IStructuredSelection) selection;
		Object o = iss.getFirstElement();
		if (!(o instanceof IFile)) {
			return;
		}
		WorkspaceExporter.startExport((IFile) o, workbenchPart, preserve);
	}

}
