package com.renretro.figures.common.root;

import com.renretro.figures.common.boxes.ClassBox;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Zoom;
import com.renretro.figures.common.overlay.Overlay;
import com.renretro.figures.common.selection.DiagramSelection;
import com.renretro.figures.common.util.IDragDelegate;

/**
 * STAND-IN for the host product's renderer: the panel that holds the figures of a diagram.
 */
public interface IFigureRoot {

	void zoomTo(Position absoluteTopLeft);

	DiagramSelection getSelection();

	void setSelection(DiagramSelection selection);

	IStyleHelper getStyleHelper();

	Zoom getCurrentZoom();

	IDragDelegate createDragDelegate(ClassBox classBox);

	Overlay getOverlay();

	void setOverlay(Overlay overlay);

	/** Lays the figures out again and repaints them. */
	void paintAutoLayoutProgress();
}
