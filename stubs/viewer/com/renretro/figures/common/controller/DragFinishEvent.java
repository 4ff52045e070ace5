package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;

/**
 * STAND-IN for the host product's renderer: a drag ends.
 */
public class DragFinishEvent extends ControllerEvent {

	public final Position dragStartOnDiagram;

	public DragFinishEvent(Position position, Zoom zoom, boolean withControlKey, Position dragStartOnDiagram) {
		super(position, zoom, withControlKey);
		this.dragStartOnDiagram = dragStartOnDiagram;
	}
}
