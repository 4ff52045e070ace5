package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelType;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Finds a type by project and class name; a name that is not found gives a type that does
 * not exist.
 */
public class ModelTypeLookup {

	public static IModelType findType(String projectName, String className) {
		try {
			if (projectName != null) {
				IJavaProject project = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
				IType type = project.exists() ? project.findType(className) : null;
				if (type != null)
					return new JdtModelType(type);
			}
		}
		catch (JavaModelException e) {
			// not found
		}
		return new JdtModelType(null, className);
	}

	private ModelTypeLookup() {
	}
}
