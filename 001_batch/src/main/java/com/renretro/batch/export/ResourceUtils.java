package com.renretro.batch.export;

import com.renretro.core.util.PluginFiles;
import com.renretro.core.util.XmlUtils;
import com.renretro.model.common.util.Log;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;

public class ResourceUtils {

    /**
     * @param string
     * @return the decrypted string
     */
    public static String xorString(String string) {
        char arry[] = new char[string.length()];
        char X_KEY = (char) ((3 ^ 5) << 3 ^ (3 ^ 5));
        char Y_KEY = (char) ((2 ^ 5) << 3 ^ (3 ^ 5));
        for (int i = arry.length - 1; i >= 0; i--) {
            arry[i] = (char) (string.charAt(i) ^ X_KEY);
            i--;
            if (i < 0)
                break;
            arry[i] = (char) (string.charAt(i) ^ Y_KEY);
        }
        return new String(arry);
    }

    /**
     * Reads the content of the given file as a string
     * 
     * @param fileEntry
     * @throws Exception
     * @return the read string
     */
    public static String readFileText(java.io.File fileEntry) throws Exception {
        FileInputStream fis = new FileInputStream(fileEntry);
        try {
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);

            return new String(buffer);
        } finally {
            fis.close();
        }
    }

    /**
     * Copies the given source file to the given IFile.
     */
    public static void copyFileToResource(IFile target, String sourceFilePath) {
        try {
            File templateFile = resolvePluginFile(sourceFilePath);
            FileInputStream fis = new FileInputStream(templateFile);
            try {
                if (!target.exists())
                    target.create(fis, true, null);
                else
                    target.setContents(fis, true, false, null);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            Log.error(e, WorkspaceExporter.decryptString(""), 159); //$NON-NLS-1$
        }
    }

    /**
     * Writes the Settings content to the target file
     * 
     * @param target
     * @param settings
     * @throws Exception
     */
    public static void writeDocumentToResource(IFile target, ExportSettings settings) throws Exception {
        Document doc = XmlUtils.documentBuilderFactory.newDocumentBuilder().newDocument();
        settings.writeTo(XmlUtils.createRootElement(doc, ExportSettings.decode("")));
        if (!target.getParent().exists())
            ((IFolder) target.getParent()).create(true, true, new NullProgressMonitor());
        XmlUtils.writeDocument(doc, target, new NullProgressMonitor());
        target.getParent().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
    }

    /**
     * Resolves the plugin file with the given relative path
     * 
     * @param relativePath
     * @return the resolved file
     */
    public static File resolvePluginFile(String relativePath) {
        return PluginFiles.getFile("", //$NON-NLS-1$
            new Path(WorkspaceExporter.decryptString("") + relativePath)); //$NON-NLS-1$
    }

    private ResourceUtils() {}

}
