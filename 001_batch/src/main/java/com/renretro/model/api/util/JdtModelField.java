/*
 * Wraps a JDT field. On each call, its type reference resolves the type the field holds: the
 * element type of an array, or of the first type argument. Names are resolved against the
 * declaring type. Anything that does not resolve gives a non-existent type that carries the
 * printed name.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.members.IModelTypeReference;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * A model field backed by a JDT field.
 */
class JdtModelField extends JdtModelMember implements IModelField {

	private final IField field;

	JdtModelField(IField field) {
		super(field);
		this.field = field;
	}

	@Override
	public IModelTypeReference getTypeReference() {
		return new IModelTypeReference() {
			@Override
			public IModelType getContainedType() {
				return resolve(containedSignature());
			}
		};
	}

	private String containedSignature() {
		try {
			String signature = Signature.getElementType(field.getTypeSignature());
			String[] arguments = Signature.getTypeArguments(signature);
			// For List<String[]>, the first argument's element type gives String. For int[], there
			// are no arguments, so the element type int is kept and later resolves to a
			// non-existent type named int.
			return arguments.length > 0 ? Signature.getElementType(arguments[0]) : signature;
		}
		catch (JavaModelException e) {
			// An unreadable signature falls back to void, which resolves to a non-existent type
			// named void.
			return Signature.SIG_VOID;
		}
	}

	private IModelType resolve(String signature) {
		String name = Signature.toString(Signature.getTypeErasure(signature));
		try {
			// Only the first candidate from resolveType is used; its two parts are the package and
			// the type name within it.
			String[][] resolved = field.getDeclaringType().resolveType(name);
			if (resolved != null) {
				IType t = field.getJavaProject().findType(resolved[0][0], resolved[0][1]);
				if (t != null)
					return new JdtModelType(t);
			}
		}
		catch (JavaModelException e) {
			// an unresolvable name gives a type that does not exist
		}
		return new JdtModelType(null, name);
	}
}
