package com.ti.dvt.datamodel.metadata.target;

import com.ti.dvt.datamodel.metadata.IMetadata;

/**
 * The CPU the data comes from: its name, or the out files of its program, and its device
 * family, sub family and revision.
 */
public class CpuInfo implements IMetadata {

	private final String name;
	private final String outFilesPaths;
	private final int cpuFamily;
	private final int cpuSubFamily;
	private final int cpuRevision;

	public CpuInfo(String name, String outFilesPaths, int cpuFamily, int cpuSubFamily, int cpuRevision) {
		this.name = name;
		this.outFilesPaths = outFilesPaths;
		this.cpuFamily = cpuFamily;
		this.cpuSubFamily = cpuSubFamily;
		this.cpuRevision = cpuRevision;
	}

	public String getName() {
		return name;
	}

	/** Comma-separated out file paths. */
	public String getOutFilesPaths() {
		return outFilesPaths;
	}

	public int getCpuFamily() {
		return cpuFamily;
	}

	public int getCpuSubFamily() {
		return cpuSubFamily;
	}

	public int getCpuRevision() {
		return cpuRevision;
	}
}
