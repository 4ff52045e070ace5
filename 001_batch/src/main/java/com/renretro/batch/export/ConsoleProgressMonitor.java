/*
 * Sends export progress to an Eclipse message console and to an `IProgressMonitor`. The
 * constructor starts the monitor task, finds or creates the console, opens a print stream on it
 * and, on the UI thread, shows it in the console view. `advance` prints a progress mark without
 * ending the line and sets `lineOpen`; every other logging method first ends that open line, then
 * writes a timestamped line. Most logging calls check cancellation and throw
 * `OperationCanceledException`. `logError` raises `errorCount`, which `getStatus` reports. Text
 * matched by the console's pattern listener becomes a `FileHyperlink` that resolves against
 * `outputFolder`.
 */
package com.renretro.batch.export;

import com.renretro.model.common.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public class ConsoleProgressMonitor implements ProgressReporter {
    private final IProgressMonitor monitor;
    /**
     * Package-visible so `FileHyperlink` can resolve clicked names as files inside this folder.
     */
    final IFolder outputFolder;
    private MessageConsole console;
    private OutputStream stream;
    private PrintStream out;
    /**
     * Running number shared by `logEntry` and `reportFile`, so numbering continues across both
     * kinds of line.
     */
    private int messageCount;
    /**
     * Counts `advance` calls since the last reset. `logLine` resets it, and so does passing 3000.
     */
    private int dotCount;
    private int errorCount;
    /**
     * True while marks from `advance` sit on an unterminated line. The next logged line first
     * prints a newline so it starts on its own line.
     */
    private boolean lineOpen;

    @Override
    public synchronized void logEntry(final String message,
            final IFile file, final boolean withFileName) {
        // Cancellation is checked before anything is written, so a cancelled export stops at its
        // next log call.
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        if (lineOpen) {
            out.println();
        }
        lineOpen = false;
        messageCount++;
        if (withFileName) {
            out.println(timestamp() +
                    message + FilterSettings.unscrambleText("")
                    + file.getName() + FilterExporter.decode("")
                    + messageCount +
                    FilterSettings.unscrambleText(""));
        }
        else {
            out
                    .println(timestamp() +
                            message + FilterExporter.decode("")
                            + messageCount +
                            FilterSettings.unscrambleText(""));
        }
    }

    public ConsoleProgressMonitor(final IProgressMonitor rootMonitor,
            final IWorkbenchPart part, final IFolder outputFolder,
            final int totalWork) {
        // The task starts before the console is connected, so the monitor has its total work even
        // if console setup fails below.
        rootMonitor.beginTask(FilterExporter
                .decode(""), totalWork);
        this.monitor = rootMonitor;
        this.outputFolder = outputFolder;
        // From here on, any failure is logged with a code and not rethrown, so the constructor
        // returns normally.
        try {
            connectConsole();
            stream = console.newOutputStream();
            out = new PrintStream(stream);
            // `syncExec` runs the view code on the display thread, which workbench page calls
            // need. It blocks the caller until the view is shown.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    FilterExporter.decode("");
                    // Without a part, no view is opened, but the console still gets the output.
                    if (part == null) {
                        return;
                    }
                    try {
                        IConsoleView xView = (IConsoleView) part.getSite()
                                .getPage().showView(ExportSettings.decode(""));
                        xView.display(console);
                    }
                    catch (PartInitException xEx) {
                        Log.error(xEx, FilterExporter
                                .decode(""), 214);
                    }
                }
            });
        }
        catch (Exception xEx) {
            Log.error(xEx, FilterSettings.unscrambleText(""), 134);
        }
    }

    @Override
    public void logMessage(final String message) {
        // Routes through `logLine`, so a message also resets the mark counter and checks
        // cancellation.
        logLine(FilterExporter.decode("") + message);
    }

    @Override
    public void close() {
        // Closes the console stream first, then the `PrintStream` that wraps it.
        try {
            if (stream != null) {
                stream.close();
            }
            if (out != null) {
                out.close();
            }
        }
        catch (IOException e) {
            Log.error(e, FilterSettings.unscrambleText(""), 172);
        }
    }

    @Override
    public void addWork(final int work) {
        monitor.worked(work);
    }

    @Override
    public boolean isCancelled() {
        return monitor.isCanceled();
    }

    /**
     * A new `SimpleDateFormat` is built on each call, since instances of that class are not safe
     * to share between threads.
     */
    private static String timestamp() {
        SimpleDateFormat xFormat;
        xFormat = new SimpleDateFormat(FilterExporter
                .decode(""));
        return xFormat.format(Calendar.getInstance().getTime())
                + FilterSettings.unscrambleText("");
    }

    @Override
    public synchronized void advance() {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        // A mark is printed when the counter is a multiple of 30, so 90 calls print 3 marks. Marks
        // go out at counts 0, 30, …, 3000, which is 101 per line. The increment to 3001 then
        // resets the count and ends the line.
        if (dotCount % 30 == 0) {
            out
                    .print(FilterExporter
                            .decode(""));
        }
        dotCount++;
        if (dotCount > 3000) {
            dotCount = 0;
            out.println();
        }
        // Set even after the newline above, because the next mark will start a fresh unterminated
        // line.
        lineOpen = true;
    }

    @Override
    public void setTaskName(final String name) {
        monitor.setTaskName(name);
    }

    @Override
    public synchronized void logLine(final String message) {
        // The counter is reset before the cancellation check, so it restarts even when the call
        // throws.
        dotCount = 0;
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        if (lineOpen) {
            out.println();
        }
        lineOpen = false;
        out.println(timestamp() + message);
    }

    @Override
    public synchronized void reportFile(final IFile file) {
        // Unlike the other logging methods, this one does not check cancellation.
        messageCount++;
        if (lineOpen) {
            out.println();
        }
        lineOpen = false;
        out.println(timestamp() + FilterSettings.unscrambleText("")
                + file.getName() + FilterExporter.decode("")
                + messageCount + FilterSettings.unscrambleText(""));
    }

    @Override
    public synchronized void logError(final String message,
            final Exception e) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        // Counted before printing; `getStatus` turns a nonzero count into an error status.
        errorCount++;
        if (lineOpen) {
            out.println();
        }
        lineOpen = false;
        out.println(timestamp() + message);
        e.printStackTrace(out);
    }

    private void connectConsole() throws PartInitException {
        FilterExporter.decode("");
        IConsoleManager mgr = ConsolePlugin.getDefault().getConsoleManager();
        // An existing console with a matching name is reused, so repeated exports write to one
        // console. The pattern listener is attached only when a console is created, so links on a
        // reused console go through the monitor that created it.
        for (IConsole xCon : mgr.getConsoles()) {
            if (FilterSettings.unscrambleText("").equals(
                    xCon.getName())) {
                console = (MessageConsole) xCon;
                return;
            }
        }
        console = new MessageConsole(FilterExporter
                .decode(""), BatchSettings.getInstance().getImageDescriptor(
                FilterSettings.unscrambleText("")));
        mgr.addConsoles(new IConsole[] { console });
        console.addPatternMatchListener(new IPatternMatchListener() {
            public String getPattern() {
                return FilterExporter.decode("");
            }

            public String getLineQualifier() {
                return getPattern();
            }

            // The matched text is read back from the console document and used as a file name. The
            // hyperlink covers the same offset and length.
            public void matchFound(final PatternMatchEvent event) {
                try {
                    final String fileName = console.getDocument().get(
                            event.getOffset(), event.getLength());
                    final int offset = event.getOffset();
                    final int length = event.getLength();
                    console.addHyperlink(new FileHyperlink(
                            ConsoleProgressMonitor.this, fileName), offset, length);
                }
                catch (BadLocationException e) {
                }
            }

            public void disconnect() {
            }

            public void connect(TextConsole cons) {
            }

            // Zero means the pattern is compiled with no regex flags.
            public int getCompilerFlags() {
                return 0;
            }
        });
    }

    /**
     * Returns OK when no error was logged. Otherwise it returns an ERROR status whose message
     * includes the error count.
     */
    public IStatus getStatus() {
        if (errorCount == 0) {
            return Status.OK_STATUS;
        }
        else {
            return new Status(IStatus.ERROR, "",
                    FilterExporter.decode("")
                            + errorCount
                            + FilterSettings.unscrambleText(""));
        }
    }
}
