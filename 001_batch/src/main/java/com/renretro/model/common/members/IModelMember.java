package com.renretro.model.common.members;

/**
 * A member of the Java model: a type, method or field.
 */
public interface IModelMember {

	/** The identifier that names this member across exports. */
	String getModelMemberIdentifier();

	String getJavaProjectName();

	boolean exists();

	/** Whether the member has a source in an open project of the workspace. */
	boolean isIDENavigable();
}
