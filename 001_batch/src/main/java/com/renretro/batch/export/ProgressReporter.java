/*
 * Callbacks an export uses to report progress and files, log lines and errors, check cancellation
 * and close its output; `ConsoleProgressMonitor` implements them over an Eclipse console.
 */
package com.renretro.batch.export;

import org.eclipse.core.resources.IFile;

public interface ProgressReporter {

    void reportFile(IFile file);

    void logEntry(String message, IFile file, boolean withFileName);

    void logMessage(String string);

    void addWork(int work);

    void logError(String message, Exception e);

    void advance();

    boolean isCancelled();

    void logLine(String message);

    void close();

    void setTaskName(String name);

}
