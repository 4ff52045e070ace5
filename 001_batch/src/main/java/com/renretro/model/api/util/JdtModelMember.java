package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelMember;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IMember;

/**
 * The part of a JDT-backed model member that types, methods and fields share.
 */
public abstract class JdtModelMember implements IModelMember {

	final IMember member;

	JdtModelMember(IMember member) {
		this.member = member;
	}

	/** The JDT element behind this member, or null. */
	public IMember getJavaElement() {
		return member;
	}

	@Override
	public String getModelMemberIdentifier() {
		return member == null ? "" : member.getHandleIdentifier(); //$NON-NLS-1$
	}

	@Override
	public String getJavaProjectName() {
		return member == null ? null : member.getJavaProject().getElementName();
	}

	@Override
	public boolean exists() {
		return member != null && member.exists();
	}

	@Override
	public boolean isIDENavigable() {
		if (!exists())
			return false;
		IResource resource = member.getResource();
		return resource != null && resource.getProject().isOpen();
	}
}
