package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;

/**
 * STAND-IN for the host product's renderer: a button released where it was pressed.
 */
public class MouseUpNoDragEvent extends ControllerEvent {

	public MouseUpNoDragEvent(Position position, Zoom zoom, boolean withControlKey) {
		super(position, zoom, withControlKey);
	}
}
