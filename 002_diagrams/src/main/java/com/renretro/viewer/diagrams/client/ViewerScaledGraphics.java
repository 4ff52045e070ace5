/*
 * Renders diagram primitives onto a GWT canvas through its 2D context, converting most
 * diagram-space positions, boxes and line widths to screen space with the Zoom before drawing.
 * Path drawing keeps state between calls: addMoveToPath, addLineToPath and addCurveToPath queue
 * screen-space steps in a shared list. drawPath replays that list up to twice, first as a halo or
 * white outline and then as the line itself, and then clears it, so the steps must be queued again
 * before each drawPath. Other drawing methods set alpha, style and width on the shared context
 * afresh on each call. rezoomed returns a new instance on the same canvas and icon map with a
 * different zoom.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.figures.common.drawing.util.IScaledGraphics;
import com.renretro.figures.common.drawing.util.Oblong;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Zoom;
import com.renretro.model.api.elements.IModelMember;
import com.renretro.model.api.util.PrimitiveRGB;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.CanvasGradient;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Image;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewerScaledGraphics implements IScaledGraphics {

	private Context2d 		 		context	; //GWT 2D drawing context	
	private List<PathStep>   		path	; //pending path steps, drawn by drawPath
	/**
	 * Visible area in diagram units, computed once in the constructor from the canvas coordinate
	 * space.
	 */
	private Oblong  				clip	;
	private final Canvas 			canvas	;
	/**
	 * Icons keyed by model member identifier, read by measureDecoratedImage and
	 * drawDecoratedImage.
	 */
	private final Map<String,IconData> iconMap;
	private final Zoom				zoom	;

	public ViewerScaledGraphics(final Canvas canvas, final Map<String,IconData> iconMap, Zoom zoom) {
		this.canvas		= canvas;
		this.iconMap	= iconMap;
		this.zoom		= zoom;
		context 		= canvas.getContext2d();
		// The full canvas rectangle in screen pixels is mapped back through the zoom, so callers
		// can test diagram-space shapes against it.
		clip = this.zoom.screenToDiagram( new Oblong(0.0,0.0,canvas.getCoordinateSpaceWidth(),canvas.getCoordinateSpaceHeight()));
	}

	public void dispose(){
		//there's nothing to do here
	}

	/**
	 * Strokes a rectangle outline; alpha runs 0 to 255 and maps to the canvas range 0.0 to 1.0,
	 * e.g. 128 gives about 0.502.
	 */
	public void draw(final Oblong outerOblong_, final double thickness_, final PrimitiveRGB color, final int alpha) {
		Oblong outerOblong = this.zoom.diagramToScreen(outerOblong_);
		double thickness = thickness_;
		this.context.setGlobalAlpha(((double) alpha)/255);
		this.context.setStrokeStyle(color.toCSSString());
		this.context.setLineWidth(this.zoom.diagramToScreen(thickness));
		this.context.strokeRect(outerOblong.getLeft(), outerOblong.getTop(), outerOblong.getWidth(), outerOblong.getHeight());
	}
	
	public void drawText(final String string, final Position position_, final int bias, final boolean bold, 
			final boolean italic, final boolean strikeThrough, final PrimitiveRGB color, final Oblong textBoxBounds_) {
		// Text at 3px or smaller is skipped entirely; e.g. an unbiased size of 5 with bias -2
		// gives 3 and returns without drawing.
		int size = this.zoom.getUnbiasedFontSize() + bias;
		if (size <= 3) {
			return;
		}
		Position position = this.zoom.diagramToScreen(position_);
		Oblong textBoxBounds = this.zoom.diagramToScreen(textBoxBounds_);
		this.context.setGlobalAlpha(1.0);
		this.context.setStrokeStyle(color.toCSSString());
		this.context.setFillStyle(color.toCSSString());
		// Bold comes before italic, giving a font string such as "bold italic 12px sans-serif".
		String style = "";
		if (bold) {
			style = "bold ";
		}
		if (italic) {
			style += "italic ";
		}
		this.context.setFont(style+size+"px sans-serif");
		// The baseline is the bottom of the scaled box, and the box width is passed as the maximum
		// width, so the canvas narrows text that would overflow it.
		this.context.fillText(string,  position.getX(), textBoxBounds.getBottom(), textBoxBounds.getWidth());
		if (strikeThrough) {
			// The width is measured in screen pixels with the font just set, so it is added after
			// the start point is converted.
			double width = this.context.measureText(string).getWidth();
			// The strike line sits a quarter of the box height above its bottom, in diagram units;
			// e.g. top 10 and bottom 30 give y = 25.
			double y = textBoxBounds_.getBottom() - (textBoxBounds_.getBottom() - textBoxBounds_.getTop()) / 4;
			Position start = this.zoom.diagramToScreen(new Position(textBoxBounds_.getLeft(),y));
			Position finish = new Position(start.getX() + width, start.getY());
			this.context.setStrokeStyle(color.toCSSString());
			this.context.setLineWidth(1);
			this.context.beginPath();
			this.context.moveTo(start.getX(), start.getY());
			this.context.lineTo(finish.getX(), finish.getY());
			this.context.stroke();
			this.context.restore();
		}
	}

	/**
	 * Sets the context font to baseSize minus notchDelta and measures at that size; the font stays
	 * set after the call.
	 */
	private double findEffectiveWidth(int baseSize, int notchDelta, String string, String style) {
		int size = baseSize - notchDelta;
		this.context.setFont(style+size+"px sans-serif");
		return this.context.measureText(string).getWidth();
	}

	/**
	 * Takes the widest width measured at every size from baseSize down to 5, so the result also
	 * fits if the text renders at a smaller size. For example, a base of 8 measures at 8, 7, 6 and
	 * 5. The width gets a 15% margin, and the height is the font base plus bias rather than a
	 * measured value.
	 */
	public Size measureString(final String string, final int bias, final boolean bold, final boolean italic) {
		int baseSize = this.zoom.getFontBase() + bias;
		String style = (bold ? "bold " : "") + (italic ? "italic " : "");
		double workingWidth = findEffectiveWidth(baseSize,0,string,style);
		for (int notch = 1;(baseSize - notch) > 4; notch+=1){
			double thisNotchWidth = findEffectiveWidth(baseSize,notch,string,style);
			workingWidth = thisNotchWidth > workingWidth ? thisNotchWidth : workingWidth;
		}
		return new Size(workingWidth * 1.15, this.zoom.getFontBase() + bias);
	}

	public void drawLine(final Position start_, final Position finish_, final double thickness_, final PrimitiveRGB color, final int alpha) {
		Position start = this.zoom.diagramToScreen(start_);
		Position finish = this.zoom.diagramToScreen(finish_);
		double thickness = this.zoom.diagramToScreen(thickness_);
		this.context.setStrokeStyle(color.toCSSString());
		this.context.setLineWidth(thickness);
		this.context.setGlobalAlpha(((double) alpha)/255);
		this.context.beginPath();
		this.context.moveTo(start.getX(), start.getY());
		this.context.lineTo(finish.getX(), finish.getY());
		this.context.stroke();
		this.context.restore();
	}

	public void fill(final Oblong oblong_, final PrimitiveRGB color, final int alpha) {
		Oblong oblong = this.zoom.diagramToScreen(oblong_);
		this.context.setGlobalAlpha(((double) alpha)/255);
		this.context.setFillStyle(color.toCSSString());
		this.context.fillRect(oblong.getLeft(), oblong.getTop(), oblong.getWidth(), oblong.getHeight());
	}

	/**
	 * Fills with a vertical gradient from topColor at the top edge to bottomColor at the bottom
	 * edge.
	 */
	public void fillGradient(final Oblong oblong_, final PrimitiveRGB topColor, final PrimitiveRGB bottomColor, final int alpha) {
		Oblong oblong = this.zoom.diagramToScreen(oblong_);
		CanvasGradient grad;
		grad = this.context.createLinearGradient(oblong.getLeft(), oblong.getTop(), oblong.getLeft(), oblong.getBottom());
		this.context.setGlobalAlpha(((double) alpha)/255);
		grad.addColorStop(0.0, topColor.toCSSString());
		grad.addColorStop(1.0, bottomColor.toCSSString());
		this.context.setFillStyle(grad);
		this.context.fillRect(oblong.getLeft(), oblong.getTop(), oblong.getWidth(), oblong.getHeight());
		this.context.restore();
	}

	public void alphaGradient(final Oblong oblong_, final PrimitiveRGB highlightColor, final PrimitiveRGB lowlightColor) {
		Oblong oblong = this.zoom.diagramToScreen(oblong_);
		//drawn opaque; the gradient runs diagonally from top left to bottom right
		this.context.setGlobalAlpha(1.0);
		final CanvasGradient grad = this.context.createLinearGradient(oblong.getLeft(), oblong.getTop(), oblong.getRight(), oblong.getBottom());
		grad.addColorStop(0.0, highlightColor.toCSSString());
		grad.addColorStop(1.0, lowlightColor.toCSSString());
		this.context.setFillStyle(grad);
		this.context.fillRect(oblong.getLeft(), oblong.getTop(), oblong.getWidth(), oblong.getHeight());
	}

	/**
	 * Draws gray shade lines along the right and bottom edges, offset in unscaled screen pixels:
	 * the inner line is 2px out at 0.6 alpha, and the outer line is 4px out at 0.3 alpha.
	 */
	public void drawShadow(final Oblong box_) {
		Oblong box = this.zoom.diagramToScreen(box_);
		this.context.setStrokeStyle(CssColor.make("rgb(200,200,200)"));
		if (this.zoom.getPercentageMagnification() > 75) {	//the outer shade is only drawn above 75% magnification
			this.context.setGlobalAlpha(0.3);
			this.context.setLineWidth(2);
			this.context.beginPath();
			this.context.moveTo(box.getRight() + 4, box.getTop() + 4);
			this.context.lineTo(box.getRight() + 4, box.getBottom() + 4);
			this.context.lineTo(box.getLeft() + 4, box.getBottom() + 4);
			this.context.stroke();
		}
		// This inner line uses whatever line width is current, which is 2 only when the outer
		// shade was drawn just before.
		this.context.setGlobalAlpha(0.6);
		this.context.beginPath();
		this.context.moveTo(box.getRight() + 2, box.getTop() + 2);
		this.context.lineTo(box.getRight() + 2, box.getBottom() + 2);
		this.context.lineTo(box.getLeft() + 2, box.getBottom() + 2);
		this.context.stroke();
		this.context.restore();
	}

	public Oblong getClip() {
		return clip;
	}

	/**
	 * A queued path step whose coordinates were already converted to screen space, so drawPath can
	 * replay the same steps for each stroke pass.
	 */
	abstract class PathStep {
		abstract void draw();
	}

	class Move extends PathStep {
		private final Position position;
		public Move(final Position position_) {
			this.position = position_;
		}
		void draw() {
			context.moveTo(this.position.getX(), this.position.getY());
		}
	}

	class Line extends PathStep {
		private final Position head;
		public Line(final Position head_) {
			this.head = head_;
		}
		void draw() {
			context.lineTo(this.head.getX(), this.head.getY());
		}
	}

	class Curve extends PathStep {
		private final Position head;
		private final Position control;
		public Curve(final Position head_, final Position control_) {
			this.head = head_;
			this.control = control_;
		}
		/**
		 * The canvas call takes the control point first and the end point second.
		 */
		void draw() {
			context.quadraticCurveTo(this.control.getX(), this.control.getY(), this.head.getX(), this.head.getY());
		}
	}


	/**
	 * Does nothing if no steps are queued. Otherwise it strokes the queued steps once as an
	 * underlay and once as the line, then drops the list so the next add starts a new path.
	 */
	public void drawPath(final double lineWidth_, final boolean dotted, final PrimitiveRGB color, final int alpha, final boolean halo) { 
		double lineWidth = this.zoom.diagramToScreen(lineWidth_);
		// Extra width in screen pixels: a halo adds it twice and an outline once; e.g. a line
		// width of 2 gives a 10px halo or a 6px white outline.
		int assumeOutlineSize = 4;
		if (this.path == null) {
			return;
		}
		//Draw a wide halo in the line color, otherwise a white outline
		if (halo) {
			this.context.setStrokeStyle(color.toCSSString());
			this.context.setGlobalAlpha(0.6);
			this.context.setLineWidth(lineWidth + assumeOutlineSize + assumeOutlineSize);
			this.context.beginPath();
			for (final PathStep step : this.path) {
				step.draw();
			}
			this.context.stroke();
			this.context.restore();
		} else {
			this.context.setStrokeStyle(CssColor.make("rgb(255,255,255)"));
			this.context.setGlobalAlpha(0.6);
			this.context.setLineWidth(lineWidth + assumeOutlineSize);
			this.context.beginPath();
			for (final PathStep step : this.path) {
				step.draw();
			}
			this.context.stroke();
			this.context.restore();
		}

		this.context.setStrokeStyle(color.toCSSString());
		this.context.setLineWidth(lineWidth);
		this.context.setGlobalAlpha(((double) alpha)/255);
		this.context.beginPath();
		for (final PathStep step : this.path) {
			step.draw();
		}
		this.context.stroke();
		this.context.restore();
		this.path = null;
	}

	/**
	 * Converts the point at add time, so the zoom current when a step is added decides where it is
	 * drawn; the list is created on the first add after a drawPath.
	 */
	public void addLineToPath(final Position head_) {
		Position head = this.zoom.diagramToScreen(head_);
		if (this.path == null) {
			this.path = new ArrayList<PathStep>();
		}
		this.path.add(new Line(head));
	}
	public void addCurveToPath(final Position head_, final Position control_) {
		Position head = this.zoom.diagramToScreen(head_);
		Position control = this.zoom.diagramToScreen(control_);
		if (this.path == null) {
			this.path = new ArrayList<PathStep>();
		}
		this.path.add(new Curve(head, control));
	}
	public void addMoveToPath(final Position position_) {
		Position position = this.zoom.diagramToScreen(position_);
		if (this.path == null) {
			this.path = new ArrayList<PathStep>();
		}
		this.path.add( new Move(position));
	}

	@Override
	public void drawWatermark(final String sizeDescription, final Oblong hBoundaries) {	//ignore oblong
		Context2d context = this.canvas.getContext2d();
		context.setGlobalAlpha(1.0);
		context.setFont("bold 20px sans-serif");
		context.setFillStyle(new PrimitiveRGB(245,245,245).toCSSString());
		String string = "RenreTro StructureViews Evaluation";
		int width = (int) context.measureText(string).getWidth();
		boolean altLine = false;
		for (double y = 0 ; y < Window.getClientHeight(); y = y + 80) {
			if (altLine) {
				for (double x = 0; x < Window.getClientWidth(); x = x + (3  * width)) {
					context.fillText("RenreTro StructureViews " + sizeDescription, x, y);
				}
			} else {
				for (double x = (1.5  * width); x < Window.getClientWidth(); x = x + (3  * width)) {
					context.fillText("RenreTro StructureViews " + sizeDescription, x, y);
				}			
			}
			altLine = !altLine;
		}
	}

	/**
	 * The preferred position is used as given, without zoom conversion; width and height bound the
	 * visible area.
	 */
	public void paintTooltip(final double textBoxPreferredLeft_, final double textBoxPreferredTop_, final int width, final int height, final String toolTip) {
		final int TOOLTIP_BORDER_WIDTH = 3;	//in pixels
		final int TOOLTIP_EDGE_MARGIN = 3;	//in pixels
		final PrimitiveRGB backgroundColor = new PrimitiveRGB(250,250,200);
		final PrimitiveRGB foregroundColor = new PrimitiveRGB(100,80,80);
		this.context.setGlobalAlpha(1.0);
		this.context.setFont("10px sans-serif");
		// The box starts 10 units tall, with its width taken from the text measured in the
		// font it is drawn in.
		Oblong textBoxBounds_ = new Oblong(textBoxPreferredLeft_, textBoxPreferredTop_, this.context.measureText(toolTip).getWidth(), 10.0);

		Oblong textBoxBounds = textBoxBounds_;
		//keep the tooltip inside the visible area
		double overhang = (textBoxBounds.getRight() + TOOLTIP_BORDER_WIDTH + TOOLTIP_EDGE_MARGIN - width);
		if (overhang > 0) {
			textBoxBounds = textBoxBounds.offsetBy(-overhang, 0);
		}
		overhang = textBoxBounds.getLeft() - TOOLTIP_BORDER_WIDTH - TOOLTIP_EDGE_MARGIN;
		if (overhang < 0) {
			textBoxBounds = textBoxBounds.offsetBy(-overhang, 0);
		}
		// Only the bottom is pulled back; a box starting above the top edge is left where it is.
		overhang = (textBoxBounds.getBottom() + TOOLTIP_BORDER_WIDTH + TOOLTIP_EDGE_MARGIN - height);
		if (overhang > 0) {
			textBoxBounds = textBoxBounds.offsetBy(0, -overhang);
		}
		Oblong scaledBox = textBoxBounds;

		//first, clear block that tooltip will appear in with background color
		this.context.setStrokeStyle(backgroundColor.toCSSString());
		this.context.setFillStyle(backgroundColor.toCSSString());

		// Growing the box by the border width makes room for the border, and the same rectangle is
		// filled with the background and then outlined.
		Oblong scaledBoxForBorder = scaledBox.inflated(TOOLTIP_BORDER_WIDTH);
		this.context.fillRect(scaledBoxForBorder.getLeft(), scaledBoxForBorder.getTop(), scaledBoxForBorder.getWidth(), scaledBoxForBorder.getHeight());

		//then, draw border we want
		this.context.setStrokeStyle(foregroundColor.toCSSString());
		this.context.setFillStyle(foregroundColor.toCSSString());
		this.context.strokeRect(scaledBoxForBorder.getLeft(), scaledBoxForBorder.getTop(), scaledBoxForBorder.getWidth(), scaledBoxForBorder.getHeight());

		this.context.setFont("10px sans-serif");
		this.context.fillText(toolTip,  textBoxBounds.getLeft(), textBoxBounds.getBottom(), textBoxBounds.getWidth());

	}

	/**
	 * The new instance recomputes its clip from the new zoom.
	 */
	public IScaledGraphics rezoomed(Zoom newZoom) {
		return new ViewerScaledGraphics( this.canvas, this.iconMap,newZoom );
	}

	/**
	 * Returns the size stored with the icon entry for this member's identifier.
	 */
	public Size measureDecoratedImage(final IModelMember modelElement) {
		return iconMap.get(modelElement.getModelMemberIdentifier()).getSize();
	}

	public void drawDecoratedImage(final IModelMember modelElement, final Position p_){
		Position p = this.zoom.diagramToScreen(p_);
		Image image = iconMap.get(modelElement.getModelMemberIdentifier()).getImage();
		final ImageElement img   = image.getElement().cast();
		// The image's own pixel size is treated as a diagram size and scaled, so icons grow and
		// shrink with the zoom.
		Size dstSize = this.zoom.diagramToScreen(new Size(image.getWidth(), image.getHeight()));
		context.drawImage(img, p.getX() , p.getY() , dstSize.getWidth(), dstSize.getHeight());
	}

}
