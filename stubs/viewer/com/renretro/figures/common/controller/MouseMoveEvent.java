package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;

/**
 * STAND-IN for the host product's renderer: the mouse moved with no button down.
 */
public class MouseMoveEvent extends ControllerEvent {

	public MouseMoveEvent(Position position, Zoom zoom, boolean withControlKey) {
		super(position, zoom, withControlKey);
	}
}
