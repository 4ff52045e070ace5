/*
 * Holds one export index record, made from a qualified name and a source file name. Records sort
 * with selected ones first, then by simple name, and each is written as one XML element with five
 * attributes.
 */
package com.renretro.batch.export;

import com.renretro.batch.messages.ModelBatchJob;
import com.renretro.core.util.XmlUtils;

import org.w3c.dom.Element;

class ExportEntry implements Comparable<ExportEntry> {
    private final String fileStem;
    private final String qualifiedName;
    private final String simpleName;
    private final boolean selected;
    private final String description;

    /**
     * Selected entries come before unselected ones. Entries with the same selection are ordered by
     * `String` natural order of the simple name, which is case-sensitive.
     */
    @Override
    public int compareTo(final ExportEntry o) {
        if (selected && !o.selected) {
            return -1;
        }
        if (o.selected && !selected) {
            return 1;
        }
        return simpleName.compareTo(o.simpleName);
    }

    public void writeXml(final Element xRoot) {
        Element xEl = XmlUtils.appendElement(xRoot, ModelBatchJob.decrypt(""));
        xEl.setAttribute(ModelBatchJob.decrypt(""), simpleName);
        xEl.setAttribute(ModelBatchJob.decrypt(""), Boolean.toString(selected));
        xEl.setAttribute(ModelBatchJob.decrypt(""), fileStem);
        xEl.setAttribute("", description);
        xEl.setAttribute(ModelBatchJob.decrypt(""), qualifiedName);

    }

    public ExportEntry(final String name, final boolean selected,
            final String description, final String fileName) {
        // The simple name is the text after the last separator. With no separator, `lastIndexOf`
        // returns -1 and the whole name is kept.
        int separator = name.lastIndexOf(ModelBatchJob.decrypt(""));
        this.simpleName = separator < 0 ? name : name.substring(separator + 1);
        this.description = description;
        this.selected = selected;
        // The stem runs up to the last separator of the file name. A file name without it makes
        // `substring(0, -1)` throw `StringIndexOutOfBoundsException`.
        this.fileStem = fileName.substring(0, fileName
                .lastIndexOf(ModelBatchJob.decrypt("")));
        this.qualifiedName = name;
    }
}
