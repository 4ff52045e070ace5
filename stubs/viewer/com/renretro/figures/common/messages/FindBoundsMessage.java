package com.renretro.figures.common.messages;

import com.renretro.figures.common.drawing.util.Oblong;

/**
 * STAND-IN for the host product's renderer: collects the union of the figures' bounds.
 */
public class FindBoundsMessage extends OblongFigureMessage {

	private Oblong result;

	public void add(Oblong bounds) {
		result = result == null ? bounds : result.unionedWith(bounds);
	}

	/** The union; an empty oblong at the origin when no figure answered. */
	public Oblong getResult() {
		return result == null ? new Oblong(0, 0, 0, 0) : result;
	}
}
