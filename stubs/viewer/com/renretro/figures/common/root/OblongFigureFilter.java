package com.renretro.figures.common.root;

import com.renretro.figures.common.boxes.OblongFigure;

/**
 * STAND-IN for the host product's renderer: chooses figures.
 */
public interface OblongFigureFilter {
	boolean isIncluded(OblongFigure figure);
}
