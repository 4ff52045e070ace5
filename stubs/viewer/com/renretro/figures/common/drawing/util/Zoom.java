package com.renretro.figures.common.drawing.util;

/**
 * STAND-IN for the host product's renderer: maps diagram units to screen pixels. The origin is
 * the diagram point at the screen's top left; the scale is pixels per diagram unit.
 * <p>
 * Zooming moves between fixed steps, the zoom fixes: while the text is at least
 * {@link #MIN_FONT} pixels high (the zoom is font-height governed) each step changes the font
 * height by one pixel; below that each step scales by {@link #SMALL_STEP}.
 */
public class Zoom {

	public static final int MIN_FONT = 4;
	public static final int MAX_FONT = 40;
	public static final double SMALL_STEP = 0.7;
	/** Screen pixels above the diagram taken by the toolbar. */
	private static final double TOOLBAR = 60;
	private static final double MARGIN = 20;
	private static final double EPSILON = 1e-6;

	private final Position origin;
	private final String fontName;
	private final int fontBase;
	private final double scale;

	/** A zoom at 100 %: one pixel per diagram unit. */
	public Zoom(Position origin, String fontName, int fontBase) {
		this(origin, fontName, fontBase, 1.0);
	}

	private Zoom(Position origin, String fontName, int fontBase, double scale) {
		this.origin = origin;
		this.fontName = fontName;
		this.fontBase = fontBase;
		this.scale = scale;
	}

	public String getFontName() {
		return fontName;
	}

	public int getFontBase() {
		return fontBase;
	}

	public int getUnbiasedFontSize() {
		return (int) Math.round(fontBase * scale);
	}

	public double getPercentageMagnification() {
		return scale * 100;
	}

	public boolean isFontHeightGoverned() {
		return fontBase * scale >= MIN_FONT - EPSILON;
	}

	public Position diagramToScreen(Position p) {
		return new Position((p.getX() - origin.getX()) * scale, (p.getY() - origin.getY()) * scale);
	}

	public Oblong diagramToScreen(Oblong o) {
		return new Oblong(diagramToScreen(o.getTopLeft()), diagramToScreen(new Position(o.getRight(), o.getBottom())));
	}

	public Size diagramToScreen(Size s) {
		return new Size(s.getWidth() * scale, s.getHeight() * scale);
	}

	public double diagramToScreen(double d) {
		return d * scale;
	}

	public Position screenToDiagram(Position p) {
		return new Position(p.getX() / scale + origin.getX(), p.getY() / scale + origin.getY());
	}

	public Oblong screenToDiagram(Oblong o) {
		return new Oblong(screenToDiagram(o.getTopLeft()), screenToDiagram(new Position(o.getRight(), o.getBottom())));
	}

	public Size screenToDiagram(Size s) {
		return new Size(s.getWidth() / scale, s.getHeight() / scale);
	}

	/** The next zoom fix above (up) or below the given scale. */
	private double step(double s, boolean up) {
		double font = fontBase * s;
		if (up) {
			if (font >= MIN_FONT - EPSILON)
				return Math.min(MAX_FONT, Math.floor(font + EPSILON) + 1) / fontBase;
			return Math.min(s / SMALL_STEP, (double) MIN_FONT / fontBase);
		}
		if (font > MIN_FONT + EPSILON)
			return (Math.ceil(font - EPSILON) - 1) / fontBase;
		return s * SMALL_STEP;
	}

	/** The zoom fix nearest to the given scale. */
	private double nearestFix(double s) {
		double font = fontBase * s;
		if (font >= MIN_FONT - 0.5)
			return Math.max(MIN_FONT, Math.min(MAX_FONT, Math.round(font))) / (double) fontBase;
		long k = Math.round(Math.log(font / MIN_FONT) / Math.log(SMALL_STEP));
		return MIN_FONT * Math.pow(SMALL_STEP, k) / fontBase;
	}

	/** The largest zoom fix not above the given scale. */
	private double fixAtMost(double s) {
		double fix = nearestFix(s);
		while (fix > s + EPSILON)
			fix = step(fix, false);
		return fix;
	}

