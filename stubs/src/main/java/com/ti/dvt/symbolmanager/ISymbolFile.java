// Stand-in for the symbol reader's per-object-file interface.
package com.ti.dvt.symbolmanager;

public interface ISymbolFile {

	String getSymbolFileName();

	int getNumberSymbols();

	ISymbol getSymbolByIndex(int index);
}
