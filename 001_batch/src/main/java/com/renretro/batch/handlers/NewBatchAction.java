/*
 * Action that opens the batch wizard for the current selection and enables itself only when
 * exactly one container, Java project, package fragment or package fragment root is selected.
 * setActivePart records the part and re-evaluates enablement from that part's selection provider.
 * run later reads the selection again from the same part, falls back to an empty selection when it
 * is not structured, and passes it to the wizard.
 */
package com.renretro.batch.handlers;

import com.renretro.batch.wizard.BatchWizard;
import com.renretro.model.common.util.Unobfuscated;
import com.renretro.batch.Activator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

public class NewBatchAction implements IObjectActionDelegate, Unobfuscated {

	private IWorkbenchPart activePart;

	/**
	 * Opens the batch wizard.
	 */
	public void run(IAction action) {
		// The selection is read fresh from the active part at run time, not taken from the last
		// selectionChanged call.
		ISelection selection = activePart.getSite().getSelectionProvider()
				.getSelection();
		IStructuredSelection s = selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: StructuredSelection.EMPTY;
		BatchWizard wiz = new BatchWizard();
		IWorkbench bench = Activator.getDefault().getWorkbench();
		WizardDialog wizDia = new WizardDialog(bench.getActiveWorkbenchWindow()
				.getShell(), wiz);
		// init runs before create, so the wizard already holds the workbench and selection when
		// the dialog builds its pages.
		wiz.init(bench, s);
		wizDia.create();
		wizDia.open();
	}

	/**
	 * Enables the action only when a single container, Java project, package
	 * fragment or package fragment root is selected.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Disabled first, so every early return, and any element type not checked below, leaves
		// the action disabled.
		action.setEnabled(false);
		if (!(selection instanceof IStructuredSelection))
			return;
		IStructuredSelection s = (IStructuredSelection) selection;
		// Empty and multi-element selections both stay disabled.
		if (s.size() != 1)
			return;
		Object o = s.getFirstElement();
		if (o instanceof IContainer) {
			action.setEnabled(true);
		}
		if (o instanceof IJavaProject) {
			action.setEnabled(true);
		}
		if (o instanceof IPackageFragment) {
			action.setEnabled(true);
		}
		if (o instanceof IPackageFragmentRoot) {
			action.setEnabled(true);
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		ISelection selection = targetPart.getSite().getSelectionProvider()
				.getSelection();
		IStructuredSelection s = selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: StructuredSelection.EMPTY;
		this.activePart = targetPart;
		// Enablement is recomputed at once, so the action reflects the new part's selection
		// without waiting for a selection event.
		selectionChanged(action, s);
	}
}
