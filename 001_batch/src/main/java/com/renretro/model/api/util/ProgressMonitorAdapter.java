package com.renretro.model.api.util;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A progress monitor whose {@link #waitForCompletion()} blocks until the operation that began
 * its task on another thread called {@link #done()}. An operation run on the waiting thread has
 * already returned when the wait is reached.
 */
public class ProgressMonitorAdapter extends NullProgressMonitor {

	private final CountDownLatch finished = new CountDownLatch(1);
	private volatile Thread worker;

	@Override
	public void beginTask(String name, int totalWork) {
		if (worker == null)
			worker = Thread.currentThread();
	}

	@Override
	public void done() {
		finished.countDown();
	}

	public void waitForCompletion() {
		if (worker == null || worker == Thread.currentThread())
			return;
		try {
			finished.await();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
