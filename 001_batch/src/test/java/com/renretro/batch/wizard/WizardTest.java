/*
 * These tests build BatchWizard and its pages on a private shell without opening a dialog, then
 * check page counts, page completeness, the output path taken from the selection, and finish. Next
 * they test ElementFilterPage on its own: the browse dialogs for the source and target filters,
 * the script editor's problem label, and disabling. Private widgets are reached by field name
 * through TestWorkspace.field, and click sends the Selection event a user's press would.
 */
package com.renretro.batch.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renretro.batch.TestWorkspace;
import com.renretro.filters.api.Activator;
import com.renretro.filters.api.ui.FilterScriptEditor;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The wizard's pages behind the licence check, and the filter pages' controls.
 */
public class WizardTest {

	/**
	 * A new parent for the page controls in each test; disposing it in tearDown also disposes the
	 * controls.
	 */
	private Shell shell;

	@Before
	public void setUp() {
		shell = new Shell(Display.getCurrent());
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/**
	 * The project exists before init, so the project page has something to list. Pages must be
	 * added before createPageControls, because only pages already added get controls. A null
	 * selection becomes StructuredSelection.EMPTY.
	 */
	private BatchWizard wizard(Object selected) throws Exception {
		TestWorkspace.project();
		BatchWizard wizard = new BatchWizard();
		wizard.init(PlatformUI.getWorkbench(), selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
		wizard.addPagesSpecific();
		wizard.createPageControls(shell);
		return wizard;
	}

	private static void click(Button button) {
		// A push button always ends up selected; a check or radio button flips, false to true and
		// true to false. The Selection event is then sent by hand, because setSelection alone does
		// not send it.
		button.setSelection(!button.getSelection() || (button.getStyle() & SWT.PUSH) != 0);
		button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/**
	 * Pre-order depth-first search that checks c itself first and returns the first match, or null
	 * when nothing in the tree matches.
	 */
	private static Control find(Control c, java.util.function.Predicate<Control> test) {
		if (test.test(c))
			return c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				Control found = find(child, test);
				if (found != null)
					return found;
			}
		return null;
	}

	private static ModelElementFilterAndSwitchValues values(String signature) {
		return new ModelElementFilterAndSwitchValues(Activator.getDefault().getDisplayStyleRegistry().getModelTypeFilter(signature));
	}

	@Test
	public void pagesBuildAndFinishStopsAtTheHiddenSettingsName() throws Exception {
		org.eclipse.core.resources.IFolder batch = TestWorkspace.project().getProject().getFolder("batch");
		TestWorkspace.mkdirs(batch);
		BatchWizard wizard = wizard(batch);
		// Nine pages: index 7 is the output container page and index 8 holds the open-result
		// button.
		assertEquals(9, wizard.getPageCount());
		ContainerSelectionPage output = (ContainerSelectionPage) wizard.getPages()[7];
		// The output path is the full path of the selected batch folder.
		assertEquals("/Shapes/batch", output.pathText.getText());
		click((Button) TestWorkspace.field(wizard.getPages()[8], "openResultButton"));
		TestWorkspace.LogCollector log = new TestWorkspace.LogCollector();
		try {
			// finish fails, and the logged entry 117 carries a DOMException.
			assertFalse(wizard.performFinish());
			assertTrue(log.find(117).getException() instanceof org.w3c.dom.DOMException);
		}
		finally {
			log.close();
		}
	}

	@Test
	public void pagesAreCompleteWithProjectsAndAnOutputFolder() throws Exception {
		BatchWizard wizard = wizard(null);
		ProjectSelectionPage projects = (ProjectSelectionPage) wizard.getPages()[0];
		assertTrue(projects.canFlipToNextPage());
		// With an empty selection, one project is still checked before any click, so the first
		// page can move on.
		assertEquals(1, projects.getCheckedProjects().length);
		click((Button) TestWorkspace.field(projects, "deselectAllButton"));
		assertFalse(projects.canFlipToNextPage());
		assertFalse(projects.isPageComplete());
		ContainerSelectionPage output = (ContainerSelectionPage) wizard.getPages()[7];
		// Nothing was selected, so the output page has no container, is incomplete and shows an
		// error.
		assertFalse(output.isPageComplete());
		assertNotNull(output.getErrorMessage());
	}

	private ElementFilterPage filterPage() {
		// Source filter AllTypes, target filter Classes, script "+ Classes".
		ElementFilterPage page = new ElementFilterPage("Types", true, "+ Classes", values("AllTypes"), values("Classes"));
		page.createControl(shell);
		return page;
	}

	@Test
	public void browseReplacesTheFilterAndCancelKeepsIt() throws Exception {
		ElementFilterPage page = filterPage();
		Text source = TestWorkspace.field(page, "sourceText");
		Text target = TestWorkspace.field(page, "targetText");
		assertEquals("AllTypes", source.getText());
		assertEquals("Classes", target.getText());
		final int[] listed = {0};
		// Counts the entries in the dialog's list, picks "Interfaces" and presses the button whose
		// data is OK_ID; JFace dialogs store each button's id as its data.
		TestWorkspace.onNextDialog(dialog -> {
			List list = (List) find(dialog, c -> c instanceof List);
			listed[0] = list.getItemCount();
			list.select(list.indexOf("Interfaces"));
			click((Button) find(dialog, c -> Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData())));
		});
		click((Button) TestWorkspace.field(page, "sourceBrowseButton"));
		// The list offered four filters, and the chosen one replaced the source text.
		assertEquals(4, listed[0]);
		assertEquals("Interfaces", source.getText());
		final Button[] cancel = {null};
		// The button is kept in the array so the test can check that a Cancel button was found and
		// pressed.
		TestWorkspace.onNextDialog(dialog -> click(cancel[0] = (Button) find(dialog, c -> Integer.valueOf(IDialogConstants.CANCEL_ID).equals(c.getData()))));
		click((Button) TestWorkspace.field(page, "targetBrowseButton"));
		assertNotNull(cancel[0]);
		assertEquals("Classes", target.getText());
		// buildValues reflects the changed source filter and the target filter that Cancel kept.
		assertEquals("Interfaces", page.buildValues().primaryFilter.elementFilter.getSignature());
		assertEquals("Classes", page.buildValues().secondaryFilter.elementFilter.getSignature());
	}

	@Test
	public void scriptEditsReachTheParserAndTheSettings() throws Exception {
		ElementFilterPage page = filterPage();
		FilterScriptEditor editor = TestWorkspace.field(page, "scriptEditor");
		assertEquals("+ Classes", editor.getViewer().getDocument().get());
		editor.getViewer().getDocument().set("+ Interfaces\nnot a filter");
		final Label problems = TestWorkspace.field(editor, "problems");
		// The label shows the line number, a colon and the rejected line; the first line parses.
		// waitFor polls because the label need not change at once.
		assertTrue(TestWorkspace.waitFor(() -> problems.getText().equals("2: not a filter")));
		assertEquals("+ Interfaces\nnot a filter", page.buildValues().description);
		assertTrue(page.buildValues().visible && page.buildValues().selected);
	}

	@Test
	public void disablingThePageGreysAllItsControls() throws Exception {
		ElementFilterPage page = filterPage();
		// After the click the page reports itself disabled; every listed control must be greyed,
		// and the script viewer must also refuse edits.
		click((Button) TestWorkspace.field(page, "disableButton"));
		assertTrue(page.isDisabled());
		for (String name : new String[] {"sourceText", "targetText", "sourceBrowseButton", "targetBrowseButton", "firstOptionButton",
			"secondOptionButton", "bothOptionsButton", "scriptEditor"})
			assertFalse(name, ((Control) TestWorkspace.field(page, name)).getEnabled());
		assertFalse(((FilterScriptEditor) TestWorkspace.field(page, "scriptEditor")).getViewer().isEditable());
	}
}
