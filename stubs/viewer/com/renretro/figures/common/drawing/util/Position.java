package com.renretro.figures.common.drawing.util;

/**
 * STAND-IN for the host product's renderer: a point, on the screen or on the diagram.
 */
public class Position {

	private final double x;
	private final double y;

	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public Position offset(double dx, double dy) {
		return new Position(x + dx, y + dy);
	}

	public Size toSize() {
		return new Size(x, y);
	}

	/** This point less the other. */
	public Size offsetFrom(Position other) {
		return new Size(x - other.x, y - other.y);
	}

	public double distanceFrom(Position other) {
		return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Position && ((Position) o).x == x && ((Position) o).y == y;
	}

	@Override
	public int hashCode() {
		return (int) (x * 31 + y);
	}
}
