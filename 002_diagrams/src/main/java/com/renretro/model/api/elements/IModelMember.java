package com.renretro.model.api.elements;

/**
 * A type, field or method of the exported model.
 */
public interface IModelMember {

	/** The identifier that keys the member's icon. */
	String getModelMemberIdentifier();

	/** The simple name. */
	String getElementName();
}
