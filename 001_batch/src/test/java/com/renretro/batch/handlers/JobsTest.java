/*
 * These tests run the batch plug-in's entry points the way a user reaches them: the headless
 * application with an argument map, the two run actions on a selected settings file, the new-batch
 * action with its wizard, and the preference page. setUp writes a one-element settings file into
 * the test project and opens the Project Explorer, so each action has a part and a selection to
 * work on. A log collector lives from setUp to tearDown, and tests ask it for entry 111 to tell
 * whether the export was reached. TestWorkspace helpers answer the dialogs the actions open, so no
 * person is needed.
 */
package com.renretro.batch.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renretro.batch.Activator;
import com.renretro.batch.BatchPreferencePage;
import com.renretro.batch.TestWorkspace;
import com.renretro.batch.application.BatchGeneratorApplication;
import com.renretro.batch.export.ExportSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in's five jobs, each started where a user starts it.
 */
public class JobsTest {

	/**
	 * Rewritten with the content "<settings/>" before each test; the run actions get it as their
	 * selection and the headless application gets its full workspace path.
	 */
	private IFile batchFile;
	private IViewPart explorer;
	/**
	 * Opened in setUp and closed in tearDown; tests call find with a code and get null when no
	 * such entry was collected.
	 */
	private TestWorkspace.LogCollector log;

	@Before
	public void setUp() throws Exception {
		IProject project = TestWorkspace.project().getProject();
		batchFile = TestWorkspace.write(project.getFile("batch/settings"), "<settings/>");
		// The run actions are given this view as their active part.
		explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		log = new TestWorkspace.LogCollector();
	}

	@After
	public void tearDown() {
		log.close();
	}

	/**
	 * A minimal IApplicationContext: the only thing it really answers is the argument map, while
	 * the branding getters return null and applicationRunning and setResult do nothing, so a test
	 * controls nothing but the arguments.
	 */
	private static IApplicationContext context(final Map<String, Object> arguments) {
		return new IApplicationContext() {
			public Map getArguments() {
				return arguments;
			}

			public void applicationRunning() {
			}

			public String getBrandingApplication() {
				return null;
			}

			public String getBrandingName() {
				return null;
			}

			public String getBrandingDescription() {
				return null;
			}

			public String getBrandingId() {
				return null;
			}

			public String getBrandingProperty(String key) {
				return null;
			}

			public Bundle getBrandingBundle() {
				return null;
			}

			public void setResult(Object result, IApplication application) {
			}
		};
	}

	@Test
	public void headlessApplicationHandsTheBatchFileToTheExport() throws Exception {
		Map<String, Object> arguments = new HashMap<String, Object>();
		// The key and the first array entry both come from ExportSettings.decode, and the second
		// entry is the settings file's full workspace path, which is what the application is
		// expected to hand on.
		arguments.put(ExportSettings.decode(""), new String[] {ExportSettings.decode(""), batchFile.getFullPath().toString()});
		// start returns EXIT_OK even when the export stops early, so the logged entry is the only
		// sign of how far it got.
		assertEquals(IApplication.EXIT_OK, new BatchGeneratorApplication().start(context(arguments)));
		// the export reads the settings element by its hidden name, finds none and stops there
		assertNotNull(log.find(111));
	}

	@Test
	public void headlessApplicationStopsWithoutArgumentsOrFile() throws Exception {
		// No arguments at all, and then a path to a file that does not exist: both must return
		// EXIT_OK and neither may log 111.
		assertEquals(IApplication.EXIT_OK, new BatchGeneratorApplication().start(context(new HashMap<String, Object>())));
		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put(ExportSettings.decode(""), new String[] {ExportSettings.decode(""), "/Shapes/batch/missing"});
		assertEquals(IApplication.EXIT_OK, new BatchGeneratorApplication().start(context(arguments)));
		assertNull(log.find(111));
	}

	/**
	 * Calls the action in the workbench's order: active part, then a selection holding the
	 * settings file, then run. The Escaper is created before run so that it can answer the dialog
	 * run opens. The tests read its stop result as "a dialog was shown".
	 */
	private boolean runAction(AbstractBatchAction action) {
		IAction proxy = new Action() {
		};
		action.setActivePart(proxy, explorer);
		action.selectionChanged(proxy, new StructuredSelection(batchFile));
		TestWorkspace.Escaper escaper = new TestWorkspace.Escaper();
		action.run(proxy);
		return escaper.stop();
	}

	@Test
	public void runAndCleanShowsTheLicenceWarning() throws Exception {
		assertTrue(runAction(new RunAndCleanRenreTroBatch()));
		// the warning ends the action: the export, which would log 111 on this file, is not started
		assertNull(log.find(111));
	}

	@Test
	public void runAndPreserveShowsTheLicenceWarning() throws Exception {
		assertTrue(runAction(new RunAndPreserveRenreTroBatch()));
		// the warning ends the action: the export, which would log 111 on this file, is not started
		assertNull(log.find(111));
	}

	@Test
	public void runActionIgnoresAnUnstructuredSelection() {
		RunAndCleanRenreTroBatch action = new RunAndCleanRenreTroBatch();
		// A null selection is not structured; run must then complete without opening any dialog.
		action.selectionChanged(new Action() {
		}, null);
		TestWorkspace.Escaper escaper = new TestWorkspace.Escaper();
		action.run(new Action() {
		});
		assertFalse(escaper.stop());
	}

