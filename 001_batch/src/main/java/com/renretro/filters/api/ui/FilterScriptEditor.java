/*
 * A composite with a text viewer seeded from the host's script and a wrapping label below it. Each
 * document change schedules a call after the host's refresh delay. That call hands the whole
 * current text to the host and shows the returned problems one per line. Every edit schedules its
 * own timer with a new runnable, so a burst of typing hands the script over once per edit, each
 * time with the text current when the timer fires.
 */
package com.renretro.filters.api.ui;

import com.renretro.filters.common.text.IParsingTrace;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Edits the filter script of a host: each edit goes to the host, and the lines it could not
 * read are shown below the text.
 */
public class FilterScriptEditor extends Composite {

	private final TextViewer viewer;
	private final Label problems;
	private final IFilterScriptHost host;

	public FilterScriptEditor(Composite parent, IFilterScriptHost host) {
		super(parent, SWT.NONE);
		this.host = host;
		setLayout(new GridLayout(1, false));
		viewer = new TextViewer(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// A null script from the host starts the viewer empty.
		viewer.setDocument(new Document(host.getFilterScript() == null ? "" : host.getFilterScript())); //$NON-NLS-1$
		viewer.setEditable(!host.isReadOnly());
		problems = new Label(this, SWT.WRAP);
		problems.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		viewer.getDocument().addDocumentListener(new org.eclipse.jface.text.IDocumentListener() {
			@Override
			public void documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent event) {
			}

			@Override
			public void documentChanged(org.eclipse.jface.text.DocumentEvent event) {
				// Display.getCurrent() is only non-null on the UI thread, so document changes must
				// happen there. The long delay is narrowed to int milliseconds.
				Display.getCurrent().timerExec((int) FilterScriptEditor.this.host.getRefreshDelay(), new Runnable() {
					@Override
					public void run() {
						scriptChanged();
					}
				});
			}
		});
	}

	private void scriptChanged() {
		// A timer can fire after the editor is disposed, and this check keeps it from touching
		// disposed widgets.
		if (problems.isDisposed())
			return;
		IParsingTrace trace = host.setFilterScript(viewer.getDocument().get());
		// A null trace clears the label. Layout is redone because the label's height follows its
		// line count.
		problems.setText(trace == null ? "" : String.join("\n", trace.getProblems())); //$NON-NLS-1$ //$NON-NLS-2$
		layout();
	}

	public TextViewer getViewer() {
		return viewer;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		viewer.getControl().setEnabled(enabled);
		// Disabling also makes the text read-only, and re-enabling restores editing only when the
		// host is not read-only.
		viewer.setEditable(enabled && !host.isReadOnly());
		problems.setEnabled(enabled);
	}
}
