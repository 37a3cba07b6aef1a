// Stand-in for the symbol reader's manager: makes and caches one package per set of listing
// files, offsets and CPU.
package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.SimulatedCPU;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SymbolManager implements ISymbolManager {

	private static final SymbolManager instance = new SymbolManager();

	private final Map<List<Object>, ISymbolPackage> packages = new LinkedHashMap<List<Object>, ISymbolPackage>();

	public static ISymbolManager get() {
		return instance;
	}

	/** Adds each existing file for the name: as given, then in each search path. */
	public static void resolvePathName(String name, List<String> foundPaths, String[] searchPaths) {
		File given = new File(name);
		if (given.isFile())
			foundPaths.add(given.getPath());
		if (searchPaths == null)
			return;
		for (String searchPath : searchPaths) {
			for (File candidate : new File[] { new File(searchPath, name), new File(searchPath, given.getName()) }) {
				if (candidate.isFile() && !foundPaths.contains(candidate.getPath()))
					foundPaths.add(candidate.getPath());
			}
		}
	}

	public ISymbolPackage getSymbolPackage(String[] fileNames, IDECPU cpu) {
		return getSymbolPackage(fileNames, null, null, cpu);
	}

	/**
	 * With no file names, the listings of the program loaded on the CPU. Null when there is
	 * nothing to read or a listing cannot be read.
	 */
	public synchronized ISymbolPackage getSymbolPackage(String[] fileNames, BigInteger[] codeOffsets, BigInteger[] dataOffsets, IDECPU cpu) {
		if ((fileNames == null || fileNames.length == 0) && cpu instanceof SimulatedCPU)
			fileNames = ((SimulatedCPU) cpu).getProgramFiles();
		if (fileNames == null || fileNames.length == 0)
			return null;
		List<Object> key = Arrays.<Object>asList(Arrays.asList(fileNames), offsets(codeOffsets), offsets(dataOffsets), cpu);
		ISymbolPackage symbolPackage = packages.get(key);
		if (symbolPackage == null) {
			SymbolListing[] files = new SymbolListing[fileNames.length];
			try {
				for (int i = 0; i < fileNames.length; i++)
					files[i] = new SymbolListing(fileNames[i].trim(), offset(codeOffsets, i), offset(dataOffsets, i));
			} catch (IOException e) {
				System.err.println("Symbol listing not read: " + e.getMessage());
				return null;
			}
			symbolPackage = new SymbolPackage(files, cpu);
			packages.put(key, symbolPackage);
		}
		return symbolPackage;
	}

	/** The packages made so far, with those of the programs loaded on the current IDE's CPUs. */
	public synchronized ISymbolPackage[] getSymbolPackages() {
		for (IDECPU cpu : IDEAdapterManager.getCurrentIDE().getCPUs())
			getSymbolPackage(null, cpu);
		return packages.values().toArray(new ISymbolPackage[0]);
	}

	private static List<BigInteger> offsets(BigInteger[] offsets) {
		return (offsets != null) ? Arrays.asList(offsets) : null;
	}

	private static BigInteger offset(BigInteger[] offsets, int index) {
		return (offsets != null && index < offsets.length) ? offsets[index] : null;
	}
}
