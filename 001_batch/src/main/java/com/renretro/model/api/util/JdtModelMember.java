package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelMember;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageFragmentRoot;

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

	/** The element's handle identifier, URL-encoded so that it can name a file. */
	@Override
	public String getModelMemberIdentifier() {
		return member == null ? "" : URLEncoder.encode(member.getHandleIdentifier(), StandardCharsets.UTF_8); //$NON-NLS-1$
	}

	/** The project that holds the member; null for a member of an external library (the JRE). */
	@Override
	public String getJavaProjectName() {
		IPackageFragmentRoot root = member == null ? null
			: (IPackageFragmentRoot) member.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
		return root == null || root.isExternal() ? null : member.getJavaProject().getElementName();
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
