package com.renretro.figures.common.boxes;

import com.renretro.figures.common.drawing.util.Oblong;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.messages.OblongFigureMessage;
import com.renretro.figures.common.root.IFigureRoot;
import com.renretro.figures.common.root.OblongFigureFilter;

import java.util.List;

/**
 * STAND-IN for the host product's renderer: a rectangular figure placed relative to its owner
 * (or to the diagram's origin when it has none).
 */
public abstract class OblongFigure {

	public final OblongFigure owner;
	protected final IFigureRoot root;
	private Size offsetFromOwner = new Size(0, 0);
	protected Size size = new Size(0, 0);

	protected OblongFigure(OblongFigure owner, IFigureRoot root) {
		this.owner = owner;
		this.root = root;
	}

	public void setOffsetFromOwner(Size offset) {
		offsetFromOwner = offset;
	}

	public Size getOffsetFromOwner() {
		return offsetFromOwner;
	}

	public Position getAbsoluteTopLeft() {
		Position base = owner == null ? new Position(0, 0) : owner.getAbsoluteTopLeft();
		return base.offset(offsetFromOwner.getWidth(), offsetFromOwner.getHeight());
	}

	public Oblong getBoundingOblong() {
		Position p = getAbsoluteTopLeft();
		return new Oblong(p.getX(), p.getY(), size.getWidth(), size.getHeight());
	}

	public IFigureRoot getFigureRoot() {
		return root;
	}

	/** Zooms the diagram to this figure. */
	public void zoomTo() {
		root.zoomTo(getAbsoluteTopLeft());
	}

	public abstract void handleMessage(OblongFigureMessage message);

	/** Adds the figures inside this one that the filter accepts; the stand-in nests none. */
	public void findChildren(OblongFigureFilter filter, List<OblongFigure> result) {
	}
}
