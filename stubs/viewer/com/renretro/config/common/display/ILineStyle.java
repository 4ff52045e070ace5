package com.renretro.config.common.display;

import com.renretro.model.api.util.PrimitiveRGB;

/**
 * STAND-IN for the host product's configuration: how an association line is drawn; an
 * invisible style hides the line.
 */
public interface ILineStyle {

	boolean isVisible();

	PrimitiveRGB getColor();

	double getThickness();

	boolean isDotted();
}
