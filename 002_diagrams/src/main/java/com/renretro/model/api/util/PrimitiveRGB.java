package com.renretro.model.api.util;

/**
 * A color of three 0..255 components.
 */
public class PrimitiveRGB {

	public final int red;
	public final int green;
	public final int blue;

	public PrimitiveRGB(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public String toCSSString() {
		return "rgb(" + red + "," + green + "," + blue + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
