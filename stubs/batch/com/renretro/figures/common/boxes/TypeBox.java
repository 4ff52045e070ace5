package com.renretro.figures.common.boxes;

import com.renretro.model.common.members.IModelType;

/**
 * STAND-IN for the host product's type figure: the box of one type at its place in a diagram.
 */
public class TypeBox {

	private final IModelType type;
	public final int x;
	public final int y;

	public TypeBox(IModelType type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	public IModelType getType() {
		return type;
	}
}
