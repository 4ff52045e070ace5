package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Workspace types behind model types.
 */
public class ModelTypeUtil {

	/** The workspace type of the given model type (a snapshot is looked up by name). */
	public static IModelType resolve(IModelType type) {
		if (type instanceof JdtModelType)
			return type;
		return ModelTypeLookup.findType(type.getJavaProjectName(), type.getFullyQualifiedName());
	}

	/** Every type declared in the package's compilation units. */
	public static List<IModelType> getTypes(IPackageFragment fragment) {
		List<IModelType> result = new ArrayList<IModelType>();
		try {
			for (ICompilationUnit unit : fragment.getCompilationUnits())
				for (IType type : unit.getAllTypes())
					result.add(new JdtModelType(type));
		}
		catch (JavaModelException e) {
			// a package that cannot be read has no types
		}
		return result;
	}

	private ModelTypeUtil() {
	}
}
