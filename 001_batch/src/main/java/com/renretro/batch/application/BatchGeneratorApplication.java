/*
 * Headless entry point that reads the application's command-line arguments, takes the value
 * following a flag as a workspace-relative file path, looks that file up in the workspace root and
 * hands it to WorkspaceExporter.startExport with no workbench part. A second flag anywhere in the
 * arguments selects preserve mode. Every failure path prints a message to standard error and still
 * returns EXIT_OK, as does a finished export.
 */
package com.renretro.batch.application;

import com.renretro.batch.export.ExportSettings;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.model.common.util.Unobfuscated;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.swt.widgets.Display;

/**
 * Generator will run renretro batch of java classes in batch. 
 */
public class BatchGeneratorApplication implements IApplication, Unobfuscated {

	/**
	 * The application entry point.
	 * 
	 * @param context the entry point context.
	 * @return a nonnull result.
	 * @throws Exception if the batch failed.
	 */
	@SuppressWarnings("deprecation")
	public Object start(IApplicationContext context) throws Exception {
		// Touches the SWT display, JavaCore and the JDT UI preference store up front, so they are
		// created or loaded before the export uses them.
		Display.getDefault();
		JavaCore.getJavaCore();
		PreferenceConstants.getPreferenceStore();

		// extract any arguments
		Object o = context.getArguments().get(ExportSettings.decode("")); //$NON-NLS-1$
		// The arguments entry must be a String array; a missing entry or any other type ends the
		// run.
		if (!(o instanceof String[])) {
			System.err.println(FilterSettings.unscrambleText("")); //$NON-NLS-1$
			return IApplication.EXIT_OK;
		}
		String filePath = getArgumentAfterFlag((String[]) o);
		if (filePath == null) {
			System.err.println(ExportSettings.decode("")); //$NON-NLS-1$
			return IApplication.EXIT_OK;
		}
		// get file from workspace
		IFile file = findWorkspaceFile(filePath);
		// A null result covers both a path that is not a file and a file that does not exist;
		// either is reported together with the path and ends the run.
		if (file == null || !file.exists()) {
			System.err.println(FilterSettings.unscrambleText("") + filePath + ExportSettings.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			return IApplication.EXIT_OK;
		}
		WorkspaceExporter.startExport(file, null, hasPreserveFlag((String[]) o));
		return IApplication.EXIT_OK;
	}

	/**
	 * True if any argument equals the preserve flag exactly, whatever its position.
	 */
	private static boolean hasPreserveFlag(String[] args) {
		for (String a : args) {
			if (a.equals(FilterSettings.unscrambleText("")))
				return true;
		}
		return false;
	}

	/**
	 * findMember resolves the path against the workspace root; folders, projects and unknown paths
	 * all yield null.
	 */
	private static IFile findWorkspaceFile(String fileName) throws CoreException {
		IResource f = ResourcesPlugin.getWorkspace().getRoot().findMember(fileName);
		if (!(f instanceof IFile))
			return null;
		if (!((IFile) f).exists())
			return null;
		return (IFile) f;
	}

	public void stop() {
	}

	/**
	 * Returns the argument right after the first occurrence of the flag: for arguments [flag,
	 * "p/a.txt"] it returns "p/a.txt", and if the flag is last or absent it returns null.
	 */
	private static String getArgumentAfterFlag(String[] args) {
		boolean hit = false;
		for (String arg : args) {
			if (hit)
				return arg;
			if (arg.equals(ExportSettings.decode("")))
				hit = true;
		}
		return null;
	}

}
