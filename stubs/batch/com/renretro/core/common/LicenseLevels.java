package com.renretro.core.common;

/**
 * STAND-IN for the host product's licence levels. No licence key is readable here: every
 * licence, and a missing one, has level 0.
 */
public class LicenseLevels {

	public static int getLevel(String license) {
		return 0;
	}

	private LicenseLevels() {
	}
}
