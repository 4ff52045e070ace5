package com.renretro.figures.common.overlay;

import com.renretro.figures.common.drawing.util.IScaledGraphics;
import com.renretro.figures.common.drawing.util.Position;

/**
 * STAND-IN for the host product's renderer: a tooltip painted above the diagram, next to the
 * screen position it was asked for.
 */
public class Overlay {

	private final Position screenPosition;
	private final String text;

	public Overlay(Position screenPosition, String text) {
		this.screenPosition = screenPosition;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void paint(IScaledGraphics graphics, int width, int height) {
		graphics.paintTooltip(screenPosition.getX() + 12, screenPosition.getY() + 12, width, height, text);
	}
}
