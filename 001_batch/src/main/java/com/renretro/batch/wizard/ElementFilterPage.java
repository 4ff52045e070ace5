/*
 * Collects one named export filter: a source and a target element filter chosen through dialogs, a
 * filter script edited in place, optional radio buttons choosing which side the filter applies to,
 * and a checkbox that disables the whole filter. The constructor only stores the initial values,
 * script and name; createControl builds the groups and wires each Browse button to replace its
 * side's values when the dialog returns some. buildValues reads the widget state into a
 * FilterSettings and isDisabled reports the checkbox, so both need createControl to have run
 * first.
 */
package com.renretro.batch.wizard;

import com.renretro.batch.export.ExportSettings;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.messages.ModelBatchJob;
import com.renretro.figures.common.root.FilterScriptParser;
import com.renretro.filters.api.Activator;
import com.renretro.filters.api.ui.FilterScriptEditor;
import com.renretro.filters.api.ui.FilterSelectionDialog;
import com.renretro.filters.api.ui.IFilterScriptHost;
import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.filters.common.text.IParsingTrace;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ElementFilterPage extends WizardPage {

    /**
     * Current source and target filter values; each starts as the constructor argument and is
     * replaced whenever its dialog returns non-null values. createControl reads elementFilter from
     * both, so neither may be null when the page is shown.
     */
    private ModelElementFilterAndSwitchValues sourceValues;
    private ModelElementFilterAndSwitchValues targetValues;

    private final String name;

    private final boolean withOptions;
    /**
     * Labels for the first and second radio buttons; they are read when createControl runs, so
     * they must be set before the page's controls are built.
     */
    protected String secondOptionText = ""; //$NON-NLS-1$
    protected String firstOptionText = ""; //$NON-NLS-1$

    private Button disableButton;

    private Text sourceText;
    private Button sourceBrowseButton;
    private Text targetText;
    private Button targetBrowseButton;
    /**
     * The three radio buttons exist only when withOptions is true; otherwise they stay null, which
     * buildValues and updateEnabledState check for.
     */
    private Button firstOptionButton;
    private Button secondOptionButton;
    private Button bothOptionsButton;

    /**
     * Script given to the constructor; it is parsed once when controls are built and is what the
     * editor host reports from getFilterScript.
     */
    private final String filterScript;
    private FilterScriptEditor scriptEditor;

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(1, false));

        Group sourceGroup = new Group(container, SWT.NONE);
        sourceGroup.setLayout(new GridLayout(2, false));
        sourceGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sourceGroup.setText(ModelBatchJob.decrypt(""));

        sourceText = new Text(sourceGroup, SWT.BORDER | SWT.READ_ONLY);
        sourceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Initially shows the filter's signature, but after a dialog choice the field shows
        // values.toString() instead.
        sourceText.setText(sourceValues.elementFilter.getSignature());
        sourceText.setBounds(0, 0, 64, 19);

        sourceBrowseButton = new Button(sourceGroup, SWT.NONE);
        sourceBrowseButton.setText(ModelBatchJob.decrypt(""));
        sourceBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FilterSelectionDialog dialog = new FilterSelectionDialog(
                    getShell(),
                    IModelTypeFilter.ALL_TYPE_FILTERS,
                    ExportSettings.decode(""), //$NON-NLS-1$
                    sourceValues);
                // The return code of open is not used; a null from getValues is treated as a
                // cancel and leaves the old values and text in place.
                dialog.open();
                ModelElementFilterAndSwitchValues values = dialog.getValues();
                if (values == null) return;
                sourceText.setText(values.toString());
                sourceValues = values;
            }
        });

        Group targetGroup = new Group(container, SWT.NONE);
        targetGroup.setText(ModelBatchJob.decrypt(""));
        targetGroup.setLayout(new GridLayout(2, false));
        targetGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

        targetText = new Text(targetGroup, SWT.BORDER | SWT.READ_ONLY);
        targetText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        targetText.setText(targetValues.elementFilter.getSignature());

        targetBrowseButton = new Button(targetGroup, SWT.NONE);
        targetBrowseButton.setText(ModelBatchJob.decrypt(""));
        targetBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FilterSelectionDialog dialog = new FilterSelectionDialog(
                    getShell(),
                    IModelTypeFilter.ALL_TYPE_FILTERS,
                    FilterSettings.unscrambleText(""), //$NON-NLS-1$
                    targetValues);
                dialog.open();
                ModelElementFilterAndSwitchValues values = dialog.getValues();
                if (values == null) return;
                targetText.setText(values.toString());
                targetValues = values;
            }

        });

        Group scriptGroup = new Group(container, SWT.NONE);
        scriptGroup.setText(ModelBatchJob.decrypt(""));
        scriptGroup.setLayout(new GridLayout(2, false));
        scriptGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        FilterScriptParser parser = new FilterScriptParser(
                // use style registry from activator plugin:
                Activator.getDefault().getDisplayStyleRegistry());
        // The trace from parsing the initial script is discarded; later parses happen through the
        // host's setFilterScript.
        parser.parse(filterScript);

        // The host keeps the editor writable, asks for no refresh delay, uses the host object
        // itself as its id, ignores switch-value updates, and answers each script change by
        // parsing the new text with the same parser and returning its trace.
        scriptEditor = new FilterScriptEditor(scriptGroup, new IFilterScriptHost() {

            @Override
            public void switchValuesUpdated() {
            }

            @Override
            public boolean isReadOnly() {
                return false;
            }

            @Override
            public Object getId() {
                return this;
            }

            @Override
            public long getRefreshDelay() {
                return 0;
            }

            @Override
            public IParsingTrace setFilterScript(String newFilterScript) {
                return parser.parse(newFilterScript);
            }

            @Override
            public String getFilterScript() {
                return filterScript;
            }
        });
        scriptEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        scriptEditor.setEnabled(true);

        if (withOptions) {
            Group optionsGroup = new Group(container, SWT.NONE);
            optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
            optionsGroup.setText(ModelBatchJob.decrypt(""));
            optionsGroup.setLayout(new GridLayout(3, false));

            firstOptionButton = new Button(optionsGroup, SWT.RADIO);
            firstOptionButton.setText(firstOptionText);

            secondOptionButton = new Button(optionsGroup, SWT.RADIO);
            secondOptionButton.setText(secondOptionText);

            bothOptionsButton = new Button(optionsGroup, SWT.RADIO);
            bothOptionsButton.setText(ModelBatchJob.decrypt(""));
            // The third radio starts selected, so by default buildValues marks the filter for both
            // source and target.
            bothOptionsButton.setSelection(true);
        }

        disableButton = new Button(container, SWT.CHECK);
        // The checkbox label ends with the page's name, and each toggle re-runs
        // updateEnabledState.
        disableButton.setText(ModelBatchJob.decrypt("") + name);
        disableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateEnabledState();
            }
        });
    }

    FilterSettings buildValues() {
        // Both flags stay false when the page has no option buttons. Example: with options shown
        // and only the second radio selected, takeFilterSource is false and takeFilterTarget is
        // true; with the third radio selected, both are true.
        boolean takeFilterSource = false;
        boolean takeFilterTarget = false;
        if (firstOptionButton != null && bothOptionsButton != null) {
            takeFilterSource = firstOptionButton.getSelection() || bothOptionsButton.getSelection();
        }
        if (secondOptionButton != null && bothOptionsButton != null) {
            takeFilterTarget = secondOptionButton.getSelection() || bothOptionsButton.getSelection();
        }
        // The script is read from the editor's current document rather than from the filterScript
        // field, so it includes whatever the user typed.
        return new FilterSettings(name, sourceValues, targetValues, takeFilterSource, takeFilterTarget, scriptEditor.getViewer().getDocument().get());
    }

    private void updateEnabledState() {
        // Checked means the filter is off: every input widget, including whichever option buttons
        // exist, is disabled, and unchecking enables them again. The chosen values stay in place,
        // and buildValues does not read the checkbox, so callers must ask isDisabled separately.
        if (disableButton.getSelection()) {
            sourceText.setEnabled(false);
            targetText.setEnabled(false);

            sourceBrowseButton.setEnabled(false);
            targetBrowseButton.setEnabled(false);

            if (firstOptionButton != null) {
                firstOptionButton.setEnabled(false);
            }
            if (secondOptionButton != null) {
                secondOptionButton.setEnabled(false);
            }
            if (bothOptionsButton != null) {
                bothOptionsButton.setEnabled(false);
            }
            this.scriptEditor.setEnabled(false);
        }
        else {
            sourceText.setEnabled(true);
            targetText.setEnabled(true);

            sourceBrowseButton.setEnabled(true);
            targetBrowseButton.setEnabled(true);

            if (firstOptionButton != null) {
                firstOptionButton.setEnabled(true);
            }
            if (secondOptionButton != null) {
                secondOptionButton.setEnabled(true);
            }
            if (bothOptionsButton != null) {
                bothOptionsButton.setEnabled(true);
            }
            this.scriptEditor.setEnabled(true);
        }
        // Passes the current completion value back through setPageComplete so the wizard refreshes
        // its buttons after the toggle.
        this.setPageComplete(isPageComplete());
    }

    /**
     *
     * @param withOptions
     *            true will show radio buttons with both options
     */
    public ElementFilterPage(
            String name,
            boolean withOptions,
            String filterScript,
            ModelElementFilterAndSwitchValues sourceElementValues,
            ModelElementFilterAndSwitchValues targetElementValues) {
        // Only stores arguments and sets the title and description, both built around the name; no
        // widget exists until createControl.
        super(ModelBatchJob.decrypt(""));
        this.name = name;
        this.withOptions = withOptions;
        this.filterScript = filterScript;
        setTitle(ModelBatchJob.decrypt("") + name);
        setDescription(ModelBatchJob.decrypt("") + name+ModelBatchJob.decrypt(""));
        this.sourceValues = sourceElementValues;
        this.targetValues = targetElementValues;
    }

    public boolean isDisabled() {
        // Reads the checkbox directly, so it needs createControl to have built the button.
        return disableButton.getSelection();
    }
}
