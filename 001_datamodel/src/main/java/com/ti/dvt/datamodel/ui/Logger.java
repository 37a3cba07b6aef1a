package com.ti.dvt.datamodel.ui;

/**
 * Error messages of the processors, with the name of the one that reports them.
 */
public class Logger {

	private static final java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.ti.dvt.datamodel");

	public static void error(String message, String source) {
		log.severe(source + ": " + message);
	}
}
