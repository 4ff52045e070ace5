/*
 * A multi-page wizard that collects batch export settings: the projects, five diagram filter
 * pages, export options, an output file, and whether to open the result. performFinish gathers the
 * page values into an ExportSettings and adds one entry for each diagram page that is not
 * disabled, in a fixed order: package, hierarchy, field type, dependency, call graph. It writes
 * the settings to the chosen file. It then either starts the export in the active workbench part
 * or shows an information dialog with the file path.
 */
package com.renretro.batch.wizard;

import com.renretro.batch.diagram.PackageDiagramJob;
import com.renretro.batch.diagram.DependencyDiagramJob;
import com.renretro.batch.diagram.FieldTypeDiagramJob;
import com.renretro.batch.diagram.HierarchyDiagramJob;
import com.renretro.batch.diagram.CallGraphDiagramJob;
import com.renretro.batch.export.ExportSettings;
import com.renretro.batch.export.FilterExporter;
import com.renretro.batch.export.ResourceUtils;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.core.Activator;
import com.renretro.core.common.LicenseLevels;
import com.renretro.core.util.LicenseUtil;
import com.renretro.core.util.LicensedWizard;
import com.renretro.core.util.StatusReporter;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.model.common.util.Log;
import com.renretro.model.common.util.Unobfuscated;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

public class BatchWizard extends LicensedWizard implements Unobfuscated {

	private ProjectSelectionPage projectPage;
	private ElementFilterPage fieldTypePage;
	private ElementFilterPage dependencyPage;
	private ElementFilterPage hierarchyPage;
	private ElementFilterPage packagePage;
	private ElementFilterPage callGraphPage;
	private OptionsPage optionsPage;
	private ContainerSelectionPage outputPage;
	private OpenResultPage summaryPage;

	private IWorkbench workbench;
	private IStructuredSelection selection;

	/**
	 * Reader licenses are checked first, then license levels 14 and 15. Any other license gets a
	 * null error text.
	 */
	@Override
	protected String getErrorText() {
		String licenseId = Activator.getDefault().getLicense();
		if (LicenseUtil.isReader(licenseId))
			return WorkspaceExporter.decryptString("");
		else if (LicenseLevels.getLevel(licenseId) == 14)
			return FilterExporter.decode("");
		else if(LicenseLevels.getLevel(licenseId) == 15)
			return WorkspaceExporter.decryptString("");
		else
			return null;
	}

	@Override
	protected void addPagesSpecific() {
		this.projectPage = new ProjectSelectionPage();
		addPage(projectPage);

		// Three value sets are built from the display style registry's model type filters. The
		// classes set is the first value set for all five pages. The package page takes it twice,
		// the call graph page alone takes the objects set, and the rest take the calls set.
		ModelElementFilterAndSwitchValues classesExampleParams = 
				new ModelElementFilterAndSwitchValues(
						com.renretro.filters.api.Activator.getDefault().getDisplayStyleRegistry()
							.getModelTypeFilter(FilterExporter.decode("")));
		ModelElementFilterAndSwitchValues objectsExampleParams = 
				new ModelElementFilterAndSwitchValues(
						com.renretro.filters.api.Activator.getDefault().getDisplayStyleRegistry()
							.getModelTypeFilter(WorkspaceExporter.decryptString("")));
		ModelElementFilterAndSwitchValues callsExampleParams= 
				new ModelElementFilterAndSwitchValues(
						com.renretro.filters.api.Activator.getDefault().getDisplayStyleRegistry()
							.getModelTypeFilter(FilterExporter.decode("")));
		// Pages are shown in the order they are added here. The boolean argument is false only for
		// the package and field type pages.
		this.packagePage = new ElementFilterPage(WorkspaceExporter.decryptString(""), false,
				  						  PackageDiagramJob.getLabel(),
				  						  classesExampleParams, classesExampleParams);
		addPage(packagePage);

		this.hierarchyPage = new ElementFilterPage(FilterExporter.decode(""),
												   true, HierarchyDiagramJob.getLabel(),
												   classesExampleParams, callsExampleParams);
		// Only the hierarchy page has its two option texts overridden after construction.
		this.hierarchyPage.firstOptionText = "";
		this.hierarchyPage.secondOptionText = "";
		addPage(hierarchyPage);

		this.fieldTypePage = new ElementFilterPage(WorkspaceExporter.decryptString(""), false,
				                            		FieldTypeDiagramJob.getLabel(),
				                            		classesExampleParams, callsExampleParams);
		addPage(fieldTypePage);

		this.dependencyPage = new ElementFilterPage(FilterExporter.decode(""), true,
												  DependencyDiagramJob.getLabel(),
												  classesExampleParams, callsExampleParams);
		addPage(dependencyPage);

		this.callGraphPage = new ElementFilterPage(WorkspaceExporter.decryptString(""), true,
												  CallGraphDiagramJob.getLabel(),
												  classesExampleParams, objectsExampleParams);
		addPage(callGraphPage);

		this.optionsPage = new OptionsPage();
		addPage(optionsPage);

		// The output page receives the selection stored by init, so init must run before the pages
		// are added.
		this.outputPage = new ContainerSelectionPage(selection);
		addPage(outputPage);

		this.summaryPage = new OpenResultPage();
		addPage(summaryPage);
	}

	public BatchWizard() {
		setWindowTitle(FilterExporter.decode(""));
	}

	@Override
	public boolean performFinish() {
		// A null target means there is no output file to write. Returning false keeps the wizard
		// open.
		IFile file = outputPage.getTargetFile();
		if (file == null)
			return false;

		ExportSettings settings;
		try {
			// Any exception while building or writing the settings is logged and returns false. In
			// that case no export starts and the wizard stays open.
			settings = new ExportSettings(projectPage.isFilterByProject(),
	                       optionsPage.isExportImageSelected(),
	                       optionsPage.isExportCopySelected());

			if (!packagePage.isDisabled())
				settings.addEntry(packagePage.buildValues());
			if (!hierarchyPage.isDisabled())
				settings.addEntry(hierarchyPage.buildValues());
			if (!fieldTypePage.isDisabled())
				settings.addEntry(fieldTypePage.buildValues());
			if (!dependencyPage.isDisabled())
				settings.addEntry(dependencyPage.buildValues());
			if (!callGraphPage.isDisabled())
				settings.addEntry(callGraphPage.buildValues());

			// The checked projects are added after every diagram entry, and the whole document is
			// then written to the target file.
			settings.addProjects(projectPage.getCheckedProjects());
			ResourceUtils.writeDocumentToResource(file, settings);
		}
		catch (Exception exc) {
			Log.error(exc, WorkspaceExporter.decryptString(""), 117);
			return false;
		}

		// The export runs in the active part of the workbench stored by init. Otherwise a
		// temporary shell hosts a blocking message box and is disposed once the box closes.
		if (summaryPage.isOpenResult()) {
			WorkspaceExporter.startExport(file, workbench.getActiveWorkbenchWindow().getActivePage().getActivePart(), false);
		}
		else {
			Shell shell = new Shell(Display.getDefault());
			MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText(FilterExporter.decode(""));
			dialog.setMessage(WorkspaceExporter.decryptString("")
	                + file.getFullPath().toPortableString());
			dialog.open();
			shell.dispose();
		}
		// Reached on both branches, so the status is reported after every successful save.
		StatusReporter.report(FilterExporter.decode(""));
		
		return true;
	}

	@Override
	public void init(IWorkbench wb, IStructuredSelection selectedItems) {
		this.workbench = wb;
		this.selection = selectedItems;
	}

}
