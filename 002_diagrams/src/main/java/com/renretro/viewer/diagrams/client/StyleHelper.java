package com.renretro.viewer.diagrams.client;

import com.renretro.config.common.ConfigurationView;
import com.renretro.config.common.display.IFieldOrMethodDisplayStyle;
import com.renretro.config.common.display.ILineStyle;
import com.renretro.config.common.display.ITypeDisplayStyle;
import com.renretro.config.common.selector.AssociationType;
import com.renretro.config.common.selector.IDiagramStyle;
import com.renretro.config.common.selector.TypeDisplayLevel;
import com.renretro.config.common.switches.SwitchValueSet;
import com.renretro.config.common.util.ConfigurationDebug;
import com.renretro.figures.common.root.IStyleHelper;
import com.renretro.model.api.elements.IModelField;
import com.renretro.model.api.elements.IModelMember;
import com.renretro.model.api.elements.IModelMethod;
import com.renretro.model.api.elements.IModelType;

/**
 * Resolves display styles through the current diagram style.
 */
public class StyleHelper implements IStyleHelper {

	/**
	 * Replaced by setDiagramStyle; every lookup below reads the current value.
	 */
	private IDiagramStyle diagramStyle;
	/**
	 * One switch set shared by all lookups. Each lookup also passes ConfigurationDebug.NULL, so no
	 * lookup is traced.
	 */
	private final SwitchValueSet switchValueSet = new SwitchValueSet();

	StyleHelper(ConfigurationView configurationView) {
		// Starts with the style named "defaultDiagramStyle" until setDiagramStyle is called.
		this.diagramStyle = configurationView.getDiagramStyle("defaultDiagramStyle"); //$NON-NLS-1$
	}

	public void setDiagramStyle(IDiagramStyle diagramStyle) {
		this.diagramStyle = diagramStyle;
	}

	/**
	 * Delegates to the diagram style's getLineStyle()
	 */
	public ILineStyle getLineStyle(IModelMember fromElement,
			IModelType toElement, AssociationType type) {
		return diagramStyle.getLineStyle(fromElement, toElement, type,
				switchValueSet, ConfigurationDebug.NULL);
	}

	/**
	 * Delegates to the diagram style's getStereotype()
	 */
	public String getStereotype(IModelType modelType) {
		return diagramStyle.getStereotype(modelType, switchValueSet,
				ConfigurationDebug.NULL);
	}

	/**
	 * Delegates to the diagram style's getDisplayStyle()
	 */
	public ITypeDisplayStyle getTypeDisplayStyle(IModelType modelType) {
		return diagramStyle.getDisplayStyle(modelType, switchValueSet,
				ConfigurationDebug.NULL);
	}

	/**
	 * Delegates to the diagram style's getDisplayStyle()
	 */
	public IFieldOrMethodDisplayStyle getFieldOrMethodDisplayStyle(
			IModelField field) {
		return diagramStyle.getDisplayStyle(field, switchValueSet,
				ConfigurationDebug.NULL);
	}

	/**
	 * Delegates to the diagram style's getDisplayStyle()
	 */
	public IFieldOrMethodDisplayStyle getFieldOrMethodDisplayStyle(
			IModelMethod method) {
		return diagramStyle.getDisplayStyle(method, switchValueSet,
				ConfigurationDebug.NULL);
	}

	/**
	 * How types in signatures are displayed
	 */
	public TypeDisplayLevel showsTypesInSignatures() {
		// This and the signature, title, order and UML settings below are fixed. They do not vary
		// with the diagram style.
		return TypeDisplayLevel.UNQUALIFIED;
	}

	/**
	 * Should parameter names be displayed in method signatures
	 */
	public boolean showsParameterNames() {
		return true;
	}

	/**
	 * How exceptions are displayed in method signatures
	 */
	public TypeDisplayLevel showsExceptions() {
		return TypeDisplayLevel.UNQUALIFIED;
	}

	public boolean showsTypeTitlesQualified() {
		return false;
	}

	public String getMemberOrder() {
		// Member order is given by this string value.
		return "alphabetical"; //$NON-NLS-1$
	}

	public boolean isUML() {
		return false;
	}

	public IDiagramStyle getDiagramStyle() {
		return this.diagramStyle;
	}
}
