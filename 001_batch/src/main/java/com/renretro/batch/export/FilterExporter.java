/*
 * Builds the export index files in a folder. `exportFilters` parses each XML file of one extension
 * in a package subfolder into `ExportEntry` records, sorts them and writes an index document. It
 * then writes a listing file into each of two optional subfolders, and finally an XML file
 * describing every exportable model-element filter from the registry. Parse failures of single
 * files are reported through the `ProgressReporter` and skipped; other failures propagate and stop
 * the later steps.
 */
package com.renretro.batch.export;

import com.renretro.core.Activator;
import com.renretro.core.util.XmlElement;
import com.renretro.core.util.XmlUtils;
import com.renretro.filters.common.model.IModelElementFilter;
import com.renretro.filters.common.model.IModelMethodFilter;
import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.filters.common.util.IModelElementFilterFilter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FilterExporter {

    /**
     * Creates or replaces the listing file in `folder` with the text from `buildFileList`.
     * `getBytes()` uses the platform default charset.
     */
    private static void writeFile(final IFolder folder, final String extension)
            throws Exception {
        final IFile indexFile = folder
                .getFile(WorkspaceExporter.decryptString(""));
        final String fileList = buildFileList(folder, extension);
        final InputStream input = new ByteArrayInputStream(fileList.getBytes());
        try {
            // An existing file is overwritten with force and history kept; otherwise the file is
            // created.
            if (indexFile.exists()) {
                indexFile.setContents(input, true, true,
                        new NullProgressMonitor());
            } else {
                indexFile.create(input, true, new NullProgressMonitor());
            }
        }
        finally {
            // The in-memory stream is closed whether or not the write succeeds.
            input.close();
        }
    }

    /**
     * Only subfolders that exist get a listing file.
     */
    private static void exportSubfolders(final IFolder folder) throws Exception {
        final IFolder xPrefixDir = folder.getFolder(WorkspaceExporter.decryptString(""));
        if (xPrefixDir.exists()) {
            writeFile(xPrefixDir, FilterSettings.unscrambleText(""));
        }
        final IFolder xInterfaceDir = folder.getFolder(WorkspaceExporter.decryptString(""));
        if (xInterfaceDir.exists()) {
            writeFile(xInterfaceDir, FilterSettings.unscrambleText(""));
        }
    }

    public static void exportFilters(final IFolder folder,
            final ProgressReporter progress) throws Exception {
        final IFolder pkgDir = folder.getFolder(new Path(
                FilterSettings.unscrambleText("")));
        final List<ExportEntry> entries = new ArrayList<>();
        // `members()` lists only direct children, so files in deeper folders are not parsed.
        for (IResource resource : pkgDir.members()) {
            if (resource instanceof IFile) {
                final IFile xFile = (IFile) resource;
                if ("".equals(xFile.getFileExtension())) {
                    parseFileEntries(xFile, entries, progress);
                }
            }
        }
        // Uses `ExportEntry.compareTo`, putting selected entries first.
        Collections.sort(entries);
        // Steps run in a fixed order (index, subfolder listings, filter descriptors). An exception
        // in one step skips the ones after it.
        writeIndex(entries, folder.getFolder(WorkspaceExporter.decryptString("")));
        exportSubfolders(folder);
        writeFilterDescriptors(folder.getFolder(FilterSettings.unscrambleText("")));
    }

    /**
     * Refreshes first, so files created outside the workspace API since the last refresh are
     * listed.
     */
    private static String buildFileList(final IFolder folder, final String extension)
            throws Exception {
        folder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        final StringBuilder table = new StringBuilder();
        table.append("");
        int count = 0;
        for (IResource resource : folder.members()) {
            if (resource instanceof IFile) {
                final IFile xFile = (IFile) resource;
                if (extension.equals(xFile.getFileExtension())) {
                    // `count` is the position within the current row. A row is opened at position
                    // 0 and closed after its seventh file. With 10 files, one row of 7 is closed
                    // in the loop, and the 3 left are closed after it. With exactly 7, the count
                    // returns to 0 and no extra close is written.
                    if (count == 0) {
                        table.append(FilterSettings.unscrambleText(""));
                    }
                    final String fileName = xFile.getName();
                    // `getFileExtension` excludes the dot, so cutting the extension's length keeps
                    // it: `report.ext` with extension `ext` becomes `report.` before the suffix is
                    // appended.
                    final String reportId = fileName.substring(0, fileName.length()
                            - extension.length())
                            + WorkspaceExporter.decryptString("");
                    final String label = FilterSettings.unscrambleText("")
                            + reportId + WorkspaceExporter.decryptString("");
                    table.append(FilterSettings.unscrambleText("") + fileName
                            + WorkspaceExporter.decryptString("") + label
                            + FilterSettings.unscrambleText(""));
                    if (count == 6) {
                        table.append(WorkspaceExporter.decryptString(""));
                        count = 0;
                    }
                    else {
                        count++;
                    }
                }
            }
        }
        if (count != 0) {
            table.append(FilterSettings.unscrambleText(""));
        }
        table.append("");
        return table.toString();
    }

    private static void parseFileEntries(final IFile xFile,
            final List<ExportEntry> entries, final ProgressReporter progress) {
        try {
            // Each file is parsed separately. Its stream is closed even when parsing throws.
            DocumentBuilder xBuilder = XmlUtils.documentBuilderFactory.newDocumentBuilder();
            InputStream xStream = xFile.getContents();
            Document xDoc;
            try {
                xDoc = xBuilder.parse(xStream);
            }
            finally {
                xStream.close();
            }
            XmlElement xRoot = XmlUtils.parseNode(xDoc).getChild("").getChild("");
            String xClassName = xRoot.getAttribute(WorkspaceExporter.decryptString(""));
            String description = xRoot
                    .getAttribute("");
            for (XmlElement xEntry : xRoot.getChildren("")) {
                String name = xEntry.getAttribute("");
                // An entry is selected when its name equals the root's class attribute, so several
                // entries of one file can be selected.
                boolean selected = name.equals(xClassName);
                entries.add(new ExportEntry(name, selected, description, xFile
                        .getName()));
                // One progress mark per parsed entry.
                progress.advance();
            }
        }
        catch (Exception e) {
            progress.logMessage(FilterSettings.unscrambleText("") + xFile.getName());
        }
    }

    private static void writeIndex(final List<ExportEntry> entries,
            final IFolder folder) throws Exception {
        // The root carries the current version attribute, and entries are written in the sorted
        // order they arrive in.
        Document xDoc = XmlUtils.documentBuilderFactory.newDocumentBuilder().newDocument();
        Element xRoot = XmlUtils.createRootElement(xDoc, WorkspaceExporter.decryptString(""));
        xRoot
                .setAttribute("", Activator.getDefault().getCurrentVersion());
        for (ExportEntry xEntry : entries) {
            xEntry.writeXml(xRoot);
        }
        XmlUtils.writeDocument(xDoc, folder.getFile(FilterSettings.unscrambleText("")),
                new NullProgressMonitor());
    }

    /**
     * Uses the same scheme as `ExportSettings.decode` with different keys. For 4 characters,
     * positions 3 and 1 use `xorKey1` and positions 2 and 0 use `coefficient1`.
     */
    public static String decode(final String xRefExport) {
        // characters are XORed with two alternating keys, starting from the end
        final int coefficient1 = 1 << 3 ^ (3 ^ 5);
        final int xorKey1 = 4 << 3 ^ 3;
        int length = xRefExport.length();
        char[] buffer = new char[length];
        int position = length - 1;
        while (position >= 0) {
            buffer[position] = (char) (xRefExport.charAt(position) ^ xorKey1);
            if (--position < 0) break;
            buffer[position] = (char) (xRefExport.charAt(position) ^ coefficient1);
            --position;
        }
        return new String(buffer);
    }

    /**
     * Only static members, so no instances are made.
     */
    private FilterExporter() {
    }

    private static void writeFilterDescriptors(final IFolder folder)
            throws Exception {
        final Document xDoc = XmlUtils.documentBuilderFactory.newDocumentBuilder().newDocument();
        final Element xRoot = XmlUtils.createRootElement(xDoc, FilterSettings.unscrambleText(""));
        xRoot
                .setAttribute("", Activator.getDefault()
                        .getCurrentVersion());
        // Asks the registry only for filters accepted by `EXPORTABLE`.
        final List<IModelElementFilter> xFilters = com.renretro.filters.api.Activator
                .getDefault().getDisplayStyleRegistry()
                .getModelElementFilters(IModelElementFilterFilter.EXPORTABLE);
        for (IModelElementFilter xFilter : xFilters) {
            // Starts with a default element name. A type filter replaces it, and a method filter
            // replaces it again, so a filter that is both gets the method name.
            String xName = WorkspaceExporter.decryptString("");
            if (xFilter instanceof IModelTypeFilter) {
                xName = FilterSettings.unscrambleText("");
            }
            if (xFilter instanceof IModelMethodFilter) {
                xName = WorkspaceExporter.decryptString("");
            }
            final Element xFilterEl = XmlUtils.appendElement(xRoot, xName);
            xFilterEl.setAttribute(FilterSettings.unscrambleText(""), xFilter.getSignature());
            xFilterEl.setAttribute(WorkspaceExporter.decryptString(""), xFilter
                    .getDescription());
            if (xFilter instanceof IModelTypeFilter) {
                final IModelTypeFilter xTypeFilter = (IModelTypeFilter) xFilter;
                final String xStereotype = xTypeFilter.getStereotype();
                // The stereotype attribute is written only when it is non-null and not blank after
                // trimming.
                if (xStereotype != null && !xStereotype.trim().isEmpty()) {
                    xFilterEl.setAttribute(FilterSettings.unscrambleText(""), xStereotype);
                }
            }
        }
        XmlUtils.writeDocument(xDoc, folder.getFile(WorkspaceExporter.decryptString("")),
                new NullProgressMonitor());
    }
}
