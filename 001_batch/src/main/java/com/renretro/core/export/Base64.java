package com.renretro.core.export;

/**
 * Base64 text of binary data.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	private Base64() {
	}
}
