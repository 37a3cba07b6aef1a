// Stand-in for a target CPU reached through the debugger: little-endian byte memory filled by the
// caller, and the symbol listings of the program loaded on it.
package com.ti.dvt.ideadapter;

import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolListing;
import com.ti.dvt.symbolmanager.SymbolManager;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class SimulatedCPU implements IDECPU {

	private static final String[] MEMORY_PAGES = { "Program", "Data", "IO" };

	private final String name;
	private final SimulatedIDE ide;
	private boolean connected = false;
	private final Map<BigInteger, Byte> memory = new HashMap<BigInteger, Byte>();
	private String[] programFiles = null;

	SimulatedCPU(String name, SimulatedIDE ide) {
		this.name = name;
		this.ide = ide;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/** Loads a program: the symbol listing files that describe it. */
	public void loadProgram(String... listingFiles) {
		programFiles = listingFiles;
	}

	public String[] getProgramFiles() {
		return programFiles;
	}

	/** Stores the bytes at consecutive addresses. */
	public void writeMemory(BigInteger address, byte... bytes) {
		for (int i = 0; i < bytes.length; i++)
			memory.put(address.add(BigInteger.valueOf(i)), bytes[i]);
	}

	public boolean isTargetConnected() {
		return connected;
	}

	public IDEAdapter getIDE() {
		return ide;
	}

	public String[] getMemoryPages() {
		return MEMORY_PAGES.clone();
	}

	public int evaluate(String expression, long[] result, StringBuffer symbol) {
		BigInteger[] value = new BigInteger[1];
		int status = evaluate2(expression, value, symbol);
		if (status == 0)
			result[0] = value[0].longValue();
		return status;
	}

	/** Takes a decimal or 0x number, or a symbol name of the loaded program. */
	public int evaluate2(String expression, BigInteger[] result, StringBuffer symbol) {
		if (!connected || expression == null)
			return 1;
		String text = expression.trim();
		try {
			result[0] = SymbolListing.number(text);
			return 0;
		} catch (NumberFormatException e) {
			// not a number: try the program's symbols
		}
		ISymbolPackage program = SymbolManager.get().getSymbolPackage((String[]) null, this);
		ISymbol sym = (program != null) ? program.getSymbolByName(text) : null;
		if (sym == null)
			return 2;
		result[0] = sym.getAddress();
		symbol.append(sym.getSymbolName());
		return 0;
	}

	public int readMemory(BigInteger address, short page, int rwType, int[] buffer) {
		if (!connected || rwType < 0 || rwType > 2)
			return 1;
		int width = 1 << rwType;
		for (int i = 0; i < buffer.length; i++) {
			long value = 0;
			BigInteger element = address.add(BigInteger.valueOf((long) i * width));
			for (int b = width - 1; b >= 0; b--) {
				Byte stored = memory.get(element.add(BigInteger.valueOf(b)));
				value = (value << 8) | ((stored != null) ? (stored & 0xFF) : 0);
			}
			buffer[i] = (int) value;
		}
		return 0;
	}

	public void getSourcePathName(String fileName, StringBuffer pathName) {
		File dir = ide.getSourceDirectory();
		if (dir != null && fileName != null)
			pathName.append(new File(dir, new File(fileName).getName()).getPath());
	}

	@Override
	public String toString() {
		return name;
	}
}
