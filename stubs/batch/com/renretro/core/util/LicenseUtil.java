package com.renretro.core.util;

import com.renretro.core.Activator;

/**
 * STAND-IN for the host product's licence check. Without a licence the product is a reader
 * only; no licence exists here, so the check always refuses.
 */
public class LicenseUtil {

	public static boolean isReader() {
		return isReader(Activator.getDefault().getLicense());
	}

	public static boolean isReader(String license) {
		return true;
	}

	private LicenseUtil() {
	}
}
