/*
 * Writes a message to the status line of the part that is active in the active workbench window.
 * It does nothing when the workbench is not running or when no view or editor is active.
 */
package com.renretro.core.util;

import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Shows a message in the status line of the active workbench window.
 */
public class StatusReporter {

	public static void report(String message) {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		// Any missing link in the window, page and part chain leaves the site null, which neither
		// instanceof branch matches, so the message is dropped instead of throwing.
		IWorkbenchPartSite site = page == null || page.getActivePart() == null ? null : page.getActivePart().getSite();
		if (site instanceof IViewSite)
			((IViewSite) site).getActionBars().getStatusLineManager().setMessage(message);
		else if (site instanceof IEditorSite)
			((IEditorSite) site).getActionBars().getStatusLineManager().setMessage(message);
	}

	private StatusReporter() {
	}
}
