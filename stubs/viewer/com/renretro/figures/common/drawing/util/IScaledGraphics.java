package com.renretro.figures.common.drawing.util;

import com.renretro.model.api.elements.IModelMember;
import com.renretro.model.api.util.PrimitiveRGB;

/**
 * STAND-IN for the host product's renderer: drawing in diagram units, scaled by a zoom.
 */
public interface IScaledGraphics {

	void draw(Oblong oblong, double thickness, PrimitiveRGB color, int alpha);

	void drawText(String string, Position position, int bias, boolean bold, boolean italic, boolean strikeThrough,
		PrimitiveRGB color, Oblong textBoxBounds);

	Size measureString(String string, int bias, boolean bold, boolean italic);

	void drawLine(Position start, Position finish, double thickness, PrimitiveRGB color, int alpha);

	void fillGradient(Oblong oblong, PrimitiveRGB topColor, PrimitiveRGB bottomColor, int alpha);

	void drawShadow(Oblong box);

	void drawPath(double lineWidth, boolean dotted, PrimitiveRGB color, int alpha, boolean halo);

	void addLineToPath(Position head);

	void addMoveToPath(Position position);

	void drawWatermark(String sizeDescription, Oblong bounds);

	void paintTooltip(double left, double top, int width, int height, String toolTip);

	Size measureDecoratedImage(IModelMember modelElement);

	void drawDecoratedImage(IModelMember modelElement, Position position);
}
