package com.renretro.config.common.display;

import com.renretro.model.api.util.PrimitiveRGB;

/**
 * STAND-IN for the host product's configuration: how a type's box is drawn.
 */
public interface ITypeDisplayStyle {

	PrimitiveRGB getFillColor();

	PrimitiveRGB getBorderColor();

	PrimitiveRGB getTitleColor();
}
