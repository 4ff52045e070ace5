package com.renretro.core.util;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;

/**
 * A wizard behind the licence check: while {@link #getErrorText()} gives a text, the wizard
 * shows only that text and cannot finish; otherwise it adds its own pages.
 */
public abstract class LicensedWizard extends Wizard implements INewWizard {

	/** The reason the wizard may not run, or null. */
	protected abstract String getErrorText();

	protected abstract void addPagesSpecific();

	@Override
	public void addPages() {
		final String error = getErrorText();
		if (error == null) {
			addPagesSpecific();
			return;
		}
		WizardPage page = new WizardPage("licence") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Label label = new Label(parent, SWT.WRAP);
				label.setText(error);
				setControl(label);
				setErrorMessage(error);
				setPageComplete(false);
			}
		};
		addPage(page);
	}
}
