/*
 * A dialog listing the signatures of the registry's filters that the filter-filter accepts, with a
 * text field of comma-separated switch values below. It preselects the row whose signature matches
 * the initial value. On OK, the selected row and the split text become a new filter-and-values
 * object. With no row selected, or after cancel, getValues stays null.
 */
package com.renretro.filters.api.ui;

import com.renretro.filters.api.Activator;
import com.renretro.filters.common.model.IModelElementFilter;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.filters.common.util.IModelElementFilterFilter;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user choose one of the registry's filters that the filter-filter accepts, with its
 * switch values separated by commas.
 */
public class FilterSelectionDialog extends Dialog {

	private final List<IModelElementFilter> filters;
	private final String title;
	private final ModelElementFilterAndSwitchValues initial;
	private org.eclipse.swt.widgets.List list;
	private Text switchText;
	private ModelElementFilterAndSwitchValues values;

	@SuppressWarnings("unchecked")
	public FilterSelectionDialog(Shell parent, IModelElementFilterFilter filterFilter, String title,
		ModelElementFilterAndSwitchValues initial) {
		super(parent);
		// The double cast retypes the registry's list. Rows of the SWT list share indexes with
		// this list, and okPressed relies on that to map the selection back to a filter.
		this.filters = (List<IModelElementFilter>) (List<?>) Activator.getDefault().getDisplayStyleRegistry()
			.getModelElementFilters(filterFilter);
		this.title = title;
		this.initial = initial;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		list = new org.eclipse.swt.widgets.List(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (IModelElementFilter f : filters) {
			list.add(f.getSignature());
			// Matching is by signature. In single-selection mode each select replaces the last, so
			// if several filters share the signature, the last one ends up selected.
			if (initial != null && f.getSignature().equals(initial.elementFilter.getSignature()))
				list.select(list.getItemCount() - 1);
		}
		switchText = new Text(area, SWT.BORDER);
		switchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (initial != null)
			switchText.setText(String.join(",", initial.switchValues)); //$NON-NLS-1$
		return area;
	}

	@Override
	protected void okPressed() {
		int index = list.getSelectionIndex();
		if (index >= 0) {
			values = new ModelElementFilterAndSwitchValues(filters.get(index));
			// Each comma-separated part sets the switch at its position, and blank parts are
			// skipped. For example, "a,,b" sets index 0 to a and index 2 to b, while index 1 stays
			// the empty padding. Trailing empty parts are dropped by split.
			String[] split = switchText.getText().split(","); //$NON-NLS-1$
			for (int i = 0; i < split.length; i++)
				if (!split[i].trim().isEmpty())
					values.setValue(i, split[i].trim());
		}
		super.okPressed();
	}

	/** The chosen filter and values, or null when the dialog was cancelled. */
	public ModelElementFilterAndSwitchValues getValues() {
		return values;
	}
}
