/*
 * Base for the batch jobs that turn workspace Java types into diagram jobs, plus the factory that
 * picks a subclass. create compares the filter's display name against fixed names and returns the
 * matching subclass. Each subclass's createTasks then calls findTypes, which scans the open Java
 * projects named in projectNames, converts every nested IType to an IModelType and keeps those the
 * filter accepts. The fields set once in the constructor are read directly by subclasses when they
 * build jobs.
 */
package com.renretro.batch.messages;

import com.renretro.batch.diagram.AbstractDiagramJob;
import com.renretro.batch.export.FilterExporter;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.model.api.util.TypeUtil;
import com.renretro.model.api.util.WorkspaceUtil;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public abstract class ModelBatchJob {
    final IFolder folder;
    final FilterSettings filter;
    final Collection<String> projectNames;

    /**
     * Text shown in the progress log line written by findTypes; subclasses pass it in through the
     * constructor.
     */
    private final String label;
    final boolean filterByProject;
    final boolean exportImage;

    final boolean exportCopy;

    protected ModelBatchJob(final IFolder folder, final FilterSettings filter,
            final String name, final Collection<String> projectNames, final boolean filterByProject,
            final boolean exportImage, final boolean exportCopy) {
        this.folder = folder;
        this.label = name;
        this.filter = filter;
        this.projectNames = projectNames;
        this.filterByProject = filterByProject;
        this.exportImage = exportImage;
        this.exportCopy = exportCopy;
    }

    public static ModelBatchJob create(final IFolder folder,
            final FilterSettings filter, final Collection<String> projectNames,
            final boolean filterByProject, final boolean exportImage, final boolean exportCopy) {

        // Checks run in this order and the first equal name wins; a null displayName throws
        // NullPointerException here.
        if (filter.displayName.equals(FilterExporter
                .decode(""))) { return new PackageBatchJob(folder, filter, projectNames,
                filterByProject, exportImage, exportCopy); }

        if (filter.displayName.equals(decrypt(""))) { return new TypeBatchJob(folder, filter, projectNames,
                filterByProject, exportImage, exportCopy); }

        if (filter.displayName.equals(FilterExporter
                .decode(""))) { return new ClassBatchJob(folder, filter, projectNames, filterByProject,
                exportImage, exportCopy); }

        if (filter.displayName.equals(decrypt(""))) { return new MethodBatchJob(folder, filter, projectNames,
                filterByProject, exportImage, exportCopy); }

        if (filter.displayName.equals(FilterExporter
                .decode(""))) { return new FieldBatchJob(folder, filter,
                projectNames, filterByProject, exportImage, exportCopy); }

        // No subclass matched: the error is logged and null is returned, so callers must handle a
        // null job.
        Log.error(decrypt(""),
                1);
        return null;
    }

    public abstract List<AbstractDiagramJob> createTasks(final ProgressReporter progress);

    // Walks the string from the end, alternating between two XOR keys.
    public static String decrypt(final String input) {
        final char key1 = (char) (((3 ^ 5) << 3) ^ 4);
        final char key2 = (char) (((2 << 3) ^ 4));
        final char key3 = (char) (((2 ^ 5) << 3) ^ 5);
        final int n = input.length();
        final char[] output = new char[n];
        // The output keeps the input length. For a string of length 3, indexes 2 and 0 are XORed
        // with key3 and index 1 with key2. For length 2, index 1 uses key3 and index 0 uses key2,
        // so the last character always takes key3.
        for (int i = (n - 1); (i >= 0); --i) {
            output[i] = (char) ((input.charAt(i--)) ^ key3);
            // Stops an odd-length string once index 0 was handled, before index -1 could be read.
            if ((i < 0)) break;

            output[i] = (char) ((input.charAt(i)) ^ key2);
        }

        String s = new String(output);
        return s;
    }

    Set<IModelType> findTypes(final ProgressReporter progress) {
        // A HashSet, so a type reached twice counts once, and later loops see the types in no
        // defined order.
        final Set<IModelType> types = new HashSet<IModelType>();
        progress.logLine(decrypt("") + this.label
                + FilterExporter.decode(""));
        for (final IJavaProject project : WorkspaceUtil.getJavaProjects()) {
            // Only projects whose element name is in projectNames are scanned; an empty collection
            // yields no types.
            if (!this.projectNames.contains(project.getElementName()))
                continue;

            collectTypes(project, types, progress);
        }

        return types;
    }

    private void collectTypes(final IJavaElement element,
            final Set<IModelType> types, final ProgressReporter progress) {
        // Elements without children end the recursion.
        if (!(element instanceof IParent)) return;

        // Skips elements of closed projects rather than reading their children.
        if (!element.getJavaProject().getProject().isOpen()) return;

        try {
            IParent parent = (IParent) element;
            for (final IJavaElement child : parent.getChildren()) {
                if (child instanceof IType) {
                    IModelType type = TypeUtil.toModelType((IType) child);

                    if (!this.filter.matches(type)) continue;

                    types.add(type);
                    // One progress step per accepted type, taken even when the set already held
                    // that type.
                    progress.advance();
                }

                // Recurses into every child, types included, so nested types and types under
                // rejected ones are still reached.
                collectTypes(child, types, progress);
            }

        } catch (final JavaModelException e) {
            // A missing underlying file only warns. This element's subtree is dropped while types
            // already added stay, and the caller's loop moves on to the next sibling.
            if (e.getCause() instanceof FileNotFoundException) {
                Log.warning(decrypt("")
                        + element.getElementName());
                return;
            }

            Log.error(e,
                    FilterExporter.decode("") + element.getElementName(),
                    0xAF);
            return;
        } catch (final Throwable e) {
            Log.error(e, decrypt("") + element.getElementName(), 120);
            return;
        }
    }
}
