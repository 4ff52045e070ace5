package com.renretro.model.api.elements;

import java.util.List;

/**
 * A class or interface of the exported model.
 */
public interface IModelType extends IModelMember {

	String getFullyQualifiedName();

	boolean isInterface();

	/** The qualified names of the direct super types. */
	List<String> getSuperTypeNames();

	List<IModelField> getFields();

	List<IModelMethod> getMethods();
}