	@Test
	public void newBatchWizardShowsOnlyTheLicenceError() throws Exception {
		final IViewPart packages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
			.showView("org.eclipse.jdt.ui.PackageExplorer"); //$NON-NLS-1$
		final StructuredSelection project = new StructuredSelection(TestWorkspace.project());
		// selectReveal may not show up in the view's selection at once, so waitFor repeats it
		// until the selection provider reports exactly the Java project.
		assertTrue(TestWorkspace.waitFor(() -> {
			((org.eclipse.ui.part.ISetSelectionTarget) packages).selectReveal(project);
			return project.equals(packages.getSite().getSelectionProvider().getSelection());
		}));
		IAction proxy = new Action() {
		};
		NewBatchAction action = new NewBatchAction();
		action.setActivePart(proxy, packages);
		// The test expects setActivePart alone, with no selectionChanged call, to enable the proxy
		// from the part's current selection.
		assertTrue(proxy.isEnabled());
		final List<IWizardPage> pages = new ArrayList<IWizardPage>();
		final boolean[] canFinish = {true};
		final int[] pageCount = {0};
		// The callback gets the next dialog shell, and the WizardDialog is its data; the
		// one-element arrays carry values out because a lambda can capture only effectively final
		// locals.
		TestWorkspace.onNextDialog(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			pages.add(dialog.getCurrentPage());
			canFinish[0] = dialog.getCurrentPage().getWizard().canFinish();
			pageCount[0] = dialog.getCurrentPage().getWizard().getPageCount();
		});
		action.run(proxy);
		// One page was shown and the wizard holds only one page, the one with the error message,
		// so it cannot finish.
		assertEquals(1, pages.size());
		assertEquals(1, pageCount[0]);
		assertNotNull(((org.eclipse.jface.wizard.WizardPage) pages.get(0)).getErrorMessage());
		assertFalse(canFinish[0]);
	}

	@Test
	public void newBatchActionIsEnabledForOneContainerOrJavaElement() throws Exception {
		IAction proxy = new Action() {
		};
		NewBatchAction action = new NewBatchAction();
		// Four single selections that must enable the action: the plain project, the Java project,
		// a package and the first package fragment root.
		Object[] enabled = {TestWorkspace.project().getProject(), TestWorkspace.project(),
			TestWorkspace.project().findPackageFragment(new org.eclipse.core.runtime.Path("/Shapes/src/shapes")),
			TestWorkspace.project().getPackageFragmentRoots()[0]};
		for (Object o : enabled) {
			action.selectionChanged(proxy, new StructuredSelection(o));
			assertTrue(String.valueOf(o), proxy.isEnabled());
		}
		action.selectionChanged(proxy, new StructuredSelection(batchFile));
		assertFalse(proxy.isEnabled());
		// A plain file disables it, and so does a selection of all four enabling elements at once:
		// exactly one element is required.
		action.selectionChanged(proxy, new StructuredSelection(enabled));
		assertFalse(proxy.isEnabled());
	}

	@Test
	public void preferencePageKeepsValuesInTheirRanges() {
		// The dialog has no parent shell; with blocking off, open returns at once so the test can
		// drive the page, and finally closes it.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.renretro.batch.preferences", null, null); //$NON-NLS-1$
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			BatchPreferencePage page = (BatchPreferencePage) dialog.getSelectedPage();
			List<Text> fields = new ArrayList<Text>();
			collectTexts(page.getControl(), fields);
			assertEquals(3, fields.size());
			// Each row belongs to one field: below its minimum, the minimum, the maximum, and
			// above its maximum. For example the first field accepts 1 to 10, so "0" and "11" make
			// the page invalid, and the third accepts 10 to 1000.
			String[][] cases = {{"0", "1", "10", "11"}, {"0", "1", "100", "101"}, {"9", "10", "1000", "1001"}};
			for (int i = 0; i < 3; i++) {
				for (int k = 0; k < 4; k++) {
					type(fields.get(i), cases[i][k]);
					// Only k = 1 and k = 2, the two bounds, may leave the page valid; the case
					// text is the assertion message.
					assertEquals(cases[i][k], k == 1 || k == 2, page.isValid());
				}
				// Put the field back to its minimum so that, while the next field is tested, this
				// one is valid.
				type(fields.get(i), cases[i][1]);
			}
			// 7 lies inside the first field's 1 to 10, and performOk stores it under the executors
			// key, so the first text field is the executors setting.
			type(fields.get(0), "7");
			assertTrue(page.performOk());
			assertEquals(7, Activator.getDefault().getPreferenceStore().getInt(Activator.EXECUTORS_PREFERENCE_KEY));
		}
		finally {
			dialog.close();
		}
	}

	/** Sets the text as a key stroke would, so the field editor checks it. */
	private static void type(Text field, String value) {
		field.setText(value);
		field.notifyListeners(org.eclipse.swt.SWT.KeyUp, new org.eclipse.swt.widgets.Event());
	}

	/**
	 * Depth-first in getChildren order, so the list follows the page's layout and index 0 is its
	 * first text field.
	 */
	private static void collectTexts(Control c, List<Text> out) {
		if (c instanceof Text)
			out.add((Text) c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				collectTexts(child, out);
	}
}
