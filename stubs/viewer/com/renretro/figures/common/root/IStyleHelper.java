/*
 * Declares lookups of line styles, stereotype text and member display styles.
 */
package com.renretro.figures.common.root;

import com.renretro.config.common.display.IFieldOrMethodDisplayStyle;
import com.renretro.config.common.display.ILineStyle;
import com.renretro.config.common.selector.AssociationType;
import com.renretro.model.api.elements.IModelField;
import com.renretro.model.api.elements.IModelMember;
import com.renretro.model.api.elements.IModelMethod;
import com.renretro.model.api.elements.IModelType;

/**
 * STAND-IN for the host product's renderer: the display styles the figures paint with.
 */
public interface IStyleHelper {

	ILineStyle getLineStyle(IModelMember fromElement, IModelType toElement, AssociationType type);

	String getStereotype(IModelType modelType);

	IFieldOrMethodDisplayStyle getFieldOrMethodDisplayStyle(IModelField field);

	IFieldOrMethodDisplayStyle getFieldOrMethodDisplayStyle(IModelMethod method);
}
