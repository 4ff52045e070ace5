/*
 * Lets the user pick workspace projects in a checkbox tree and choose whether to filter by
 * project. The tree lists every project of the workspace root as a flat list. Open projects start
 * checked; closed ones start unchecked and grayed. Select all, deselect all and single check
 * changes each update page completion, which requires at least one checked project.
 * canFlipToNextPage also refreshes whether the two buttons are enabled. The wizard reads
 * getCheckedProjects and isFilterByProject when it finishes.
 */
package com.renretro.batch.wizard;

import com.renretro.batch.export.ExportSettings;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ResourceUtils;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.model.api.util.ProjectImageResolver;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.util.DecorationIcons;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

public class ProjectSelectionPage extends WizardPage {

	private CheckboxTreeViewer projectTree;
	private Button filterByProjectButton;
	private Button selectAllButton;
	private Button deselectAllButton;

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);

		GridLayout glayout = new GridLayout(1, false);
		container.setLayout(glayout);
		projectTree = new CheckboxTreeViewer(container, SWT.MULTI | SWT.BORDER);

		// The provider ignores its argument. getElements and getChildren always return all root
		// projects, and getParent always returns the root. The root itself is never shown.
		// hasChildren is true only for a root with projects, so the projects appear as leaves.
		projectTree.setContentProvider(new ITreeContentProvider() {

			public void dispose() {
			}

			public boolean hasChildren(Object element) {
				if (!(element instanceof IWorkspaceRoot))
					return false;
				if (((IWorkspaceRoot)element).getProjects().length > 0)
					return true;
				return false;
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public Object[] getChildren(Object parentElement) {
				return ResourcesPlugin.getWorkspace().getRoot().getProjects();
			}

			public Object getParent(Object element) {
				return ResourcesPlugin.getWorkspace().getRoot();
			}

			public Object[] getElements(Object inputElement) {
				return getChildren(inputElement);
			}
		});
		Tree tree = projectTree.getTree();

		projectTree.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// Grayed marks closed projects; only open projects begin checked.
		for (IProject project : ResourcesPlugin.getWorkspace()
				.getRoot().getProjects()) {
			if (!project.isOpen()) {
				projectTree.setChecked(project, false);
				projectTree.setGrayed(project, true);
			}
			else
				projectTree.setChecked(project, true);
		}

		GridData treeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1);
		tree.setLayoutData(treeLayoutData);

		Composite buttonComposite = new Composite(container, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		GridLayout buttonLayout = new GridLayout(2, false);
		buttonComposite.setLayout(buttonLayout);

		selectAllButton = new Button(buttonComposite, SWT.NONE);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closed projects are unchecked again after checking everything, so select all
				// never leaves a closed project checked.
				projectTree.setAllChecked(true);
				for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
					if (!project.isOpen())
						projectTree.setChecked(project, false);
				ProjectSelectionPage.this.setPageComplete(true);
			}
		});
		selectAllButton.setBounds(0, 0, 94, 28);
		selectAllButton.setText(WorkspaceExporter.decryptString(""));

		deselectAllButton = new Button(buttonComposite, SWT.NONE);
		deselectAllButton.setText(ExportSettings.decode(""));

		filterByProjectButton = new Button(container, SWT.CHECK);
		filterByProjectButton.setText(WorkspaceExporter.decryptString(""));
		filterByProjectButton.setSelection(true);

		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing checked the page cannot be complete, which disables moving on.
				projectTree.setAllChecked(false);
				ProjectSelectionPage.this.setPageComplete(false);
			}
		});

		projectTree.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Non-project elements are logged and get no text or image.
				if (!(element instanceof IProject)) {
					Log.warning(ResourceUtils.xorString(""));
					return null;
				}
				IProject project = (IProject) element;
				return project.getName();
			}
			@Override
			public Image getImage(Object element) {
				if (!(element instanceof IProject)) {
					Log.warning(FilterSettings.unscrambleText(""));
					return null;
				}
				// Falls back to a generic project icon when the resolver finds none. Otherwise the
				// icon is passed through the workbench decorators.
				Image image = ProjectImageResolver.getProjectImage(element);
				if (image == null)
					return DecorationIcons.getInstance().projectImage;
				return PlatformUI.getWorkbench().getDecoratorManager().decorateImage(image, element);
			}
		});

		projectTree.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Completion is recomputed on every single check toggle from the current checked
				// set.
				ProjectSelectionPage.this.setPageComplete(getCheckedProjects().length > 0);
			}
		});

	}

	boolean isFilterByProject() {
		return filterByProjectButton.getSelection();
	}

	/**
	 * Also refreshes the two buttons whenever the wizard asks. Example: with three open projects
	 * all checked, select all is disabled and deselect all is enabled. With one closed project, at
	 * most two can be checked through the UI, so select all stays enabled.
	 */
	@Override
	public boolean canFlipToNextPage() {
		updateButtons();
		if (projectTree.getCheckedElements().length > 0)
			return true;
		return false;
	}

	/**
	 * The cast holds because the content provider supplies only projects. The result is an empty
	 * array when nothing is checked.
	 */
	IProject[] getCheckedProjects() {
		Object[] checked = projectTree.getCheckedElements();
		IProject[] out = new IProject[checked.length];
		for (int i = 0; i < checked.length; i++)
			out[i] = (IProject) checked[i];
		return out;
	}

	private void updateButtons() {
		if (projectTree.getCheckedElements().length == 0 ) {
			this.deselectAllButton.setEnabled(false);
		}
		else
			this.deselectAllButton.setEnabled(true);
		if (this.projectTree.getCheckedElements().length == ResourcesPlugin.getWorkspace().getRoot().getProjects().length) {
			selectAllButton.setEnabled(false);
		}
		else
			selectAllButton.setEnabled(true);
	}

	/**
	 * The page name and the title and description texts are set here; the controls are built later
	 * in createControl.
	 */
	public ProjectSelectionPage() {
		super(ExportSettings.decode(""));
		setTitle(WorkspaceExporter.decryptString(""));
		setDescription(ExportSettings.decode(""));
	}

}
