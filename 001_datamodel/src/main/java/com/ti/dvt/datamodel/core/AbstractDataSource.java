package com.ti.dvt.datamodel.core;

import com.ti.dvt.util.logging.logging.DVTLogger;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A data processor that produces records itself, on a thread of its current mode.
 */
public abstract class AbstractDataSource extends DataProcessor {

	/** A named way of running the source, with the thread that does it. */
	public static class ModeInfo {
		private final String name;
		private DataSourceThread thread;

		public ModeInfo(String name, DataSourceThread thread) {
			this.name = name;
			this.thread = thread;
		}

		public String getName() {
			return name;
		}
	}

	/** The thread of a mode; it does not keep the program alive on its own. */
	public static class DataSourceThread extends Thread {
		public DataSourceThread(String name) {
			super(name);
			setDaemon(true);
		}
	}

	private ModeInfo currentMode = null;
	private final ReentrantLock dataLock = new ReentrantLock();

	/** The first mode added is the current one. */
	protected void addMode(ModeInfo mode) {
		if (currentMode == null)
			currentMode = mode;
	}

	public abstract DataSourceThread createThread(ModeInfo mode);

	/**
	 * Starts the current mode's thread; one that has already run is replaced by createThread.
	 */
	public void start() {
		if (currentMode.thread == null || currentMode.thread.getState() != Thread.State.NEW)
			currentMode.thread = createThread(currentMode);
		currentMode.thread.start();
	}

	protected void lock() {
		dataLock.lock();
	}

	protected void unlock() {
		dataLock.unlock();
	}

	protected void fireDiscontinuityEvent(String message) {
		DVTLogger.getLogger(this).trace(getClass().getName(), "fireDiscontinuityEvent()", null, getName() + ": " + message);
	}
}
