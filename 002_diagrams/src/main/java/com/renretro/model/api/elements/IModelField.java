package com.renretro.model.api.elements;

/**
 * A field of a model type.
 */
public interface IModelField extends IModelMember {

	/** The qualified name of the field's type, or of its element type for arrays and collections. */
	String getTypeName();

	boolean isStatic();
}
