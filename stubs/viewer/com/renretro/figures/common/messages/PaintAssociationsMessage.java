package com.renretro.figures.common.messages;

import com.renretro.figures.common.drawing.util.IScaledGraphics;

/**
 * STAND-IN for the host product's renderer: asks the figures whose selection state matches
 * {@code selected} to paint themselves; the other two flags are not used by the stand-in.
 */
public class PaintAssociationsMessage extends OblongFigureMessage {

	public final IScaledGraphics graphics;
	public final boolean selected;

	public PaintAssociationsMessage(IScaledGraphics graphics, boolean selected, boolean highlightedOnly, boolean forImage) {
		this.graphics = graphics;
		this.selected = selected;
	}
}
