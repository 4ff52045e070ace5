/*
 * Lists the workspace's Java projects and finds the package of a model type, looking a non-JDT
 * type up by project and name first.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The Java side of the workspace.
 */
public class WorkspaceUtil {

	public static List<IJavaProject> getJavaProjects() {
		try {
			// A failure to read the Java model gives an empty list.
			return Arrays.asList(JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects());
		}
		catch (JavaModelException e) {
			return Collections.emptyList();
		}
	}

	public static IPackageFragment getPackageFragment(IModelType type) {
		IModelType resolved = ModelTypeUtil.resolve(type);
		// The cast holds because resolve returns either the JDT wrapper itself or a lookup result,
		// which is always one. A type that does not exist gives null.
		return resolved.exists() ? ((JdtModelType) resolved).type.getPackageFragment() : null;
	}

	private WorkspaceUtil() {
	}
}
