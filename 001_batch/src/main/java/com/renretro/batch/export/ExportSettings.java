/*
 * Holds export options: a project-filter flag, image and copy flags, a list of `FilterSettings`
 * and a list of project names. `writeTo` stores them as attributes and child elements of an XML
 * element, and the `XmlElement` constructor reads them back. A static `decode` helper XORs
 * characters with two alternating keys.
 */
package com.renretro.batch.export;

import com.renretro.core.util.XmlElement;
import com.renretro.core.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

public class ExportSettings {
    public final boolean filterByProject;
    /**
     * Keeps insertion order. `getEntries` hands out this list itself, not a copy.
     */
    private final List<FilterSettings> entries;

    public Collection<FilterSettings> getEntries() {
        return entries;
    }

    /**
     * Starts with empty lists, which `addEntry` and `addProjects` fill.
     */
    public ExportSettings(final boolean filterByProject, final boolean exportImage,
            final boolean exportCopy) {
        this.filterByProject = filterByProject;
        this.entries = new ArrayList<>();
        this.projectNames = new ArrayList<>();
        this.exportImage = exportImage;
        this.exportCopy = exportCopy;
    }

    public void addEntry(final FilterSettings settings) {
        entries.add(settings);
    }

    private final List<String> projectNames;
    public final boolean exportImage;

    /**
     * Names are appended in array order, with no check for duplicates.
     */
    public void addProjects(final IProject[] projects) {
        for (IProject project : projects) {
            projectNames
                    .add(project.getName());
        }
    }

    public Collection<String> getProjectNames() {
        return projectNames;
    }

    public final boolean exportCopy;

    /**
     * Output has the input's length. The last character always uses `keyVal2`, and earlier ones
     * alternate: for 3 characters, positions 2 and 0 use `keyVal2` and position 1 uses `keyVal1`.
     * Because XOR undoes itself, applying `decode` twice gives back the input.
     */
    public static String decode(final String xReference) {
        // characters are XORed with two alternating keys, starting from the end
        final int keyVal1 = 4 << 4 ^ (2 << 2 ^ 1);
        final int keyVal2 = 4 << 4 ^ (3 << 2 ^ 3);
        int len = xReference.length();
        char[] res = new char[len];
        int idx = len - 1;
        while (idx >= 0) {
            res[idx] = (char) (xReference.charAt(idx) ^ keyVal2);
            --idx;
            if (idx >= 0) {
                res[idx] = (char) (xReference.charAt(idx) ^ keyVal1);
                --idx;
            }
        }
        return new String(res);
    }

    /**
     * Writes one child per entry in list order, each filled by `FilterSettings.writeXml`, then the
     * three flags as attributes, then one child per project name.
     */
    public void writeTo(final Element xRoot) {
        for (FilterSettings xSettings : entries) {
            final Element xEl = XmlUtils.appendElement(xRoot, ResourceUtils.xorString(""));
            xSettings.writeXml(xEl);
        }
        xRoot
                .setAttribute(WorkspaceExporter.decryptString(""), Boolean.toString(filterByProject));
        xRoot.setAttribute(ResourceUtils.xorString(""), Boolean.toString(exportImage));
        xRoot.setAttribute(WorkspaceExporter.decryptString(""), Boolean
                .toString(exportCopy));
        for (String projectName : projectNames) {
            final Element xEl = XmlUtils.appendElement(xRoot, ResourceUtils.xorString(""));
            xEl.setAttribute(WorkspaceExporter.decryptString(""), projectName);
        }
    }

    /**
     * Rebuilds the settings from XML. Each matching child becomes a `FilterSettings` in document
     * order, and project names come from an attribute of their child elements.
     */
    public ExportSettings(final XmlElement xSettings) {
        this.exportImage = xSettings.getBooleanAttribute(ResourceUtils.xorString(""));
        this.exportCopy = xSettings.getBooleanAttribute(WorkspaceExporter.decryptString(""));
        this.entries = new ArrayList<>();
        this.projectNames = new ArrayList<>();
        for (XmlElement xEl : xSettings.getChildren(ResourceUtils.xorString(""))) {
            this.entries.add(new FilterSettings(xEl));
        }
        this.filterByProject = xSettings.getBooleanAttribute(WorkspaceExporter.decryptString(""));
        for (XmlElement xEl : xSettings.getChildren(ResourceUtils.xorString(""))) {
            this.projectNames.add(xEl
                    .getAttribute(WorkspaceExporter.decryptString("")));
        }
    }
}
