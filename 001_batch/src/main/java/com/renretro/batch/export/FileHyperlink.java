/*
 * Console hyperlink for one file name. When activated, it resolves the name inside the owning
 * monitor's output folder. If no file is there, it shows an information box; otherwise it opens
 * the file in the workbench's default editor for that name, or in the system external editor.
 */
package com.renretro.batch.export;

import com.renretro.model.common.util.Log;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.part.FileEditorInput;

class FileHyperlink implements IHyperlink {
    private final String path;
    final ConsoleProgressMonitor owner;

    public void linkExited() {
    }

    public FileHyperlink(final ConsoleProgressMonitor m, final String name) {
        this.owner = m;
        this.path = name;
    }

    public void linkActivated() {
        // The linked text is treated as a path relative to the output folder.
        IFile f = owner.outputFolder.getFile(path);
        // A missing file gets a message box and no editor.
        if (!f.exists()) {
            Shell xShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getShell();
            MessageBox xBox = new MessageBox(xShell, SWT.ICON_INFORMATION);
            xBox
                    .setText(FilterExporter
                            .decode(""));
            xBox.setMessage(path + ExportSettings
                    .decode(""));
            xBox.open();
            return;
        }
        IWorkbenchPage xPage = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        // The editor is looked up by file name. When none is registered, the system external
        // editor ID is used instead.
        IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(path);
        try {
            xPage.openEditor(new FileEditorInput(f), desc != null ? desc.getId() : IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
        }
        catch (PartInitException e) {
            Log.error(e, FilterExporter
                    .decode(""), 215);
        }
    }

    public void linkEntered() {
    }
}
