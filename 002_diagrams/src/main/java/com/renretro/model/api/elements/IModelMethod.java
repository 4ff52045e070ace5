package com.renretro.model.api.elements;

/**
 * A method of a model type.
 */
public interface IModelMethod extends IModelMember {

	/** The signature as shown, e.g. "double area()". */
	String getSignature();

	boolean isStatic();
}
