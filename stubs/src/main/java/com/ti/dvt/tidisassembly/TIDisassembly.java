// Stand-in for the target disassembler: answers from the instruction records of a symbol listing.
package com.ti.dvt.tidisassembly;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolListing;
import com.ti.dvt.symbolmanager.SymbolManager;

import java.io.IOException;
import java.math.BigInteger;
import java.util.TreeMap;

public class TIDisassembly {

	private final TreeMap<BigInteger, SymbolListing.Instruction> instructions = new TreeMap<BigInteger, SymbolListing.Instruction>();
	private int minOpCodeSize = 0;

	/**
	 * Opens the listing's instructions (the family, sub family and revision select nothing here).
	 * Null on success, else the error text.
	 */
	public String disassemblyOpen(String fileName, ISymbolFile symbolFile, int family, int subFamily, int revision) {
		disassemblyClose();
		try {
			add(symbolFile instanceof SymbolListing ? (SymbolListing) symbolFile : new SymbolListing(fileName, null, null));
		} catch (IOException e) {
			return "Cannot open disassembly: " + e.getMessage();
		}
		return null;
	}

	/** Opens the instructions of the program loaded on the CPU. */
	public String disassemblyOpen(IDECPU cpu) {
		disassemblyClose();
		ISymbolPackage program = SymbolManager.get().getSymbolPackage((String[]) null, cpu);
		if (program == null)
			return "Cannot open disassembly: no program loaded on " + cpu;
		for (ISymbolFile file : program.getSymbolFiles())
			add((SymbolListing) file);
		return null;
	}

	private void add(SymbolListing listing) {
		instructions.putAll(listing.getInstructions());
		for (SymbolListing.Instruction instruction : instructions.values())
			if (minOpCodeSize == 0 || instruction.size < minOpCodeSize)
				minOpCodeSize = instruction.size;
	}

	public void disassemblyClose() {
		instructions.clear();
		minOpCodeSize = 0;
	}

	public String disassemblyAddr(BigInteger address) {
		SymbolListing.Instruction instruction = instructions.get(address);
		return (instruction != null) ? instruction.text : null;
	}

	/** Looks the load address up when one is given. */
	public String disassemblyAddr(BigInteger address, BigInteger loadAddress) {
		return disassemblyAddr((loadAddress != null) ? loadAddress : address);
	}

	/** The smallest listed instruction size in bytes, 0 with none open. */
	public int getMinOpCodeSize() {
		return minOpCodeSize;
	}

	/** The instruction's size in minimum opcode units, 0 where no instruction is listed. */
	public int getNumOfOpCodes(BigInteger address) {
		SymbolListing.Instruction instruction = instructions.get(address);
		return (instruction != null) ? instruction.size / minOpCodeSize : 0;
	}

	/** As getNumOfOpCodes(address); the flag selects nothing in a listing. */
	public int getNumOfOpCodes(BigInteger address, boolean fetch) {
		return getNumOfOpCodes(address);
	}
}
