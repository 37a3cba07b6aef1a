// Stand-in for the symbol reader's package interface: the symbols of one program.
package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.math.BigInteger;

import org.w3c.dom.Element;

public interface ISymbolPackage {

	public interface ISymbolPackageEventListener {
		void onSymbolPackageEvent(int event, ISymbolPackage symbolPackage);
	}

	ISymbolFile[] getSymbolFiles();

	/** The CPU the package was requested for, or null. */
	IDECPU getIDECPU();

	ISymbol getSymbolByName(String name);

	ISymbol getFunctionSymbolByName(String name);

	ISymbol getBestSymbolByAddress(BigInteger address, boolean exactMatch);

	ISymbol getBestSymbolByAddress(BigInteger address, boolean exactMatch, boolean globalPriority);

	/** The function containing the address (the load address when one is given). */
	ISymbol getFunctionSymbolByAddress(BigInteger address, BigInteger loadAddress, boolean exactMatch);

	/** The section holding the address, matched against load addresses when loadAddress is set. */
	String getSectionNameByAddress(BigInteger address, boolean loadAddress);

	String getSectionStringDataByAddress(BigInteger address);

	int getNumSections();

	boolean isCodeSection(int index);

	BigInteger getSectionAddressX(int index);

	BigInteger getSectionLoadAddressX(int index);

	BigInteger getSectionLengthX(int index);

	void addEventListener(ISymbolPackageEventListener listener);

	void removeEventListener(ISymbolPackageEventListener listener);

	void setGenFunction(boolean generateFunction);

	void setFunctionsNode(Element userFunctions);
}
