package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;

/**
 * STAND-IN for the host product's renderer: a drag begins; changingSelection asks the box hit to become the selection.
 */
public class DragStartEvent extends ControllerEvent {

	public boolean changingSelection;

	public DragStartEvent(Position position, Zoom zoom, boolean withControlKey) {
		super(position, zoom, withControlKey);
	}
}
