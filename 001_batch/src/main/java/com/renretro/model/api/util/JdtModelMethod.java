/*
 * Wraps a JDT method. Callers and callees come from JDT's call hierarchy, one level deep. Only the
 * calls whose member is a method are kept, and each is wrapped in a new object. Callers honour the
 * given monitor; callees always run with a fresh NullProgressMonitor.
 */
package com.renretro.model.api.util;

import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.internal.corext.callhierarchy.CallHierarchyCore;
import org.eclipse.jdt.internal.corext.callhierarchy.MethodWrapper;

/**
 * A model method backed by a JDT method; callers and callees come from JDT's call hierarchy.
 */
class JdtModelMethod extends JdtModelMember implements IModelMethod {

	private final IMethod method;

	JdtModelMethod(IMethod method) {
		super(method);
		this.method = method;
	}

	@Override
	public IModelType getDeclaringType() {
		// Each call returns a new type wrapper, named by the declaring type's dotted qualified
		// name.
		return new JdtModelType(method.getDeclaringType());
	}

	@Override
	public Collection<JdtModelMethod> getCallers(IProgressMonitor monitor) {
		return calls(CallHierarchyCore.getDefault().getCallerRoots(new IMember[] {method}), monitor);
	}

	@Override
	public Collection<JdtModelMethod> getCalledMethods() {
		// No monitor is passed, so calls substitutes a NullProgressMonitor and the callee search
		// cannot be cancelled.
		return calls(CallHierarchyCore.getDefault().getCalleeRoots(new IMember[] {method}), null);
	}

	private static List<JdtModelMethod> calls(MethodWrapper[] roots, IProgressMonitor monitor) {
		List<JdtModelMethod> result = new ArrayList<JdtModelMethod>();
		// Only the roots' direct calls are read, not the calls those make in turn. Members that
		// are not methods, such as initializers, are skipped.
		for (MethodWrapper root : roots)
			for (MethodWrapper call : root.getCalls(monitor == null ? new NullProgressMonitor() : monitor))
				if (call.getMember() instanceof IMethod)
					result.add(new JdtModelMethod((IMethod) call.getMember()));
		return result;
	}
}
