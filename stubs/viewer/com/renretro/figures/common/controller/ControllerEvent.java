package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;
import com.renretro.figures.common.messages.OblongFigureMessage;

/**
 * STAND-IN for the host product's renderer: an input event at a screen position, handed to the
 * figures.
 */
public class ControllerEvent extends OblongFigureMessage {

	public final Position screenPosition;
	public final Zoom zoom;
	public final boolean withControlKey;
	private boolean invalidateDiagramLayout;

	public ControllerEvent(Position screenPosition, Zoom zoom, boolean withControlKey) {
		this.screenPosition = screenPosition;
		this.zoom = zoom;
		this.withControlKey = withControlKey;
	}

	/** An event without a position. */
	public ControllerEvent() {
		this(null, null, false);
	}

	public Position getDiagramPosition() {
		return screenPosition == null ? null : zoom.screenToDiagram(screenPosition);
	}

	/** A figure that changed the layout asks for a new layout and redraw. */
	public void invalidateDiagramLayoutAndRedraw() {
		invalidateDiagramLayout = true;
	}

	public boolean isInvalidateDiagramLayoutAndRedrawRequired() {
		return invalidateDiagramLayout;
	}
}
