// Stand-in for the debugger's target CPU interface, which the IDE hosting these parts provides.
package com.ti.dvt.ideadapter;

import java.math.BigInteger;

/**
 * One CPU of the target as the IDE sees it. Its name is its toString().
 */
public interface IDECPU {

	boolean isTargetConnected();

	IDEAdapter getIDE();

	String[] getMemoryPages();

	/** Evaluates an expression into result[0]; 0 on success, non-zero on failure. */
	int evaluate(String expression, long[] result, StringBuffer symbol);

	/** Evaluates an expression into result[0]; 0 on success, non-zero on failure. */
	int evaluate2(String expression, BigInteger[] result, StringBuffer symbol);

	/**
	 * Reads one element per buffer entry starting at the address; rwType 0, 1, 2 selects 8, 16 or
	 * 32 bit access. 0 on success.
	 */
	int readMemory(BigInteger address, short page, int rwType, int[] buffer);

	/** Appends the IDE's mapping of a source file name to the buffer, nothing when it has none. */
	void getSourcePathName(String fileName, StringBuffer pathName);
}
