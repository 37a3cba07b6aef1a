// Stand-in for the symbol reader's symbol interface (the host's debug-information library).
package com.ti.dvt.symbolmanager;

import java.math.BigInteger;

public interface ISymbol {

	/** One line entry of a function: source file, line, column and the address where it starts. */
	public static class FunctionLineInfo {
		private final String fileName;
		private final long lineNumber;
		private final long columnNumber;
		private final BigInteger lineAddress;

		public FunctionLineInfo(String fileName, long lineNumber, long columnNumber, BigInteger lineAddress) {
			this.fileName = fileName;
			this.lineNumber = lineNumber;
			this.columnNumber = columnNumber;
			this.lineAddress = lineAddress;
		}

		public String getFileName() {
			return fileName;
		}

		public long getLineNumber() {
			return lineNumber;
		}

		public long getColummNumber() {
			return columnNumber;
		}

		public BigInteger getLineAddress() {
			return lineAddress;
		}
	}

	String getSymbolName();

	String getFullSignature();

	BigInteger getAddress();

	boolean isGlobal();

	boolean isLibrary();

	boolean isFunction();

	boolean isInlined();

	boolean isTrampoline();

	int getBitSize();

	int getNumLocationRanges();

	/** Writes the start and the exclusive end address into the first element of each array. */
	void getLexicalScopes(BigInteger[] startAddress, BigInteger[] endAddress);

	FunctionLineInfo[] getFunctionLineInfo();

	/** The line entry nearest at or before the address, or null. */
	FunctionLineInfo getFunctionLineInfoNearAddress(BigInteger address);
}