	/** The zoom at the given scale that keeps the screen center on the same diagram point. */
	private Zoom rescaled(double newScale, Size screen) {
		Position center = screenToDiagram(new Position(screen.getWidth() / 2, screen.getHeight() / 2));
		return new Zoom(center.offset(-screen.getWidth() / 2 / newScale, -screen.getHeight() / 2 / newScale), fontName,
			fontBase, newScale);
	}

	public Zoom zoomIn(Size screen) {
		return rescaled(step(scale, true), screen);
	}

	public Zoom zoomOut(Size screen) {
		return rescaled(step(scale, false), screen);
	}

	/** The same scale, moved by the given screen distance. */
	public Zoom zoomByScreenTo(Size screenDistance) {
		return new Zoom(origin.offset(screenDistance.getWidth() / scale, screenDistance.getHeight() / scale), fontName,
			fontBase, scale);
	}

	/** The largest zoom fix, up to 100 %, that shows the bounds whole below the toolbar, centered. */
	public Zoom getFitZoom(Oblong bounds, Size screen) {
		double width = screen.getWidth() - 2 * MARGIN;
		double height = screen.getHeight() - TOOLBAR - 2 * MARGIN;
		double s = fixAtMost(Math.min(1.0, Math.min(width / bounds.getWidth(), height / bounds.getHeight())));
		double left = bounds.getLeft() - (screen.getWidth() / s - bounds.getWidth()) / 2;
		double top = bounds.getTop() - (TOOLBAR / s + ((screen.getHeight() - TOOLBAR) / s - bounds.getHeight()) / 2);
		return new Zoom(new Position(left, top), fontName, fontBase, s);
	}

	/** The same scale, moved just far enough that the target lies in the visible area. */
	public Zoom zoomToVisible(Oblong target, Oblong visible) {
		double dx = 0;
		double dy = 0;
		double margin = MARGIN / scale;
		if (target.getLeft() < visible.getLeft() || target.getWidth() > visible.getWidth())
			dx = target.getLeft() - visible.getLeft() - margin;
		else if (target.getRight() > visible.getRight())
			dx = target.getRight() - visible.getRight() + margin;
		if (target.getTop() < visible.getTop() || target.getHeight() > visible.getHeight())
			dy = target.getTop() - visible.getTop() - margin - TOOLBAR / scale;
		else if (target.getBottom() > visible.getBottom())
			dy = target.getBottom() - visible.getBottom() + margin;
		return new Zoom(origin.offset(dx, dy), fontName, fontBase, scale);
	}

	/** The zoom fix whose view of the screen's proportions starts at the dragged box's corner. */
	public Zoom dragZoom(Oblong screenBox, Size screen) {
		if (screenBox.getWidth() < 4 || screenBox.getHeight() < 4)
			return this;
		double s = nearestFix(scale * Math.min(screen.getWidth() / screenBox.getWidth(), screen.getHeight() / screenBox.getHeight()));
		return new Zoom(screenToDiagram(screenBox.getTopLeft()), fontName, fontBase, s);
	}

	/**
	 * The corner, opposite the start, of the box with the screen's proportions whose drag zoom is
	 * the zoom fix nearest to the box dragged from start to current.
	 */
	public Position findNearestZoomFix(Position start, Position current, Size screen) {
		double dx = Math.abs(current.getX() - start.getX());
		double dy = Math.abs(current.getY() - start.getY());
		if (dx < 1 && dy < 1)
			return current;
		double ratio = Math.min(dx < 1 ? Double.MAX_VALUE : screen.getWidth() / dx, dy < 1 ? Double.MAX_VALUE : screen.getHeight() / dy);
		double factor = nearestFix(scale * ratio) / scale;
		return new Position(start.getX() + Math.signum(current.getX() - start.getX() + EPSILON) * screen.getWidth() / factor,
			start.getY() + Math.signum(current.getY() - start.getY() + EPSILON) * screen.getHeight() / factor);
	}
}
