package com.renretro.model.api.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The image JDT shows for a Java project; null for any other element.
 */
public class ProjectImageResolver {

	private static JavaElementLabelProvider labels;

	public static synchronized Image getProjectImage(Object element) {
		if (!(element instanceof IProject) || !JavaCore.create((IProject) element).exists())
			return null;
		if (labels == null)
			labels = new JavaElementLabelProvider();
		return labels.getImage(JavaCore.create((IProject) element));
	}

	private ProjectImageResolver() {
	}
}
