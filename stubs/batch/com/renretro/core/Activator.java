package com.renretro.core;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * STAND-IN for the licence holder of the host product's core plug-in. No licence is installed
 * here and none can be: {@link #getLicense()} is always null.
 */
public class Activator {

	private static final Activator INSTANCE = new Activator();

	public static Activator getDefault() {
		return INSTANCE;
	}

	/** The installed licence key: none. */
	public String getLicense() {
		return null;
	}

	/** The version of the running plug-in bundle. */
	public String getCurrentVersion() {
		Bundle bundle = FrameworkUtil.getBundle(Activator.class);
		return bundle == null ? "" : bundle.getVersion().toString(); //$NON-NLS-1$
	}
}
