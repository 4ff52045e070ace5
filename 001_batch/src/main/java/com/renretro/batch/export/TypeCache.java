/*
 * Caches serialized model types as files in two workspace folders: a shallow folder and a deep
 * folder. Icons go through a FolderIconCache. The constructor fills one name set per folder from
 * the files already there. The add methods check and update those sets under the object's lock, so
 * a deep type is never added as shallow afterwards. removeRedundantShallowTypes deletes shallow
 * files whose identifier has since become deep. The cache also acts as the filter-result provider
 * handed to each SerializedType.
 */
package com.renretro.batch.export;

import com.renretro.batch.messages.ModelBatchJob;
import com.renretro.filters.api.Activator;
import com.renretro.filters.common.model.IModelElementFilter;
import com.renretro.filters.common.util.IModelElementFilterFilter;
import com.renretro.model.common.export.ExportedFilterResult;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.serialized.SerializedMember;
import com.renretro.model.common.serialized.SerializedType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * 
 * TypeCache<br>
 * 
 * A repository for SerializedType objects
 */
public class TypeCache implements SerializedMember.ITypeRegister, SerializedMember.IFilterResultProvider {

    /**
     * Identifiers, without the file extension, of types that have a file in shallowFolder. Read
     * and updated under this object's lock.
     */
    private final Set<String> shallowTypeNames;
    /**
     * The same for deepFolder. Any identifier here makes addShallowType skip the type.
     */
    private final Set<String> deepTypeNames;
    public final FolderIconCache iconCache;
    private final IFolder shallowFolder, deepFolder;  

    /**
     * Returns without writing when the file exists, so an existing type file is never replaced.
     * Otherwise the type is serialized into memory with Java serialization, and the bytes become
     * the new file's content.
     */
    private static void writeTypeFile(IModelType t, IFolder typesFolder) throws Exception {  
        IFile f = typesFolder.getFile(t.getModelMemberIdentifier() + FilterSettings.unscrambleText("")); //$NON-NLS-1$
        if (f.exists()) {
            return; 
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(); 
        ObjectOutputStream out = new ObjectOutputStream(output);
        out.writeObject(t);
        out.flush();
        out.close();
        f.create(new ByteArrayInputStream(output.toByteArray()), true, new NullProgressMonitor());
    }

    
    /**
     * Deletes each shallow file whose identifier is also deep, advancing the reporter once per
     * deletion attempt. A failed deletion is logged and the loop goes on. Names stay in
     * shallowTypeNames after deletion.
     */
    public void removeRedundantShallowTypes(ProgressReporter reporter) {
        for (String s : shallowTypeNames) {
            if (deepTypeNames.contains(s)) {
                try {
                    reporter.advance();
                    shallowFolder.getFile(s + ModelBatchJob.decrypt("")).delete(true, false, null); //$NON-NLS-1$
                } catch (CoreException e) {
                    reporter.logError(FilterSettings.unscrambleText(""), e); //$NON-NLS-1$
                }
            }
        }
    }
    
    public void addShallowType(IModelType type) {
        if (!type.isIDENavigable())
            return; 
        // Checked under the lock first, so that building the SerializedType below happens without
        // holding the lock.
        synchronized (this) {
            if (deepTypeNames.contains(type.getModelMemberIdentifier())) {
                return; 
            }
            if (shallowTypeNames.contains(type.getModelMemberIdentifier())) {
                return; 
            }
        }
        try {
            // Passes null as the second argument, where addDeepType passes this cache.
            SerializedType st = new SerializedType(type, null, iconCache, null, this);
            synchronized (this) {
                // Rechecked under the lock because another thread may have written the same
                // identifier while this one was building.
                if (shallowTypeNames.contains(type.getModelMemberIdentifier())) {
                    return; 
                }
                writeTypeFile(st, shallowFolder);
                shallowTypeNames.add(type.getModelMemberIdentifier());
            }
        } catch (Exception e) {
            // Failures are rethrown unchecked, while addDeepType logs them to the reporter
            // instead.
            throw new RuntimeException(e);
        }
    }

    
    /**
     * Constructor
     * @param shallowFolder 
     * @param deepFolder 
     * @param iconFolder
     * @throws Exception 
     */
    public TypeCache(IFolder shallowFolder, IFolder deepFolder, IFolder iconFolder) throws Exception {
        this.iconCache = new FolderIconCache(iconFolder);
        this.shallowFolder = shallowFolder;
        this.deepFolder = deepFolder;
        // the sets hold identifiers: the extension writeTypeFile appends is cut off
        final int extensionLength = FilterSettings.unscrambleText("").length();
        this.deepTypeNames = new HashSet<String>();
        // Each member's name minus extensionLength characters gives its identifier. A 12-character
        // name with extensionLength 4 keeps the first 8 characters.
        for (IResource r : deepFolder.members()) {
            this.deepTypeNames.add(r.getName().substring(0, r.getName().length() - extensionLength));
        }
        this.shallowTypeNames = new HashSet<String>();
        for (IResource r : shallowFolder.members()) {
            this.shallowTypeNames.add(r.getName().substring(0, r.getName().length() - extensionLength));
        }
    }

    public void addDeepType(IModelType type, ProgressReporter reporter) {
        if (!type.isIDENavigable())
            return; 
        synchronized (this) {
            if (deepTypeNames.contains(type.getModelMemberIdentifier())) {
                return; 
            }
        }
        try {
            SerializedType st = new SerializedType(type, this, iconCache, null, this);
            synchronized (this) {
                if (deepTypeNames.contains(type.getModelMemberIdentifier())) {
                    return; 
                }
                // The identifier is recorded before the write. If writeTypeFile throws, the name
                // stays in deepTypeNames and later calls skip this type. The error is logged, not
                // rethrown.
                deepTypeNames.add(type.getModelMemberIdentifier());
                writeTypeFile(st, deepFolder);
            }
        } catch (Exception e) {
            reporter.logError(ModelBatchJob.decrypt("") + type.getFullyQualifiedName(), e); //$NON-NLS-1$
        }
    }



    @Override
    public List<ExportedFilterResult> getExportedFilterResultsFor(IModelMember m) {
        // Asks every filter the registry lists as EXPORTABLE for its result on m and keeps the
        // non-null ones, in registry order. Returns an empty list when none apply.
        List<ExportedFilterResult> list = new ArrayList<ExportedFilterResult>();
        List<IModelElementFilter> filters = Activator.getDefault()  
            .getDisplayStyleRegistry().getModelElementFilters(IModelElementFilterFilter.EXPORTABLE);
        for (IModelElementFilter f : filters) {
            ExportedFilterResult res = f.getExportedFilterResult(m);
            if (null != res) {
                list.add(res);
            }
        }
        return list;
    }
}
