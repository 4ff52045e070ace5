package com.renretro.model.common.members;

/**
 * The declared type of a field.
 */
public interface IModelTypeReference {

	/** The type the reference holds: the element type of an array, the first type argument of a
	 * generic type, else the type itself. */
	IModelType getContainedType();
}
