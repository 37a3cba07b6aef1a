package com.ti.util.debug;

/**
 * Debug messages to standard output.
 */
public class ConsolePrinter {

	public static void print(String message) {
		System.out.println(message);
	}
}
