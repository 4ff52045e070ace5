package com.renretro.config.common.display;

import com.renretro.model.api.util.PrimitiveRGB;

/**
 * STAND-IN for the host product's configuration: whether and how a member is listed in its box.
 */
public interface IFieldOrMethodDisplayStyle {

	boolean isVisible();

	PrimitiveRGB getColor();
}
