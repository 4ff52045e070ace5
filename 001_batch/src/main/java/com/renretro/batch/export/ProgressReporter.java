package com.renretro.batch.export;

import org.eclipse.core.resources.IFile;

public interface ProgressReporter {

    void reportFile(IFile inputFile);

    void logEntry(String string, IFile inputFile, boolean b);

    void logMessage(String string);

    void addWork(int xEntryCount);

    void logError(String xResultType, Exception xEx);

    void advance();

    boolean isCancelled();

    void logLine(String string);

    void close();

    void setTaskName(String string);

}
