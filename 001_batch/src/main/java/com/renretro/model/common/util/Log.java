/*
 * Static helpers that wrap a message in an Eclipse Status under one plug-in id. They send it to
 * that bundle's log when the platform runs and the bundle is loaded; otherwise they print the
 * status and any stack trace to standard error.
 */
package com.renretro.model.common.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors and warnings to the plug-in's log, or to stderr where no platform runs.
 */
public class Log {

	private static final String PLUGIN_ID = "com.renretro.batch"; //$NON-NLS-1$

	public static void error(Throwable e, String message, int code) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, code, message, e));
	}

	public static void error(String message, int code) {
		// An error without a cause. The status then carries no exception, so the fallback prints
		// no trace.
		error(null, message, code);
	}

	public static void warning(String message) {
		log(new Status(IStatus.WARNING, PLUGIN_ID, message));
	}

	private static void log(IStatus status) {
		// ILog.of needs the bundle. Outside a running platform, or without this bundle, the status
		// falls back to stderr.
		if (Platform.isRunning() && Platform.getBundle(PLUGIN_ID) != null) {
			ILog.of(Platform.getBundle(PLUGIN_ID)).log(status);
			return;
		}
		System.err.println(status);
		if (status.getException() != null)
			status.getException().printStackTrace();
	}

	private Log() {
	}
}
