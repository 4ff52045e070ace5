/*
 * A wizard page with two export option checkboxes, both unchecked at first, which the wizard reads
 * when it finishes. Both getters read the buttons directly and need createControl to have run.
 */
package com.renretro.batch.wizard;

import com.renretro.batch.export.FilterExporter;
import com.renretro.batch.export.ResourceUtils;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class OptionsPage extends WizardPage {

	private Button exportImageButton;
	private Button exportCopyButton;

	protected OptionsPage() {
		super(ResourceUtils.xorString(""));
		setMessage(FilterExporter.decode(""));
		setTitle(ResourceUtils.xorString(""));
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);

		// In a two-column grid each empty label fills the first cell, so each checkbox sits
		// indented in the second column.
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		
		new Label(container, SWT.NONE);

		exportImageButton = new Button(container, SWT.CHECK);
		exportImageButton.setText(FilterExporter.decode(""));

		new Label(container, SWT.NONE);

		exportCopyButton = new Button(container, SWT.CHECK);
		exportCopyButton.setText(ResourceUtils.xorString(""));
	}

	public boolean isExportImageSelected() {
		return exportImageButton.getSelection();
	}

	public boolean isExportCopySelected() {
		return exportCopyButton.getSelection();
	}
}
