package com.renretro.figures.common.util;

import com.renretro.figures.common.controller.ControllerEvent;

/**
 * STAND-IN for the host product's renderer: what the panel does with the input a box receives.
 */
public interface IDragDelegate {
	void handleControllerEvent(ControllerEvent event);
}
