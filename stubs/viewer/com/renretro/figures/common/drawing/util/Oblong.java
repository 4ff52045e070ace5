package com.renretro.figures.common.drawing.util;

/**
 * STAND-IN for the host product's renderer: an axis-parallel rectangle.
 */
public class Oblong {

	private final double left;
	private final double top;
	private final double right;
	private final double bottom;

	/** The rectangle spanned by two corners, in any order. */
	public Oblong(Position a, Position b) {
		left = Math.min(a.getX(), b.getX());
		top = Math.min(a.getY(), b.getY());
		right = Math.max(a.getX(), b.getX());
		bottom = Math.max(a.getY(), b.getY());
	}

	public Oblong(double left, double top, double width, double height) {
		this(new Position(left, top), new Position(left + width, top + height));
	}

	public double getLeft() {
		return left;
	}

	public double getTop() {
		return top;
	}

	public double getRight() {
		return right;
	}

	public double getBottom() {
		return bottom;
	}

	public double getWidth() {
		return right - left;
	}

	public double getHeight() {
		return bottom - top;
	}

	public Position getTopLeft() {
		return new Position(left, top);
	}

	public Position getCenter() {
		return new Position((left + right) / 2, (top + bottom) / 2);
	}

	public boolean contains(double x, double y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/** Whether the point lies inside; no point (null) lies inside none. */
	public boolean contains(Position p) {
		return p != null && contains(p.getX(), p.getY());
	}

	public boolean contains(Oblong o) {
		return o.left >= left && o.right <= right && o.top >= top && o.bottom <= bottom;
	}

	public boolean intersects(Oblong o) {
		return o.left <= right && o.right >= left && o.top <= bottom && o.bottom >= top;
	}

	public Oblong unionedWith(Oblong o) {
		return new Oblong(new Position(Math.min(left, o.left), Math.min(top, o.top)),
			new Position(Math.max(right, o.right), Math.max(bottom, o.bottom)));
	}

	/** Grown by d on every side (shrunk for a negative d). */
	public Oblong augmented(double d) {
		return new Oblong(new Position(left - d, top - d), new Position(right + d, bottom + d));
	}

	public Oblong inflated(double d) {
		return augmented(d);
	}

	public Oblong offsetBy(double dx, double dy) {
		return new Oblong(left + dx, top + dy, getWidth(), getHeight());
	}

	/** Grown to the right and down to at least the given size. */
	public Oblong applyMinimumSize(double width, double height) {
		return new Oblong(left, top, Math.max(width, getWidth()), Math.max(height, getHeight()));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Oblong))
			return false;
		Oblong b = (Oblong) o;
		return b.left == left && b.top == top && b.right == right && b.bottom == bottom;
	}

	@Override
	public int hashCode() {
		return (int) (left * 31 + top * 17 + right * 7 + bottom);
	}
}
