// Stand-in for the symbol reader's manager interface.
package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.math.BigInteger;

public interface ISymbolManager {

	ISymbolPackage getSymbolPackage(String[] fileNames, IDECPU cpu);

	ISymbolPackage getSymbolPackage(String[] fileNames, BigInteger[] codeOffsets, BigInteger[] dataOffsets, IDECPU cpu);

	ISymbolPackage[] getSymbolPackages();
}
