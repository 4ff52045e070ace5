package com.renretro.batch;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The workspace the tests share: an open Java project "Shapes" (a class hierarchy, fields of
 * project types, calls between classes, two packages) and a closed Java project "Closed".
 */
public class TestWorkspace {

	public static final String PROJECT = "Shapes";

	private static final String[][] SOURCES = {
		{"shapes/Named.java", "package shapes; public interface Named { String name(); }"},
		{"shapes/Shape.java", "package shapes; import shapes.util.Point; public abstract class Shape {"
			+ " protected Point origin; public abstract double area(); }"},
		{"shapes/Circle.java", "package shapes; import shapes.util.MathUtil; public class Circle extends Shape {"
			+ " private double r; public double area() { return MathUtil.square(r) * 3; } }"},
		{"shapes/Square.java", "package shapes; import shapes.util.MathUtil; public class Square extends Shape implements Named {"
			+ " double side; public double area() { return MathUtil.square(side); } public String name() { return \"sq\"; } }"},
		{"shapes/Drawing.java", "package shapes; import java.util.List; public class Drawing {"
			+ " private List<Shape> shapes; private Circle[] circles; private int count;"
			+ " public double total() { double t = 0; for (Shape s : shapes) t += s.area(); return t; } }"},
		{"shapes/util/Point.java", "package shapes.util; public class Point { int x; int y; }"},
		{"shapes/util/MathUtil.java", "package shapes.util; public class MathUtil {"
			+ " public static double square(double v) { return v * v; } }"},
	};

	private static IJavaProject project;

	/** The Shapes project, created and indexed on first use. */
	public static synchronized IJavaProject project() throws Exception {
		if (project != null)
			return project;
		project = create(PROJECT, SOURCES);
		IJavaProject closed = create("Closed", new String[][] {{"other/Other.java", "package other; public class Other {}"}});
		closed.getProject().close(null);
		new SearchEngine().searchAllTypeNames(null, 0, null, 0, IJavaSearchConstants.TYPE,
			SearchEngine.createWorkspaceScope(), new TypeNameRequestor() {
			}, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
		return project;
	}

	private static IJavaProject create(String name, String[][] sources) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (p.exists())
			p.delete(true, true, null);
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		description.setNatureIds(new String[] {JavaCore.NATURE_ID});
		p.setDescription(description, null);
		IJavaProject jp = JavaCore.create(p);
		jp.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(p.getFullPath().append("src")),
			JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"))}, null);
		for (String[] source : sources)
			write(p.getFile("src/" + source[0]), source[1]);
		return jp;
	}

	public static IType type(String name) throws Exception {
		return project().findType(name);
	}

	/** Writes the file, creating its folders. */
	public static IFile write(IFile file, String content) throws Exception {
		mkdirs(file.getParent());
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(content.getBytes()), true, null);
		return file;
	}

	public static void mkdirs(org.eclipse.core.resources.IContainer c) throws Exception {
		if (c instanceof IFolder && !c.exists()) {
			mkdirs(c.getParent());
			((IFolder) c).create(true, true, null);
		}
	}

	/** A new empty folder of the Shapes project. */
	public static IFolder folder(String name) throws Exception {
		IFolder f = project().getProject().getFolder(name);
		if (f.exists())
			f.delete(true, null);
		mkdirs(f);
		return f;
	}

	public static List<String> names(IFolder folder) throws Exception {
		folder.refreshLocal(IResource.DEPTH_ONE, null);
		List<String> names = new ArrayList<String>();
		for (IResource r : folder.members())
			names.add(r.getName());
		return names;
	}

	/** Records what an export reports. */
	public static class Recorder implements com.renretro.batch.export.ProgressReporter {
		public final List<String> entries = new ArrayList<String>();
		public final List<String> errors = new ArrayList<String>();

		public void reportFile(IFile inputFile) {
		}

		public synchronized void logEntry(String string, IFile inputFile, boolean written) {
			entries.add(written + ":" + string);
		}

		public void logMessage(String string) {
		}

		public void addWork(int work) {
		}

		public synchronized void logError(String message, Exception e) {
			errors.add(message + e);
		}

		public void advance() {
		}

		public boolean isCancelled() {
			return false;
		}

		public void logLine(String string) {
		}

		public void close() {
		}

		public void setTaskName(String string) {
		}
	}

	/** A private field of an object, for the state a test checks. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			}
			catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Collects the plug-in's log entries while a test runs. */
	public static class LogCollector implements ILogListener {
		public final List<IStatus> entries = new ArrayList<IStatus>();

		public LogCollector() {
			Platform.addLogListener(this);
		}

		@Override
		public synchronized void logging(IStatus status, String plugin) {
			entries.add(status);
		}

		public synchronized IStatus find(int code) {
			for (IStatus s : entries)
				if (s.getCode() == code)
					return s;
			return null;
		}

		public void close() {
			Platform.removeLogListener(this);
		}
	}

	/** Runs the event loop until the condition holds or ten seconds passed. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch())
				sleep(20);
		}
		return condition.getAsBoolean();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Presses Escape every 300 ms while started, to close the native message boxes the code
	 * opens; {@link #fired} tells whether one was open (the timer only fires inside a nested
	 * event loop while the test itself runs in the UI thread).
	 */
	public static class Escaper implements Runnable {
		public boolean fired;

		public Escaper() {
			Display.getCurrent().timerExec(300, this);
		}

		@Override
		public void run() {
			fired = true;
			org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
			e.type = org.eclipse.swt.SWT.KeyDown;
			e.keyCode = org.eclipse.swt.SWT.ESC;
			e.character = org.eclipse.swt.SWT.ESC;
			Display.getCurrent().post(e);
			e.type = org.eclipse.swt.SWT.KeyUp;
			Display.getCurrent().post(e);
			Display.getCurrent().timerExec(300, this);
		}

		public boolean stop() {
			Display.getCurrent().timerExec(-1, this);
			return fired;
		}
	}

	/**
	 * Runs the action on the next modal shell that opens (a dialog the code under test opens),
	 * then closes that shell. The event loop would swallow what the action throws and leave the
	 * dialog open, so it is printed here: the action records what it saw and the test asserts after.
	 */
	public static void onNextDialog(final java.util.function.Consumer<Shell> action) {
		final Display display = Display.getCurrent();
		final Shell before = display.getActiveShell();
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				Shell s = display.getActiveShell();
				if (s == null || s == before)
					display.timerExec(200, this);
				else {
					try {
						action.accept(s);
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
					if (!s.isDisposed())
						s.close();
				}
			}
		});
	}
}
