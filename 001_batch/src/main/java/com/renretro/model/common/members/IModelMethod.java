package com.renretro.model.common.members;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A method of a model type.
 */
public interface IModelMethod extends IModelMember {

	IModelType getDeclaringType();

	/** The methods that call this one; the monitor may be null. */
	Collection<? extends IModelMethod> getCallers(IProgressMonitor monitor);

	Collection<? extends IModelMethod> getCalledMethods();
}
