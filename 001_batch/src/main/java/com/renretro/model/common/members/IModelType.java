package com.renretro.model.common.members;

import java.util.Collection;
import java.util.List;

/**
 * A class or interface of the Java model.
 */
public interface IModelType extends IModelMember {

	String getFullyQualifiedName();

	boolean isTopLevel();

	/** The direct subtypes, or with {@code all} every subtype. */
	Collection<? extends IModelType> getSubTypes(boolean all);

	/** The direct super types, or with {@code all} every super type. */
	Collection<? extends IModelType> getSuperTypes(boolean all);

	List<? extends IModelMethod> getMethods();

	List<? extends IModelField> getFields();

	/** The types that refer to this type. */
	Collection<? extends IModelType> getInwardDependencies();

	/** The types this type refers to. */
	Collection<? extends IModelType> getOutwardDependencies();
}
