/*
 * Equinox application that runs the batch tests inside a real workbench. start creates the display
 * and runs the workbench, and postStartup queues the JUnit run on the UI thread. Closing the
 * workbench after the run makes createAndRunWorkbench return, so start can then print each failure
 * and the totals and pick the exit code.
 */
package com.renretro.batch;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the workbench, runs every test class in its UI thread and prints
 * "N passed, N failed".
 */
public class TestApplication implements IApplication {

	/**
	 * JUnitCore runs exactly these classes. A test class not listed here is never run.
	 */
	static final Class<?>[] TESTS = {
		com.renretro.batch.handlers.JobsTest.class,
		com.renretro.batch.diagram.DiagramJobsTest.class,
		com.renretro.batch.export.ExportTest.class,
		com.renretro.batch.messages.ModelBatchJobTest.class,
		com.renretro.batch.wizard.WizardTest.class,
	};

	private Result result;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
			}

			@Override
			public void postStartup() {
				// asyncExec defers the run until the event loop turns. Tests that pump events or
				// wait for dialogs need that loop.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						result = JUnitCore.runClasses(TESTS);
						// Closing ends the event loop. start is blocked in createAndRunWorkbench
						// until then, and only afterwards reads result.
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
		for (Failure f : result.getFailures()) {
			System.out.println("FAILED " + f.getTestHeader()); //$NON-NLS-1$
			System.out.println(f.getTrace());
		}
		int failed = result.getFailureCount();
		// For example, 12 runs with 2 failures print "10 passed, 2 failed".
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
		// EXIT_OK is 0, so the process exits with 0 when all tests pass and 1 otherwise.
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop() {
	}
}
