package com.renretro.config.common.internal;

import com.renretro.config.common.display.IFieldOrMethodDisplayStyle;
import com.renretro.config.common.display.ILineStyle;
import com.renretro.config.common.display.ITypeDisplayStyle;
import com.renretro.config.common.selector.AssociationType;
import com.renretro.config.common.selector.IConfigurationPart;
import com.renretro.config.common.selector.IConfigurationPartFilter;
import com.renretro.config.common.selector.IDiagramStyle;
import com.renretro.config.common.switches.SwitchValueSet;
import com.renretro.config.common.util.ConfigurationDebug;
import com.renretro.model.api.elements.IModelField;
import com.renretro.model.api.elements.IModelMember;
import com.renretro.model.api.elements.IModelMethod;
import com.renretro.model.api.elements.IModelType;
import com.renretro.model.api.io.INode;
import com.renretro.model.api.util.PrimitiveRGB;

/**
 * STAND-IN for the host product's diagram style: a plain style read from the attributes of a
 * {@code <diagramStyle>} element: name; colors fill, interfaceFill, border, title, line (each
 * "r,g,b"); fields, methods, staticOnly, lines, stereotypes ("true"/"false").
 */
public class DiagramStyle implements IDiagramStyle, IConfigurationPart {

	/** Accepts every diagram style. */
	public static final IConfigurationPartFilter ALL_DIAGRAM_STYLES = new IConfigurationPartFilter() {
		public boolean accepts(IConfigurationPart part) {
			return part instanceof DiagramStyle;
		}
	};

	private final INode node;
	private final String name;

	public DiagramStyle(INode node) {
		this.node = node;
		this.name = node.getAttribute("name"); //$NON-NLS-1$
	}

	public String getName() {
		return name;
	}

	private PrimitiveRGB color(String attribute, PrimitiveRGB otherwise) {
		String value = node.getAttribute(attribute);
		if (value == null)
			return otherwise;
		String[] parts = value.split(","); //$NON-NLS-1$
		return new PrimitiveRGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
			Integer.parseInt(parts[2].trim()));
	}

	private boolean flag(String attribute, boolean otherwise) {
		String value = node.getAttribute(attribute);
		return value == null ? otherwise : "true".equals(value); //$NON-NLS-1$
	}

	public ITypeDisplayStyle getDisplayStyle(final IModelType type, SwitchValueSet switches, ConfigurationDebug debug) {
		final PrimitiveRGB fill = type.isInterface() ? color("interfaceFill", color("fill", new PrimitiveRGB(255, 255, 225))) //$NON-NLS-1$ //$NON-NLS-2$
			: color("fill", new PrimitiveRGB(255, 255, 225)); //$NON-NLS-1$
		final PrimitiveRGB border = color("border", new PrimitiveRGB(120, 120, 120)); //$NON-NLS-1$
		final PrimitiveRGB title = color("title", new PrimitiveRGB(0, 0, 0)); //$NON-NLS-1$
		return new ITypeDisplayStyle() {
			public PrimitiveRGB getFillColor() {
				return fill;
			}

			public PrimitiveRGB getBorderColor() {
				return border;
			}

			public PrimitiveRGB getTitleColor() {
				return title;
			}
		};
	}

	private IFieldOrMethodDisplayStyle memberStyle(final boolean visible) {
		final PrimitiveRGB text = color("title", new PrimitiveRGB(0, 0, 0)); //$NON-NLS-1$
		return new IFieldOrMethodDisplayStyle() {
			public boolean isVisible() {
				return visible;
			}

			public PrimitiveRGB getColor() {
				return text;
			}
		};
	}

	public IFieldOrMethodDisplayStyle getDisplayStyle(IModelField field, SwitchValueSet switches, ConfigurationDebug debug) {
		return memberStyle(flag("fields", true) && (field.isStatic() || !flag("staticOnly", false))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IFieldOrMethodDisplayStyle getDisplayStyle(IModelMethod method, SwitchValueSet switches, ConfigurationDebug debug) {
		return memberStyle(flag("methods", true) && (method.isStatic() || !flag("staticOnly", false))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ILineStyle getLineStyle(IModelMember from, IModelType to, final AssociationType type, SwitchValueSet switches,
		ConfigurationDebug debug) {
		final boolean visible = flag("lines", true); //$NON-NLS-1$
		final PrimitiveRGB line = color("line", new PrimitiveRGB(80, 80, 160)); //$NON-NLS-1$
		return new ILineStyle() {
			public boolean isVisible() {
				return visible;
			}

			public PrimitiveRGB getColor() {
				return line;
			}

			public double getThickness() {
				return type == AssociationType.INHERITANCE ? 2 : 1;
			}

			public boolean isDotted() {
				return false;
			}
		};
	}

	public String getStereotype(IModelType type, SwitchValueSet switches, ConfigurationDebug debug) {
		return type.isInterface() && flag("stereotypes", true) ? "interface" : null; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
