package com.renretro.figures.common.controller;

import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;

/**
 * STAND-IN for the host product's renderer: the context menu is asked for at a position.
 */
public class PopupEvent extends ControllerEvent {

	/** Builds the menu for the figure that takes the event. */
	public interface IPopupMenuBuilder {
		void buildFor(Object targetObject);
	}

	public final IPopupMenuBuilder popupMenuBuilder;

	public PopupEvent(Position position, Zoom zoom, IPopupMenuBuilder popupMenuBuilder) {
		super(position, zoom, false);
		this.popupMenuBuilder = popupMenuBuilder;
	}
}
