// Stand-in for the instrumentation host library's interface to a program's symbol table.
package com.ti.uia.host.decoder;

import java.math.BigInteger;

public interface IExternalSymbolTable {

	/** The data symbol names at the address; a one-element array holding null when there is none. */
	String[] lookupDataSymbol(BigInteger address);

	/** The function names at the address; a one-element array holding null when there is none. */
	String[] lookupFuncName(BigInteger address);
}
