// Stand-in for the instrumentation host library's default lookup manager: names from the program's
// symbol table and reference strings recorded from the trace.
package com.ti.uia.host.decoder;

import java.math.BigInteger;

public class DefaultLookupManager extends LookupManager {

	/** The table the trace decoder records reference strings in, by handle. */
	public static final String TABLE_REF_STRING = "refString";

	private final IExternalSymbolTable symbolTable;

	public DefaultLookupManager(IExternalSymbolTable symbolTable) {
		super("default");
		this.symbolTable = symbolTable;
	}

	public String lookupRefString(BigInteger handle) {
		return lookup(TABLE_REF_STRING, handle);
	}

	public String lookupSymbolName(BigInteger address) {
		return first(symbolTable.lookupDataSymbol(address));
	}

	public String lookupFunctionName(BigInteger address) {
		return first(symbolTable.lookupFuncName(address));
	}

	private static String first(String[] names) {
		return (names != null && names.length > 0) ? names[0] : null;
	}
}
