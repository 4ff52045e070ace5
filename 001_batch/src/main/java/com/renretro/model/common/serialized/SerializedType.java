/*
 * Snapshot of a type for the export. It records the type's name, its top-level flag and the
 * declaring type's name. Only when a register is given does it also record the names of the direct
 * super types, the contained types of the fields and the method identifiers. Each super type and
 * field type is also handed to the register. The navigation queries all answer fresh empty lists,
 * so readers of a snapshot must use the public name lists.
 */
package com.renretro.model.common.serialized;

import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A serializable snapshot of a type: its names, super types, field types and method names.
 * With a register, the types it refers to are registered as shallow types. A snapshot keeps
 * names, not links, so it answers no navigation.
 */
public class SerializedType extends SerializedMember implements IModelType {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final boolean topLevel;
	public final String declaringTypeName;
	public final List<String> superTypeNames = new ArrayList<String>();
	public final List<String> fieldTypeNames = new ArrayList<String>();
	public final List<String> methodNames = new ArrayList<String>();

	public SerializedType(IModelType type, ITypeRegister register, IIconSerializer icons,
		SerializedType declaringType, IFilterResultProvider filters) {
		super(type, icons, filters);
		name = type.getFullyQualifiedName();
		topLevel = type.isTopLevel();
		// Takes the name from the declaring snapshot, or null when there is none.
		declaringTypeName = declaringType == null ? null : declaringType.getFullyQualifiedName();
		// Without a register the constructor stops here, and all three name lists stay empty.
		if (register == null)
			return;
		// Only direct super types are taken (false). In the tests Circle yields exactly
		// ["shapes.Shape"].
		for (IModelType superType : type.getSuperTypes(false)) {
			superTypeNames.add(superType.getFullyQualifiedName());
			register.addShallowType(superType);
		}
		for (IModelField field : type.getFields()) {
			// The contained type of Drawing's List<Shape> field is Shape, and of its Circle[]
			// field it is Circle. Repeated types are kept, once per field.
			IModelType fieldType = field.getTypeReference().getContainedType();
			fieldTypeNames.add(fieldType.getFullyQualifiedName());
			register.addShallowType(fieldType);
		}
		// Methods are kept by identifier only and are not registered, since the register takes
		// types.
		for (IModelMethod method : type.getMethods())
			methodNames.add(method.getModelMemberIdentifier());
	}

	@Override
	public String getFullyQualifiedName() {
		return name;
	}

	@Override
	public boolean isTopLevel() {
		return topLevel;
	}

	@Override
	public Collection<IModelType> getSubTypes(boolean all) {
		// Each call returns a new empty list, so callers may change it without affecting the
		// snapshot.
		return new ArrayList<IModelType>();
	}

	@Override
	public Collection<IModelType> getSuperTypes(boolean all) {
		return new ArrayList<IModelType>();
	}

	@Override
	public List<IModelMethod> getMethods() {
		return new ArrayList<IModelMethod>();
	}

	@Override
	public List<IModelField> getFields() {
		return new ArrayList<IModelField>();
	}

	@Override
	public Collection<IModelType> getInwardDependencies() {
		return new ArrayList<IModelType>();
	}

	@Override
	public Collection<IModelType> getOutwardDependencies() {
		return new ArrayList<IModelType>();
	}
}
