package com.renretro.config.common;

import com.renretro.config.common.internal.DiagramStyle;
import com.renretro.config.common.selector.IConfigurationPart;
import com.renretro.config.common.selector.IConfigurationPartFilter;
import com.renretro.model.api.io.INode;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the host product's configuration engine: the diagram styles of a
 * RenreTroConfiguration element, one {@code <diagramStyle name=".." .../>} child each.
 */
public class ConfigurationView {

	private final List<IConfigurationPart> parts = new ArrayList<IConfigurationPart>();

	public ConfigurationView(INode configurationNode) {
		for (INode styleNode : configurationNode.getChildNodes("diagramStyle")) //$NON-NLS-1$
			parts.add(new DiagramStyle(styleNode));
	}

	/** The style of that name, or null. */
	public DiagramStyle getDiagramStyle(String name) {
		for (IConfigurationPart part : parts)
			if (part instanceof DiagramStyle && part.getName().equals(name))
				return (DiagramStyle) part;
		return null;
	}

	/** The parts the filter accepts, in the configuration's order. */
	public List<IConfigurationPart> getParts(IConfigurationPartFilter filter) {
		List<IConfigurationPart> result = new ArrayList<IConfigurationPart>();
		for (IConfigurationPart part : parts)
			if (filter.accepts(part))
				result.add(part);
		return result;
	}
}
