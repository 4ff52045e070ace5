/*
 * Holds one named filter entry: a display name, a primary and a secondary filter with their switch
 * values, a visibility flag, a selection flag and a description. An entry is built either directly
 * from values or from an XmlElement. writeXml writes the same fields to a DOM Element, with each
 * filter going through writeFilterValues. createFilterValues reverses that: it looks the filter up
 * in the display style registry and restores its switch values by position. The static
 * unscrambleText helper is also called from other classes of the package.
 */
package com.renretro.batch.export;

import com.renretro.core.util.XmlElement;
import com.renretro.core.util.XmlUtils;
import com.renretro.filters.api.Activator;
import com.renretro.filters.common.model.IModelElementFilter;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.model.common.members.IModelType;

import org.w3c.dom.Element;

/**
 *
 * FilterSettings
 *
 */
public class FilterSettings {
    
    public final String displayName;
    public final ModelElementFilterAndSwitchValues primaryFilter;
    public final ModelElementFilterAndSwitchValues secondaryFilter;
    public final boolean visible;
    public final boolean selected;
    public final String description;
    
    
    public FilterSettings(String displayName, ModelElementFilterAndSwitchValues primaryFilterValues, ModelElementFilterAndSwitchValues secondaryFilterValues, boolean visible, boolean selected, String description) {
        this.displayName = displayName;
        this.primaryFilter = primaryFilterValues;
        this.secondaryFilter = secondaryFilterValues;
        this.visible = visible;
        this.selected = selected;
        this.description = description;
    }

    /**
     * Only the primary filter decides a match; the secondary filter is stored and written out but
     * not consulted here.
     */
    public boolean matches(IModelType t) {
        return this.primaryFilter.includes(t);
    }

    /**
     * Reads back the attributes and child elements that writeXml produces. The description text is
     * trimmed, so whitespace stored around it is dropped.
     */
    public FilterSettings(XmlElement el) {
        this.displayName = el.getAttribute(ExportSettings.decode("")); //$NON-NLS-1$
        this.primaryFilter = createFilterValues(el.getChild(WorkspaceExporter.decryptString(""))); //$NON-NLS-1$
        this.secondaryFilter = createFilterValues(el.getChild(ExportSettings.decode(""))); 
        this.visible = el.getBooleanAttribute(WorkspaceExporter.decryptString("")); //$NON-NLS-1$
        this.selected = el.getBooleanAttribute(ExportSettings.decode(""));  //$NON-NLS-1$
        this.description = el.getChild(WorkspaceExporter.decryptString("")).getText().trim(); //$NON-NLS-1$
    }

    void writeXml(Element e) {
        e.setAttribute(ExportSettings.decode(""), displayName); //$NON-NLS-1$
        writeFilterValues(XmlUtils.appendElement(e, WorkspaceExporter.decryptString("")) , primaryFilter); //$NON-NLS-1$
        writeFilterValues(XmlUtils.appendElement(e, ExportSettings.decode(""))  , secondaryFilter); 
        // The description is stored as a child element's text, between two fixed strings, while
        // the name and both flags go into attributes.
        XmlUtils.addTextElement(e, WorkspaceExporter.decryptString(""), ExportSettings.decode("") + description //$NON-NLS-1$ //$NON-NLS-2$
            + WorkspaceExporter.decryptString("")); //$NON-NLS-1$

        e.setAttribute(ExportSettings.decode(""), Boolean.toString(visible)); //$NON-NLS-1$
        e.setAttribute(WorkspaceExporter.decryptString(""), Boolean.toString(selected)); //$NON-NLS-1$

    }

    /**
     * Looks up the filter from an attribute through the display style registry. If the values
     * attribute is not blank, it is split and part i becomes switch value i. This restores the
     * values in the order writeFilterValues wrote them.
     */
    private static ModelElementFilterAndSwitchValues createFilterValues(XmlElement el) {
        IModelElementFilter ef = Activator.getDefault().getDisplayStyleRegistry().getModelElementFilter(
            el.getAttribute(ExportSettings.decode(""))); //$NON-NLS-1$
        ModelElementFilterAndSwitchValues values = new ModelElementFilterAndSwitchValues(ef);

        if (!el.getAttribute(WorkspaceExporter.decryptString("")).trim().isEmpty()) {  
            String[] split = el.getAttribute(ExportSettings.decode("")).split(WorkspaceExporter.decryptString("")); //$NON-NLS-1$
            for (int i = 0; i < split.length; i++) {
                values.setValue(i, split[i]);
            }
        }
        return values;
    }

    
    /**
     * @param x
     * @return the decrypted string
     */
    public static String unscrambleText(String x) {
        char arr[] = new char[x.length()];
        char X_KEY = (char) (2 << 3 ^ 2);
        char Y_KEY = (char) (4 << 4 ^ (2 ^ 5));
        // Walks from the last character toward the first and XORs characters alternately with
        // X_KEY and Y_KEY. The loop's own decrement plus the inner i-- move two places per pass.
        // For a three-character string, positions 2 and 0 use X_KEY and position 1 uses Y_KEY.
        // Keys are assigned by distance from the end, so the same character can map differently in
        // strings of different lengths. Running the result through again returns the input.
        for (int i = arr.length - 1; i >= 0; i--) {
            arr[i] = (char) (x.charAt(i) ^ X_KEY);
            i--;
            if (i < 0)
                break;
            arr[i] = (char) (x.charAt(i) ^ Y_KEY);
        }
        return new String(arr);
    }

    /**
     * Uses the first two characters of displayName. A displayName shorter than two characters
     * makes substring throw StringIndexOutOfBoundsException.
     */
    public String prefixedName(String n) {
        return displayName.substring(0, 2) + ExportSettings.decode("") + n; //$NON-NLS-1$
    }
    
    public void writeFilterValues(Element filterElement, ModelElementFilterAndSwitchValues filterValues) {
        filterElement.setAttribute(WorkspaceExporter.decryptString(""), filterValues.elementFilter.getSignature()); //$NON-NLS-1$
        StringBuilder builder = new StringBuilder();

        // Every switch value, the last one included, gets the separator appended. The trim then
        // removes only leading and trailing whitespace from the joined text.
        for (String s : filterValues.switchValues) {
            builder.append(s + ExportSettings.decode("")); //$NON-NLS-1$
        }
        filterElement.setAttribute(WorkspaceExporter.decryptString(""), builder.toString().trim()); //$NON-NLS-1$

    }

}
