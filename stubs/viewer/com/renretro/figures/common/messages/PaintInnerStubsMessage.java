package com.renretro.figures.common.messages;

import com.renretro.figures.common.drawing.util.IScaledGraphics;

/**
 * STAND-IN for the host product's renderer: asks for the stubs of lines inside boxes; the
 * stand-in draws none.
 */
public class PaintInnerStubsMessage extends OblongFigureMessage {

	public PaintInnerStubsMessage(IScaledGraphics graphics, boolean selected, boolean forImage) {
	}
}
