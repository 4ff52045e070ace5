package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;

/**
 * STAND-IN for the host product's renderer: a band dragged on empty space; oblong is the band on the diagram.
 */
public class SelectionBandingEvent extends ControllerEvent {

	public final com.renretro.figures.common.drawing.util.Oblong oblong;

	public SelectionBandingEvent(Position position, Zoom zoom, boolean withControlKey, Position dragStartOnDiagram) {
		super(position, zoom, withControlKey);
		this.oblong = new com.renretro.figures.common.drawing.util.Oblong(dragStartOnDiagram, getDiagramPosition());
	}
}
