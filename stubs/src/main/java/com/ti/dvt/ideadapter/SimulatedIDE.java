// Stand-in for the debugger IDE: holds named simulated CPUs and an optional source directory.
package com.ti.dvt.ideadapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimulatedIDE implements IDEAdapter {

	private final List<SimulatedCPU> cpus = new ArrayList<SimulatedCPU>();
	private File sourceDirectory = null;

	public SimulatedCPU addCPU(String name) {
		SimulatedCPU cpu = new SimulatedCPU(name, this);
		cpus.add(cpu);
		return cpu;
	}

	public IDECPU getCPUByName(String name) {
		for (SimulatedCPU cpu : cpus) {
			if (cpu.toString().equals(name))
				return cpu;
		}
		return null;
	}

	public IDECPU[] getCPUs() {
		return cpus.toArray(new IDECPU[0]);
	}

	/** Connects every CPU of this IDE. */
	public void connect() {
		for (SimulatedCPU cpu : cpus)
			cpu.setConnected(true);
	}

	/** Source files are then looked up by their short name in this directory. */
	public void setSourceDirectory(File directory) {
		sourceDirectory = directory;
	}

	File getSourceDirectory() {
		return sourceDirectory;
	}
}
