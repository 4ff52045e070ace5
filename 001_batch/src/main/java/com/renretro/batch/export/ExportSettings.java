package com.renretro.batch.export;

import com.renretro.core.util.XmlElement;
import com.renretro.core.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

public class ExportSettings {
    public final boolean enabled;
    private final List<FilterSettings> entries;

    public Collection<FilterSettings> getEntries() {
        return entries;
    }

    public ExportSettings(final boolean enabled, final boolean verbose,
            final boolean overwrite) {
        this.enabled = enabled;
        this.entries = new ArrayList<>();
        this.projectNames = new ArrayList<>();
        this.verbose = verbose;
        this.overwrite = overwrite;
    }

    public void addEntry(final FilterSettings settings) {
        entries.add(settings);
    }

    private final List<String> projectNames;
    public final boolean verbose;

    public void addProjects(final IProject[] projects) {
        for (IProject xPrj : projects) {
            projectNames
                    .add(xPrj.getName());
        }
    }

    public Collection<String> getProjectNames() {
        return projectNames;
    }

    public final boolean overwrite;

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

    public void writeTo(final Element xRoot) {
        for (FilterSettings xSettings : entries) {
            final Element xEl = XmlUtils.appendElement(xRoot, ResourceUtils.xorString(""));
            xSettings.writeXml(xEl);
        }
        xRoot
                .setAttribute(WorkspaceExporter.decryptString(""), Boolean.toString(enabled));
        xRoot.setAttribute(ResourceUtils.xorString(""), Boolean.toString(verbose));
        xRoot.setAttribute(WorkspaceExporter.decryptString(""), Boolean
                .toString(overwrite));
        for (String topicCode : projectNames) {
            final Element xEl = XmlUtils.appendElement(xRoot, ResourceUtils.xorString(""));
            xEl.setAttribute(WorkspaceExporter.decryptString(""), topicCode);
        }
    }

    public ExportSettings(final XmlElement xSettings) {
        this.verbose = xSettings.getBooleanAttribute(ResourceUtils.xorString(""));
        this.overwrite = xSettings.getBooleanAttribute(WorkspaceExporter.decryptString(""));
        this.entries = new ArrayList<>();
        this.projectNames = new ArrayList<>();
        for (XmlElement xEl : (List<XmlElement>) (List) xSettings.getChildren(ResourceUtils.xorString(""))) {
            this.entries.add(new FilterSettings(xEl));
        }
        this.enabled = xSettings.getBooleanAttribute(WorkspaceExporter.decryptString(""));
        for (XmlElement xEl : (List<XmlElement>) (List) xSettings.getChildren(ResourceUtils.xorString(""))) {
            this.projectNames.add(xEl
                    .getAttribute(WorkspaceExporter.decryptString("")));
        }
    }
}
