/*
 * A final wizard page with a wrapping explanatory label and a checkbox that decides whether the
 * wizard starts the export after saving. isOpenResult reads the checkbox directly, so
 * createControl must have built the controls before it is called.
 */
package com.renretro.batch.wizard;

import com.renretro.batch.messages.ModelBatchJob;
import com.renretro.batch.export.ExportSettings;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class OpenResultPage extends WizardPage {

	private Button openResultButton;

	public OpenResultPage() {
		super(ExportSettings.decode(""));
		setTitle(ModelBatchJob.decrypt(""));
		setDescription(ExportSettings.decode(""));
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayout glayout = new GridLayout(1, false);
		container.setLayout(glayout);

		Label textLabel = new Label(container, SWT.WRAP);
		GridData textData = new GridData(SWT.FILL, 
										 SWT.FILL, 
				                         true, 
				                         true, 
				                         1, 1);
		// A width hint of 300 pixels bounds the preferred width, so the SWT.WRAP label wraps its
		// text instead of widening the page.
		textData.widthHint = 300;									 
		textLabel.setLayoutData(textData);
		textLabel.setText(
				ModelBatchJob.decrypt(""));

		this.openResultButton = new Button(container, SWT.CHECK);
		this.openResultButton.setText(ExportSettings.decode(""));
		// Starts checked, so by default the export runs as soon as the wizard finishes.
		this.openResultButton.setSelection(true);
	}
	
	public boolean isOpenResult() {
		return this.openResultButton.getSelection();
	}

}
