/*
 * Lets the user pick a workspace folder or project as an export destination and turns that choice
 * into a target file handle. The constructor derives a starting container from the wizard's
 * selection, and createControl shows its full path in a read-only field next to a Browse button.
 * browseContainer opens a container dialog whose validator rejects unusable choices, then writes
 * the chosen path back into the field. Page completion depends only on the field being non-empty,
 * and getTargetFile resolves the field's text to a container before naming the file inside it.
 */
package com.renretro.batch.wizard;

import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.batch.messages.ModelBatchJob;
import com.renretro.model.api.util.SelectionUtil;
import com.renretro.model.common.util.Log;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionValidator;

public class ContainerSelectionPage extends WizardPage {
    /**
     * Holds the workspace full path of the chosen destination and is the page's only record of it;
     * hasPath, getSelectedContainer and browseContainer all read it, and it is created in
     * createControl, so they need createControl to have run first.
     */
    protected Text pathText;

    /**
     * Starting container taken from the selection in the constructor; createControl only pre-fills
     * the path when it is non-null.
     */
    private final IContainer container;

    @Override
    public boolean isPageComplete() {
        return hasPath();
    }

    private IContainer getSelectedContainer() {
        // findMember gives null for a path with no resource, and a plain file is not an
        // IContainer, so both cases fall through to the warning and a null result.
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(pathText.getText()));
        if (resource instanceof IContainer) {
            return (IContainer) resource;
        }
        Log.warning(FilterSettings.unscrambleText(""));
        return null;
    }

    protected void browseContainer() {
        String containerDir = this.pathText.getText();
        IResource initial = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(containerDir));
        // The dialog opens at the field's container, or at the workspace root when the field is
        // blank or names something that is not a container.
        IContainer initialContainer = ResourcesPlugin.getWorkspace().getRoot();
        if (initial instanceof IContainer) {
            initialContainer = (IContainer) initial;
        }
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(
            getShell(),
            initialContainer,
            false,
            FilterSettings.unscrambleText(""));
        dialog.setValidator(new ISelectionValidator()
        {
            @Override
            public String isValid(Object selection)
            {
                // A null return accepts the selection and any string is shown as the dialog's
                // error; the checks run in order: not an IPath, no resource at that path (the path
                // is appended to the message), then a closed project.
                if (!(selection instanceof IPath))
                    return ModelBatchJob.decrypt("");

                IPath path = (IPath) selection;
                IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(path);

                if (res == null)
                    return WorkspaceExporter.decryptString("") + path.toString();
                if (res.exists() && res instanceof IProject)
                {
                    IProject project = (IProject) res;
                    if (! project.isOpen())
                        return ModelBatchJob.decrypt("");
                }

                return null;
            }
        });
        int status = dialog.open();
        // Cancel leaves the field and its previous path unchanged.
        if (status != Window.OK) {
            return;
        }
        Object[] results = dialog.getResult();
        // Anything other than exactly one result is logged as an error and ignored.
        if (results.length != 1) {
            Log.error(FilterSettings.unscrambleText(""), 6);
            return;
        }
        String selectedDir = ((Path) results[0]).toString();
        pathText.setText(selectedDir);
    }

    IFile getTargetFile() {
        // Returns null when the field does not resolve to an existing container; getFile only
        // builds a handle, so the file itself need not exist yet.
        IContainer destinationFolder = getSelectedContainer();
        if (destinationFolder == null) {
            return null;
        }
        return destinationFolder.getFile(new Path(FilterSettings.unscrambleText("")));
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(1, false));

        // Label without text, placed above the target group.
        new Label(container, SWT.NONE);

        Group targetGroup = new Group(container, SWT.NONE);
        targetGroup.setText(FilterSettings.unscrambleText(""));
        targetGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        targetGroup.setLayout(new GridLayout(1, false));

        this.pathText = new Text(targetGroup, SWT.BORDER);
        this.pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Not editable, so the path changes only through browseContainer.
        this.pathText.setEditable(false);
        if (this.container != null) {
            this.pathText.setText(this.container.getFullPath().toString());
        }

        Button targetBrowseButton = new Button(targetGroup, SWT.NONE);
        targetBrowseButton.setText(FilterSettings.unscrambleText(""));

        targetBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                browseContainer();
                // No modify listener is attached to the field, so completion is recomputed here
                // after the dialog; the error is only cleared here, never set.
                setPageComplete(hasPath());
                if (hasPath()) {
                        setErrorMessage(null);
                }
            }
        });
        // With no starting container the field is blank, so the page opens showing an error until
        // a folder is chosen.
        if (this.pathText.getText().isEmpty()) {
            setErrorMessage(FilterSettings.unscrambleText(""));
        }
    }

    public ContainerSelectionPage(
    	IStructuredSelection selection) {

        super(FilterSettings.unscrambleText(""));
        setTitle(FilterSettings.unscrambleText(""));
        setDescription(FilterSettings.unscrambleText(""));
        // The starting container is fixed here, before any controls exist, and is read later by
        // createControl.
        this.container = SelectionUtil.toContainer(SelectionUtil.selectedElement(selection));
    }

    private boolean hasPath() {
        // Only checks for non-empty text; it does not confirm that the path exists.
        return !pathText.getText().isEmpty();
    }
}
