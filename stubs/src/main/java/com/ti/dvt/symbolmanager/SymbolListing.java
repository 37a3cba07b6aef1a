// Stand-in for the symbol reader's object file parser: reads a plain text symbol listing (format in
// the README) in place of an object file's debug information.
package com.ti.dvt.symbolmanager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class SymbolListing implements ISymbolFile {

	public static class Section {
		final String name;
		final BigInteger runAddress;
		final BigInteger length;
		final BigInteger loadAddress;
		final boolean code;

		Section(String name, BigInteger runAddress, BigInteger length, BigInteger loadAddress, boolean code) {
			this.name = name;
			this.runAddress = runAddress;
			this.length = length;
			this.loadAddress = loadAddress;
			this.code = code;
		}
	}

	public static class Instruction {
		public final int size;
		public final String text;

		Instruction(int size, String text) {
			this.size = size;
			this.text = text;
		}
	}

	static class Symbol implements ISymbol {
		final String name;
		final BigInteger address;
		final BigInteger end;
		final int bitSize;
		final List<String> flags;
		final String signature;
		final List<FunctionLineInfo> lines = new ArrayList<FunctionLineInfo>();

		Symbol(String name, BigInteger address, BigInteger end, int bitSize, String flags, String signature) {
			this.name = name;
			this.address = address;
			this.end = end;
			this.bitSize = bitSize;
			this.flags = Arrays.asList(flags.split(","));
			this.signature = signature;
		}

		public String getSymbolName() {
			return name;
		}

		public String getFullSignature() {
			return isFunction() ? signature : name;
		}

		public BigInteger getAddress() {
			return address;
		}

		public boolean isGlobal() {
			return flags.contains("global");
		}

		public boolean isLibrary() {
			return flags.contains("library");
		}

		public boolean isFunction() {
			return end != null;
		}

		public boolean isInlined() {
			return flags.contains("inlined");
		}

		public boolean isTrampoline() {
			return flags.contains("trampoline");
		}

		public int getBitSize() {
			return bitSize;
		}

		public int getNumLocationRanges() {
			return isFunction() ? 1 : 0;
		}

		public void getLexicalScopes(BigInteger[] startAddress, BigInteger[] endAddress) {
			startAddress[0] = address;
			endAddress[0] = end;
		}

		/** null when the function has no line entries. */
		public FunctionLineInfo[] getFunctionLineInfo() {
			return lines.isEmpty() ? null : lines.toArray(new FunctionLineInfo[0]);
		}

		public FunctionLineInfo getFunctionLineInfoNearAddress(BigInteger at) {
			FunctionLineInfo nearest = null;
			for (FunctionLineInfo line : lines) {
				if (line.getLineAddress().compareTo(at) <= 0
						&& (nearest == null || line.getLineAddress().compareTo(nearest.getLineAddress()) > 0))
					nearest = line;
			}
			return nearest;
		}
	}

	private final String fileName;
	final List<Symbol> symbols = new ArrayList<Symbol>();
	final List<Section> sections = new ArrayList<Section>();
	final TreeMap<BigInteger, String> strings = new TreeMap<BigInteger, String>();
	final TreeMap<BigInteger, Instruction> instructions = new TreeMap<BigInteger, Instruction>();

	/**
	 * Reads a listing; code addresses are shifted by codeOffset and data addresses by dataOffset
	 * (either may be null).
	 */
	public SymbolListing(String fileName, BigInteger codeOffset, BigInteger dataOffset) throws IOException {
		this.fileName = fileName;
		BigInteger code = (codeOffset != null) ? codeOffset : BigInteger.ZERO;
		BigInteger data = (dataOffset != null) ? dataOffset : BigInteger.ZERO;
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String text;
			int lineNo = 0;
			while ((text = reader.readLine()) != null) {
				lineNo++;
				String[] t = text.trim().split("\\s+", 7);
				if (t[0].length() == 0 || t[0].startsWith("#"))
					continue;
				try {
					parseRecord(t, code, data);
				} catch (RuntimeException e) {
					throw new IOException(fileName + ":" + lineNo + ": bad record: " + text, e);
				}
			}
		}
	}

	private void parseRecord(String[] t, BigInteger code, BigInteger data) {
		switch (t[0]) {
		case "section": {
			boolean isCode = t[5].equals("code");
			BigInteger offset = isCode ? code : data;
			sections.add(new Section(t[1], number(t[2]).add(offset), number(t[3]), number(t[4]).add(offset), isCode));
			break;
		}
		case "symbol":
			symbols.add(new Symbol(t[1], number(t[2]).add(data), null, number(t[3]).intValue(), t[4], null));
			break;
		case "function":
			symbols.add(new Symbol(t[1], number(t[2]).add(code), number(t[3]).add(code), 0, t[4], rest(t, 5)));
			break;
		case "line": {
			Symbol function = symbols.get(symbols.size() - 1);
			if (!function.isFunction())
				throw new IllegalStateException("line entry outside a function");
			function.lines.add(new ISymbol.FunctionLineInfo(t[1], number(t[2]).longValue(), number(t[3]).longValue(), number(t[4]).add(code)));
			break;
		}
		case "string":
			strings.put(number(t[1]).add(data), rest(t, 2));
			break;
		case "instr":
			instructions.put(number(t[1]).add(code), new Instruction(number(t[2]).intValue(), rest(t, 3)));
			break;
		default:
			throw new IllegalArgumentException("unknown record " + t[0]);
		}
	}

	/** The fields from index on, joined again by single spaces. */
	private static String rest(String[] t, int index) {
		StringBuilder text = new StringBuilder(t[index]);
		for (int i = index + 1; i < t.length; i++)
			text.append(' ').append(t[i]);
		return text.toString();
	}

	/** A decimal or 0x hex number. */
	public static BigInteger number(String text) {
		if (text.startsWith("0x") || text.startsWith("0X"))
			return new BigInteger(text.substring(2), 16);
		return new BigInteger(text);
	}

	public TreeMap<BigInteger, Instruction> getInstructions() {
		return instructions;
	}

	public String getSymbolFileName() {
		return fileName;
	}

	public int getNumberSymbols() {
		return symbols.size();
	}

	public ISymbol getSymbolByIndex(int index) {
		return symbols.get(index);
	}
}
