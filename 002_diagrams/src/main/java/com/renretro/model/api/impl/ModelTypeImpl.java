/*
 * Builds one model type from a "type" node when it is constructed; the getters read only what was
 * copied then, never the node. Field and Method are inner classes that share Member, which reads
 * the name, id and static flag; each adds one attribute of its own. The list getters return the
 * object's own lists, not copies.
 */
package com.renretro.model.api.impl;

import com.renretro.model.api.elements.IModelField;
import com.renretro.model.api.elements.IModelMethod;
import com.renretro.model.api.elements.IModelType;
import com.renretro.model.api.io.INode;

import java.util.ArrayList;
import java.util.List;

/**
 * A model type read from a "type" element of the model document:
 * {@code <type name="shapes.Circle" id=".." interface="false" superTypes="shapes.Shape">}
 * with {@code <field name=".." type=".." id=".." static=".."/>} and
 * {@code <method name=".." signature=".." id=".." static=".."/>} children.
 */
public class ModelTypeImpl implements IModelType {

	private final String name;
	private final String identifier;
	private final boolean isInterface;
	/**
	 * Filled from the comma-separated superTypes attribute, entries trimmed and empty ones
	 * dropped.
	 */
	private final List<String> superTypeNames = new ArrayList<String>();
	private final List<IModelField> fields = new ArrayList<IModelField>();
	private final List<IModelMethod> methods = new ArrayList<IModelMethod>();

	public ModelTypeImpl(INode typeNode) {
		name = typeNode.getAttribute("name"); //$NON-NLS-1$
		identifier = typeNode.getAttribute("id"); //$NON-NLS-1$
		// Only the exact, case-sensitive text "true" counts; an absent attribute or "TRUE" gives
		// false.
		isInterface = "true".equals(typeNode.getAttribute("interface")); //$NON-NLS-1$ //$NON-NLS-2$
		String supers = typeNode.getAttribute("superTypes"); //$NON-NLS-1$
		// An absent attribute leaves the list empty. For example "shapes.Shape,
		// ,java.io.Serializable" gives two names, and the blank middle entry is skipped.
		if (supers != null)
			for (String s : supers.split(",")) //$NON-NLS-1$
				if (s.trim().length() > 0)
					superTypeNames.add(s.trim());
		// Only direct children of those names are read, in document order.
		for (INode f : typeNode.getChildNodes("field")) //$NON-NLS-1$
			fields.add(new Field(f));
		for (INode m : typeNode.getChildNodes("method")) //$NON-NLS-1$
			methods.add(new Method(m));
	}

	public String getFullyQualifiedName() {
		return name;
	}

	public String getElementName() {
		// The text after the last dot: "shapes.util.Point" gives "Point", and a name with no dot
		// is returned whole, because lastIndexOf gives -1.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public String getModelMemberIdentifier() {
		return identifier;
	}

	public boolean isInterface() {
		return isInterface;
	}

	public List<String> getSuperTypeNames() {
		return superTypeNames;
	}

	public List<IModelField> getFields() {
		return fields;
	}

	public List<IModelMethod> getMethods() {
		return methods;
	}

	@Override
	public String toString() {
		return name;
	}

	/** What fields and methods share. */
	private abstract class Member {
		/**
		 * Set once in the constructor from the member node's attributes.
		 */
		final String memberName;
		final String memberIdentifier;
		final boolean isStatic;

		Member(INode node) {
			memberName = node.getAttribute("name"); //$NON-NLS-1$
			memberIdentifier = node.getAttribute("id"); //$NON-NLS-1$
			// Same rule as the type's interface flag: only the exact text "true" is true.
			isStatic = "true".equals(node.getAttribute("static")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Member implements no interface itself; these public methods fulfil IModelMember's and
		 * the static accessor for the Field and Method subclasses.
		 */
		public String getElementName() {
			return memberName;
		}

		public String getModelMemberIdentifier() {
			return memberIdentifier;
		}

		public boolean isStatic() {
			return isStatic;
		}
	}

	private class Field extends Member implements IModelField {
		private final String typeName;

		Field(INode node) {
			super(node);
			// null when the field element has no type attribute.
			typeName = node.getAttribute("type"); //$NON-NLS-1$
		}

		public String getTypeName() {
			return typeName;
		}
	}

	private class Method extends Member implements IModelMethod {
		private final String signature;

		Method(INode node) {
			super(node);
			// null when the method element has no signature attribute.
			signature = node.getAttribute("signature"); //$NON-NLS-1$
		}

		public String getSignature() {
			return signature;
		}
	}
}
