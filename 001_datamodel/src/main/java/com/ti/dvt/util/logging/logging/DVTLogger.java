package com.ti.dvt.util.logging.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace and log messages of a component, over java.util.logging. Each call names the class and
 * method; the context argument is kept for callers that pass one and is not logged.
 */
public class DVTLogger {

	private final Logger logger;

	private DVTLogger(Logger logger) {
		this.logger = logger;
	}

	/** The logger for the owner's class. */
	public static DVTLogger getLogger(Object owner) {
		return new DVTLogger(Logger.getLogger(owner.getClass().getName()));
	}

	public void trace(String className, String method, Object context, String message) {
		logger.logp(Level.FINE, className, method, message);
	}

	public void traceFine(String className, String method, Object context, String message) {
		logger.logp(Level.FINER, className, method, message);
	}

	public void traceFinest(String className, String method, Object context, String message) {
		logger.logp(Level.FINEST, className, method, message);
	}

	public void logInfo(String className, String method, Object context, String message) {
		logger.logp(Level.INFO, className, method, message);
	}

	public void logSevere(String className, String method, Object context, String message) {
		logger.logp(Level.SEVERE, className, method, message);
	}

	public void logThrowable(String className, String method, Object context, String message, Throwable thrown) {
		logger.logp(Level.SEVERE, className, method, message, thrown);
	}
}
