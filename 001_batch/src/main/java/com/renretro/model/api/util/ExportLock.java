package com.renretro.model.api.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The one lock of the process that lets a single export run at a time.
 */
public class ExportLock {

	private static final ReentrantLock LOCK = new ReentrantLock();

	public static void acquire() {
		LOCK.lock();
	}

	public static void release() {
		LOCK.unlock();
	}

	private ExportLock() {
	}
}
