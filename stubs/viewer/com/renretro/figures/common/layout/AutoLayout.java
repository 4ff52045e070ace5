package com.renretro.figures.common.layout;

import com.renretro.figures.common.boxes.ClassBox;
import com.renretro.figures.common.drawing.util.Oblong;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.root.IFigureRoot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * STAND-IN for the host product's layout engine: a plain grid arrangement. The boxes are grouped
 * by package and put on a grid row by row; improving removes overlaps by moving later boxes
 * down; normalizing moves the arrangement to the origin.
 */
public class AutoLayout {

	/** Asked between steps whether to stop. */
	public interface IMonitor {
		boolean isCanceled();
	}

	private static final double GAP = 40;
	/** The size assumed for a box that was never measured. */
	private static final double MIN_WIDTH = 60;
	private static final double MIN_HEIGHT = 30;

	private final IFigureRoot root;
	private final ClassBox[] boxes;
	private final List<ClassBox> ordered = new ArrayList<ClassBox>();
	private int columns;

	public AutoLayout(IFigureRoot root, ClassBox[] boxes) {
		this.root = root;
		this.boxes = boxes;
	}

	private static Oblong bounds(ClassBox box) {
		Oblong b = box.getBoundingOblong();
		return b.applyMinimumSize(MIN_WIDTH, MIN_HEIGHT);
	}

	private static String packageOf(ClassBox box) {
		String name = box.getModelElement().getFullyQualifiedName();
		return name.lastIndexOf('.') < 0 ? "" : name.substring(0, name.lastIndexOf('.')); //$NON-NLS-1$
	}

	/** Takes the boxes in their order. */
	public void setupWrappers() {
		ordered.clear();
		Collections.addAll(ordered, boxes);
	}

	/** Orders the boxes by package, keeping their order inside a package. */
	public void setupGroups() {
		Collections.sort(ordered, new Comparator<ClassBox>() {
			public int compare(ClassBox a, ClassBox b) {
				return packageOf(a).compareTo(packageOf(b));
			}
		});
	}

	public void setupGrid() {
		columns = (int) Math.ceil(Math.sqrt(ordered.size()));
	}

	/** Puts the boxes on a grid whose cells fit the largest box. */
	public void arrangeGrid(IMonitor monitor) {
		double cellWidth = 0;
		double cellHeight = 0;
		for (ClassBox box : ordered) {
			cellWidth = Math.max(cellWidth, bounds(box).getWidth() + GAP);
			cellHeight = Math.max(cellHeight, bounds(box).getHeight() + GAP);
		}
		for (int i = 0; i < ordered.size() && !monitor.isCanceled(); i++)
			ordered.get(i).setOffsetFromOwner(new Size((i % columns) * cellWidth, (i / columns) * cellHeight));
	}

	/** Moves each box that overlaps an earlier one below it, until none overlap. */
	public void improveLayout(IMonitor monitor) {
		boolean moved = true;
		for (int pass = 0; moved && pass < ordered.size() * ordered.size() + 1 && !monitor.isCanceled(); pass++) {
			moved = false;
			for (int i = 0; i < ordered.size(); i++)
				for (int j = i + 1; j < ordered.size(); j++) {
					Oblong a = bounds(ordered.get(i));
					Oblong b = bounds(ordered.get(j));
					if (a.augmented(GAP / 2 - 1).intersects(b.augmented(GAP / 2 - 1))) {
						Size offset = ordered.get(j).getOffsetFromOwner();
						ordered.get(j).setOffsetFromOwner(new Size(offset.getWidth(), offset.getHeight() + a.getBottom() + GAP - b.getTop()));
						moved = true;
					}
				}
		}
	}

	/** Moves the arrangement so that its top left is the origin, and has the root lay it out and paint it. */
	public void normalize() {
		if (ordered.isEmpty())
			return;
		double left = Double.MAX_VALUE;
		double top = Double.MAX_VALUE;
		for (ClassBox box : ordered) {
			left = Math.min(left, box.getBoundingOblong().getLeft());
			top = Math.min(top, box.getBoundingOblong().getTop());
		}
		for (ClassBox box : ordered) {
			Size offset = box.getOffsetFromOwner();
			box.setOffsetFromOwner(new Size(offset.getWidth() - left, offset.getHeight() - top));
		}
		root.paintAutoLayoutProgress();
	}
}
