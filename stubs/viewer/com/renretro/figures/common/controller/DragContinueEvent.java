package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;

/**
 * STAND-IN for the host product's renderer: a drag goes on.
 */
public class DragContinueEvent extends ControllerEvent {

	public final Position dragStartOnDiagram;
	public final Position dragStartOnScreen;

	public DragContinueEvent(Position position, Zoom zoom, boolean withControlKey, Position dragStartOnDiagram,
		Position dragStartOnScreen) {
		super(position, zoom, withControlKey);
		this.dragStartOnDiagram = dragStartOnDiagram;
		this.dragStartOnScreen = dragStartOnScreen;
	}
}
