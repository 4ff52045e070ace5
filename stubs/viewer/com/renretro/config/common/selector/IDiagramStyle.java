package com.renretro.config.common.selector;

import com.renretro.config.common.display.IFieldOrMethodDisplayStyle;
import com.renretro.config.common.display.ILineStyle;
import com.renretro.config.common.display.ITypeDisplayStyle;
import com.renretro.config.common.switches.SwitchValueSet;
import com.renretro.config.common.util.ConfigurationDebug;
import com.renretro.model.api.elements.IModelField;
import com.renretro.model.api.elements.IModelMember;
import com.renretro.model.api.elements.IModelMethod;
import com.renretro.model.api.elements.IModelType;

/**
 * STAND-IN for the host product's configuration: how a diagram style shows types, members and
 * lines.
 */
public interface IDiagramStyle {

	String getName();

	ITypeDisplayStyle getDisplayStyle(IModelType type, SwitchValueSet switches, ConfigurationDebug debug);

	IFieldOrMethodDisplayStyle getDisplayStyle(IModelField field, SwitchValueSet switches, ConfigurationDebug debug);

	IFieldOrMethodDisplayStyle getDisplayStyle(IModelMethod method, SwitchValueSet switches, ConfigurationDebug debug);

	ILineStyle getLineStyle(IModelMember from, IModelType to, AssociationType type, SwitchValueSet switches,
		ConfigurationDebug debug);

	String getStereotype(IModelType type, SwitchValueSet switches, ConfigurationDebug debug);
}
