package com.renretro.model.api.util;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Elements of a selection and the workspace folder they stand for.
 */
public class SelectionUtil {

	public static Object selectedElement(IStructuredSelection selection) {
		return selection == null ? null : selection.getFirstElement();
	}

	/** The container of a resource or Java element: itself, or the folder holding it; else null. */
	public static IContainer toContainer(Object element) {
		IResource resource = element == null ? null : Adapters.adapt(element, IResource.class);
		if (resource == null || resource instanceof IContainer)
			return (IContainer) resource;
		return resource.getParent();
	}

	private SelectionUtil() {
	}
}
