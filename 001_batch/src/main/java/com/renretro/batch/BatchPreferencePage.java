package com.renretro.batch;

import com.renretro.batch.export.FilterExporter;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.model.common.util.Unobfuscated;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the batch generation settings.
 */
public class BatchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, Unobfuscated {
	
	/**
	 * The default constructor.
	 */
	public BatchPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
	}
	
	/**
	 * Initializes this preference page for the given workbench.
	 * 
	 * @param workbench
	 *            the workbench
	 */
	public void init(IWorkbench workbench) {
		// Initialize the preference store we wish to use
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	protected void createFieldEditors() {
		IntegerFieldEditor executors = new IntegerFieldEditor(Activator.EXECUTORS_PREFERENCE_KEY, FilterExporter.decode(""), getFieldEditorParent()); //$NON-NLS-1$
		executors.setValidRange(1, 10);
		addField(executors);
		IntegerFieldEditor pngArea = new IntegerFieldEditor(Activator.PNG_AREA_MAX_PREFERENCE_KEY, WorkspaceExporter.decryptString(""), getFieldEditorParent()); //$NON-NLS-1$
		pngArea.setValidRange(1, 100);
		addField(pngArea);
		IntegerFieldEditor assocs = new IntegerFieldEditor(Activator.MAX_ASSOCIATIONS_PREFERENCE_KEY, FilterExporter.decode(""), getFieldEditorParent()); //$NON-NLS-1$
		assocs.setValidRange(10, 1000);
		addField(assocs);
	}
}
