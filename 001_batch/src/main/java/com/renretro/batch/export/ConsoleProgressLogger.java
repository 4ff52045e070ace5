/*
 * Reports batch progress on standard output. advance prints a marker string every thirtieth call,
 * on the same line. Each logging method first ends any open marker line, then prints a line that
 * starts with a time and percentage stamp. The percentage comes from work added through addWork,
 * measured against the total given to the constructor. The lineOpen flag, shared by all these
 * methods, keeps log lines from being appended to a row of markers.
 */
package com.renretro.batch.export;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.core.resources.IFile;

/**
 * ConsoleProgressLogger
 */
public class ConsoleProgressLogger implements ProgressReporter {

    private final int total;
    private int done;
    private int counter;
    private boolean lineOpen;
    
    /**
     * A console run cannot be cancelled, so callers that poll this never stop early.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }


    @Override
    public synchronized void advance() {
        // Prints only when counter is a multiple of 30 before the increment. The first call
        // (counter 0) prints, and so do the 31st and 61st.
        if (counter % 30 == 0) {
            System.out.print(ResourceUtils.xorString("")); //$NON-NLS-1$
        }
        counter++;
        // counter reaches 3001 on the 3001st call. It is then reset to 0 and the row is ended.
        // Since 0 is a multiple of 30, the next call prints a marker again.
        if (counter > 3000) {
            counter = 0;
            System.out.println();
        }
        lineOpen = true;
    }

    @Override
    public void setTaskName(String name) {
        System.out.println(ResourceUtils.xorString("") + name); //$NON-NLS-1$
    }

    @Override
    public void close() {
        // nothing to do
    }

    @Override
    public synchronized void reportFile(IFile file) {
        if (lineOpen) System.out.println();
        System.out.println(timestamp() + ResourceUtils.xorString("") + file.getName()); 
        lineOpen = false;
    }

    @Override
    public synchronized void logError(String message, Exception e) {
        if (lineOpen) System.out.println();
        System.out.println(timestamp() + ResourceUtils.xorString("") + message + ResourceUtils.xorString("")); //$NON-NLS-1$ //$NON-NLS-2$
        e.printStackTrace();
        lineOpen = false;
    }

    @Override
    public synchronized void logMessage(String message) {
        if (lineOpen) System.out.println();
        System.out.println(timestamp() + ResourceUtils.xorString("") + message); //$NON-NLS-1$
        lineOpen = false;
    }

    @Override
    public synchronized void logEntry(String message, IFile file, boolean withFileName) {
        if (lineOpen) System.out.println();
        System.out.println(timestamp() + message + ResourceUtils.xorString("") + file.getName()); //$NON-NLS-1$
        lineOpen = false;
    }

    @Override
    public synchronized void logLine(String message) {
        if (lineOpen) System.out.println();
        System.out.println(timestamp() + message);
        lineOpen = false;
    }
    
    @Override
    public void addWork(int work) {
        this.done += work;
    }

    
    private String timestamp() {
        // Integer percentage of done over total. For example, done 45 with total 200 gives 4500 /
        // 200 = 22. A total of 0 yields 0 instead of dividing by zero.
        int percent = total == 0 ? 0 : (done * 100) / total;
        SimpleDateFormat format = new SimpleDateFormat(ResourceUtils.xorString("")); //$NON-NLS-1$
        String time = format.format(Calendar.getInstance().getTime()) + ResourceUtils.xorString(""); //$NON-NLS-1$
        return time + percent + ResourceUtils.xorString(""); //$NON-NLS-1$
    }
    
    public ConsoleProgressLogger(int total) {
        this.total = total;
    }

}
