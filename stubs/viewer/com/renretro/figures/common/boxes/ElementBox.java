package com.renretro.figures.common.boxes;

import com.renretro.figures.common.root.IFigureRoot;
import com.renretro.model.api.elements.IModelMember;

/**
 * STAND-IN for the host product's renderer: a figure that shows one model element.
 */
public abstract class ElementBox extends OblongFigure {

	private final IModelMember modelElement;

	protected ElementBox(OblongFigure owner, IFigureRoot root, IModelMember modelElement) {
		super(owner, root);
		this.modelElement = modelElement;
	}

	public IModelMember getModelElement() {
		return modelElement;
	}
}
