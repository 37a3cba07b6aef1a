// Stand-in for the debugger's IDE adapter registry: the host hands in its IDE here.
package com.ti.dvt.ideadapter;

public class IDEAdapterManager {

	private static IDEAdapter currentIDE = new SimulatedIDE();

	/** Never null: with no IDE handed in, an empty simulated IDE. */
	public static IDEAdapter getCurrentIDE() {
		return currentIDE;
	}

	public static void setCurrentIDE(IDEAdapter ide) {
		currentIDE = (ide != null) ? ide : new SimulatedIDE();
	}
}
