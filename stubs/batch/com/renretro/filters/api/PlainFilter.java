package com.renretro.filters.api;

import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.model.api.util.JdtModelMember;
import com.renretro.model.common.export.ExportedFilterResult;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;

import java.io.Serializable;
import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * STAND-IN for the host product's filters: a plain rule on the JDT element of a member. A
 * switch value, where given, is a prefix of the qualified type name the filter keeps.
 */
class PlainFilter implements IModelTypeFilter {

	enum Rule {
		ALL("AllTypes"), CLASSES("Classes"), INTERFACES("Interfaces"), PUBLIC("PublicTypes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		final String signature;

		Rule(String signature) {
			this.signature = signature;
		}
	}

	private final String signature;
	private final Rule rule;
	private final boolean exported;

	PlainFilter(String signature, Rule rule, boolean exported) {
		this.signature = signature;
		this.rule = rule;
		this.exported = exported;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public String getDescription() {
		return rule.name().toLowerCase();
	}

	@Override
	public String getStereotype() {
		return rule == Rule.INTERFACES ? "interface" : null; //$NON-NLS-1$
	}

	@Override
	public Serializable toPreparedFilter() {
		return exported ? signature : null;
	}

	@Override
	public ExportedFilterResult getExportedFilterResult(IModelMember member) {
		if (!(member instanceof IModelType))
			return null;
		return new ExportedFilterResult(signature, includes(member, java.util.Collections.<String>emptyList()));
	}

	@Override
	public boolean includes(IModelMember member, List<String> switchValues) {
		if (member instanceof IModelType && !switchValues.isEmpty() && !switchValues.get(0).isEmpty()
			&& !((IModelType) member).getFullyQualifiedName().startsWith(switchValues.get(0)))
			return false;
		if (rule == Rule.ALL)
			return true;
		IMember element = member instanceof JdtModelMember ? ((JdtModelMember) member).getJavaElement() : null;
		if (element == null || !element.exists())
			return false;
		try {
			if (rule == Rule.PUBLIC)
				return Flags.isPublic(element.getFlags());
			return element instanceof IType && ((IType) element).isInterface() == (rule == Rule.INTERFACES);
		}
		catch (JavaModelException e) {
			return false;
		}
	}
}
