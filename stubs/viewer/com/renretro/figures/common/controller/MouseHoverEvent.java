package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;

/**
 * STAND-IN for the host product's renderer: the mouse rests at a position.
 */
public class MouseHoverEvent extends ControllerEvent {

	public final boolean hitsAnyClassBox;

	public MouseHoverEvent(Position position, Zoom zoom, boolean withControlKey, boolean hitsAnyClassBox) {
		super(position, zoom, withControlKey);
		this.hitsAnyClassBox = hitsAnyClassBox;
	}
}
