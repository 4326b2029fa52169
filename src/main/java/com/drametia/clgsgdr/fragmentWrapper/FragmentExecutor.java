/*
 * Base for work with optional hooks around onExecute. An atomic flag set by onInterrupt lets the
 * running work poll isInterrupted and stop early.
 */
package com.drametia.clgsgdr.fragmentWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FragmentExecutor {
	/**
	 * Atomic, so a set made on one thread is seen by another thread that polls it.
	 */
	private final AtomicBoolean isInterrupted = new AtomicBoolean(false);

	Thread executionThread = null;

	protected abstract void onExecute();

	protected void onPreExecute() {}

	protected void onPostExecute() {}

	protected void onExecutionFinished() {}

	protected final boolean isInterrupted() {
		return isInterrupted.get();
	}

	final void onInterrupt() {
		isInterrupted.set(true);
	}
}
