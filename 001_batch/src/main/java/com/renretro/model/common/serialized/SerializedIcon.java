/*
 * Value object for an icon stored in the export. Equality and hashing cover the data text and both
 * sizes, so two icons with the same text and size count as one.
 */
package com.renretro.model.common.serialized;

import java.io.Serializable;

/**
 * An icon as base64 PNG text with its size.
 */
public class SerializedIcon implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String data;
	public final int width;
	public final int height;

	public SerializedIcon(String data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SerializedIcon))
			return false;
		SerializedIcon o = (SerializedIcon) obj;
		return data.equals(o.data) && width == o.width && height == o.height;
	}

	@Override
	public int hashCode() {
		// Mixes the data hash with the size. For a 16 by 16 icon this is the data hash times 31,
		// plus 16*7+16 = 128.
		return data.hashCode() * 31 + width * 7 + height;
	}
}
