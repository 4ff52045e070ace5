package com.renretro.core.util;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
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
		IWorkbenchPart part = page == null ? null : page.getActivePart();
		if (part instanceof IViewPart)
			((IViewPart) part).getViewSite().getActionBars().getStatusLineManager().setMessage(message);
	}

	private StatusReporter() {
	}
}
