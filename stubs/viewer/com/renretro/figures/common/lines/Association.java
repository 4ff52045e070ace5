package com.renretro.figures.common.lines;

import com.renretro.config.common.display.ILineStyle;
import com.renretro.config.common.selector.AssociationType;
import com.renretro.figures.common.boxes.ClassBox;
import com.renretro.figures.common.drawing.util.IScaledGraphics;
import com.renretro.figures.common.drawing.util.Oblong;
import com.renretro.figures.common.drawing.util.Position;

/**
 * STAND-IN for the host product's renderer: a straight line from the box of a type (the tail,
 * its owner) to the box of its super type or field type (the head), with an arrowhead.
 */
public class Association {

	private final ClassBox owner;
	private final ClassBox remote;
	private final AssociationType type;
	private final ILineStyle style;
	private Position tail;
	private Position head;

	public Association(ClassBox owner, ClassBox remote, AssociationType type, ILineStyle style) {
		this.owner = owner;
		this.remote = remote;
		this.type = type;
		this.style = style;
	}

	public ClassBox getOwner() {
		return owner;
	}

	public ClassBox getRemoteClassBox() {
		return remote;
	}

	/** Where the line between the two centers leaves the oblong. */
	private static Position border(Oblong box, Position toward) {
		Position c = box.getCenter();
		double dx = toward.getX() - c.getX();
		double dy = toward.getY() - c.getY();
		if (dx == 0 && dy == 0)
			return c;
		double t = Math.min(dx == 0 ? Double.MAX_VALUE : box.getWidth() / 2 / Math.abs(dx),
			dy == 0 ? Double.MAX_VALUE : box.getHeight() / 2 / Math.abs(dy));
		return c.offset(dx * Math.min(t, 1), dy * Math.min(t, 1));
	}

	/** Routes the line between the boxes where they are now. */
	public void route() {
		tail = border(owner.getBoundingOblong(), remote.getBoundingOblong().getCenter());
		head = border(remote.getBoundingOblong(), owner.getBoundingOblong().getCenter());
	}

	/** Whether the point lies within the distance of the line. */
	public boolean hits(Position p, double distance) {
		if (tail == null || p == null)
			return false;
		double lx = head.getX() - tail.getX();
		double ly = head.getY() - tail.getY();
		double length = lx * lx + ly * ly;
		double t = length == 0 ? 0 : ((p.getX() - tail.getX()) * lx + (p.getY() - tail.getY()) * ly) / length;
		t = Math.max(0, Math.min(1, t));
		return p.distanceFrom(tail.offset(lx * t, ly * t)) <= distance;
	}

	public void paint(IScaledGraphics g) {
		if (tail == null)
			return;
		g.addMoveToPath(tail);
		g.addLineToPath(head);
		g.drawPath(style.getThickness(), style.isDotted(), style.getColor(), 255, false);
		double length = tail.distanceFrom(head);
		if (length == 0)
			return;
		double ux = (tail.getX() - head.getX()) / length;
		double uy = (tail.getY() - head.getY()) / length;
		Position left = head.offset(10 * ux - 6 * uy, 10 * uy + 6 * ux);
		Position right = head.offset(10 * ux + 6 * uy, 10 * uy - 6 * ux);
		g.drawLine(head, left, style.getThickness(), style.getColor(), 255);
		g.drawLine(head, right, style.getThickness(), style.getColor(), 255);
		if (type == AssociationType.INHERITANCE)
			g.drawLine(left, right, style.getThickness(), style.getColor(), 255);
	}
}
