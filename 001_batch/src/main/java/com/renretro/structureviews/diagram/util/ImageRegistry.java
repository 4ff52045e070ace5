/*
 * Maps a model member to the image JDT's label provider shows for its Java element. Types that are
 * not JDT members are resolved first, and one provider is shared by all calls.
 */
package com.renretro.structureviews.diagram.util;

import com.renretro.model.api.util.JdtModelMember;
import com.renretro.model.api.util.ModelTypeUtil;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;

import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The image JDT shows for the Java element of a model member.
 */
public class ImageRegistry {

	private static JavaElementLabelProvider labels;

	public static synchronized Image getImage(IModelMember member) {
		// Only types are resolved here. Any other member must already be a JdtModelMember for the
		// cast below.
		if (member instanceof IModelType && !(member instanceof JdtModelMember))
			member = ModelTypeUtil.resolve((IModelType) member);
		// The provider is created on first use and kept. The method is synchronized so only one
		// provider is made.
		if (labels == null)
			labels = new JavaElementLabelProvider();
		return labels.getImage(((JdtModelMember) member).getJavaElement());
	}

	private ImageRegistry() {
	}
}
