/*
 * Wraps a JDT type, or a null type with only a name. It answers hierarchy, member and dependency
 * queries through JDT, and a type with no JDT element, or one that no longer exists, gives empty
 * results. Hierarchies are built anew on each call. Inward dependencies come from a workspace
 * reference search reduced to top-level types; outward ones come from a search for declarations of
 * the types it references. Equality combines the name with the URL-encoded handle, so two missing
 * types with the same name are equal.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * A model type backed by a JDT type; a type name that resolves to no JDT type (a primitive, an
 * unknown class) gives a type that does not exist.
 */
class JdtModelType extends JdtModelMember implements IModelType {

	final IType type;
	private final String name;

	JdtModelType(IType type) {
		// Uses the dotted qualified name, so a nested type reads Outer.Inner. The type must not be
		// null here.
		this(type, type.getFullyQualifiedName('.'));
	}

	JdtModelType(IType type, String name) {
		super(type);
		this.type = type;
		this.name = name;
	}

	@Override
	public String getFullyQualifiedName() {
		return name;
	}

	@Override
	public boolean isTopLevel() {
		// A type with no JDT element is never top-level.
		return type != null && type.getDeclaringType() == null;
	}

	@Override
	public Collection<JdtModelType> getSubTypes(boolean all) {
		ITypeHierarchy h = hierarchy(true);
		// A missing type, or a hierarchy that fails to build, gives an empty list. The all flag
		// takes every level below the type instead of only its direct subtypes.
		return h == null ? new ArrayList<JdtModelType>() : wrap(all ? h.getAllSubtypes(type) : h.getSubtypes(type));
	}

	@Override
	public Collection<JdtModelType> getSuperTypes(boolean all) {
		ITypeHierarchy h = hierarchy(false);
		return h == null ? new ArrayList<JdtModelType>() : wrap(all ? h.getAllSupertypes(type) : h.getSupertypes(type));
	}

	/** The type's hierarchy; the cheaper super type hierarchy where no subtypes are asked for. */
	private ITypeHierarchy hierarchy(boolean withSubtypes) {
		try {
			if (!exists())
				return null;
			// The null argument means no progress reporting or cancelling. Only the full hierarchy
			// also collects subtypes, which the supertype hierarchy leaves out.
			return withSubtypes ? type.newTypeHierarchy(null) : type.newSupertypeHierarchy(null);
		}
		catch (JavaModelException e) {
			return null;
		}
	}

	private static List<JdtModelType> wrap(IType[] types) {
		List<JdtModelType> result = new ArrayList<JdtModelType>();
		for (IType t : types)
			result.add(new JdtModelType(t));
		return result;
	}

	@Override
	public List<IModelMethod> getMethods() {
		List<IModelMethod> result = new ArrayList<IModelMethod>();
		try {
			if (exists())
				for (IMethod m : type.getMethods())
					result.add(new JdtModelMethod(m));
		}
		catch (JavaModelException e) {
			// a type without readable members has none
		}
		return result;
	}

	@Override
	public List<IModelField> getFields() {
		List<IModelField> result = new ArrayList<IModelField>();
		try {
			if (exists())
				for (IField f : type.getFields())
					result.add(new JdtModelField(f));
		}
		catch (JavaModelException e) {
			// a type without readable members has none
		}
		return result;
	}

	@Override
	public Collection<JdtModelType> getInwardDependencies() {
		final Set<JdtModelType> result = new LinkedHashSet<JdtModelType>();
		if (!exists())
			return result;
		// References found anywhere in the workspace are reduced to their top-level type, and
		// those whose top-level type equals this type are dropped. The set keeps the order in
		// which types are first found and drops duplicates through equals.
		SearchPattern pattern = SearchPattern.createPattern(type, IJavaSearchConstants.REFERENCES);
		try {
			new SearchEngine().search(pattern, new org.eclipse.jdt.core.search.SearchParticipant[] {
				SearchEngine.getDefaultSearchParticipant() }, SearchEngine.createWorkspaceScope(),
				new SearchRequestor() {
					@Override
					public void acceptSearchMatch(SearchMatch match) {
						IType t = topLevel(match.getElement());
						if (t != null && !t.equals(type))
							result.add(new JdtModelType(t));
					}
				}, null);
		}
		catch (CoreException e) {
			// no search results
		}
		return result;
	}

	@Override
	public Collection<JdtModelType> getOutwardDependencies() {
		final Set<JdtModelType> result = new LinkedHashSet<JdtModelType>();
		if (!exists())
			return result;
		try {
			new SearchEngine().searchDeclarationsOfReferencedTypes(type, new SearchRequestor() {
				@Override
				public void acceptSearchMatch(SearchMatch match) {
					// These matches are not reduced to top level. Only type declarations other
					// than this type itself are added.
					if (match.getElement() instanceof IType && !type.equals(match.getElement()))
						result.add(new JdtModelType((IType) match.getElement()));
				}
			}, null);
		}
		catch (CoreException e) {
			// no search results
		}
		return result;
	}

	static IType topLevel(Object element) {
		IJavaElement e = element instanceof IJavaElement ? (IJavaElement) element : null;
		// A field, method or initializer gives its declaring type, and any other element, such as
		// an import, gives null. The loop then climbs to the outermost enclosing type.
		IType t = e instanceof IType ? (IType) e
			: e instanceof IMember ? ((IMember) e).getDeclaringType() : null;
		while (t != null && t.getDeclaringType() != null)
			t = t.getDeclaringType();
		return t;
	}

	@Override
	public boolean equals(Object obj) {
		// Both name and handle must match. hashCode uses only the name, which stays consistent
		// because equal objects share a name.
		return obj instanceof JdtModelType && name.equals(((JdtModelType) obj).name)
			&& getModelMemberIdentifier().equals(((JdtModelType) obj).getModelMemberIdentifier());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
