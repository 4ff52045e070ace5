package com.renretro.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Files shipped inside a plug-in.
 */
public class PluginFiles {

	/** The file at the path inside the bundle, extracted where needed; null when absent. */
	public static File getFile(String bundleId, IPath path) {
		if (Platform.getBundle(bundleId) == null)
			return null;
		URL url = FileLocator.find(Platform.getBundle(bundleId), path, null);
		if (url == null)
			return null;
		try {
			return new File(FileLocator.toFileURL(url).getFile());
		}
		catch (IOException e) {
			return null;
		}
	}

	private PluginFiles() {
	}
}
