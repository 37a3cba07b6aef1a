// Stand-in for the symbol reader's package: answers lookups from the symbol listings of one program.
package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SymbolPackage implements ISymbolPackage {

	private final SymbolListing[] files;
	private final IDECPU cpu;
	private final List<SymbolListing.Section> sections = new ArrayList<SymbolListing.Section>();
	private final List<ISymbolPackageEventListener> listeners = new ArrayList<ISymbolPackageEventListener>();
	private boolean generateFunction = false;
	private Element userFunctions = null;

	SymbolPackage(SymbolListing[] files, IDECPU cpu) {
		this.files = files;
		this.cpu = cpu;
		for (SymbolListing file : files)
			sections.addAll(file.sections);
	}

	public ISymbolFile[] getSymbolFiles() {
		return files.clone();
	}

	public IDECPU getIDECPU() {
		return cpu;
	}

	public ISymbol getSymbolByName(String name) {
		for (SymbolListing file : files)
			for (SymbolListing.Symbol symbol : file.symbols)
				if (symbol.name.equals(name))
					return symbol;
		return null;
	}

	public ISymbol getFunctionSymbolByName(String name) {
		for (SymbolListing file : files)
			for (SymbolListing.Symbol symbol : file.symbols)
				if (symbol.isFunction() && symbol.name.equals(name))
					return symbol;
		return null;
	}

	public ISymbol getBestSymbolByAddress(BigInteger address, boolean exactMatch) {
		return getBestSymbolByAddress(address, exactMatch, false);
	}

	/**
	 * The symbol with the highest address at or before the address (equal to it for an exact
	 * match); with global priority a global candidate is taken over a non-global one.
	 */
	public ISymbol getBestSymbolByAddress(BigInteger address, boolean exactMatch, boolean globalPriority) {
		SymbolListing.Symbol best = null;
		for (SymbolListing file : files)
			for (SymbolListing.Symbol symbol : file.symbols) {
				int cmp = symbol.address.compareTo(address);
				if (cmp > 0 || (exactMatch && cmp != 0))
					continue;
				if (best == null
						|| (globalPriority && symbol.isGlobal() && !best.isGlobal())
						|| ((!globalPriority || symbol.isGlobal() == best.isGlobal()) && symbol.address.compareTo(best.address) > 0))
					best = symbol;
			}
		return best;
	}

	public ISymbol getFunctionSymbolByAddress(BigInteger address, BigInteger loadAddress, boolean exactMatch) {
		BigInteger at = (loadAddress != null) ? loadAddress : address;
		for (SymbolListing file : files)
			for (SymbolListing.Symbol symbol : file.symbols) {
				if (!symbol.isFunction())
					continue;
				if (exactMatch ? symbol.address.equals(at)
						: symbol.address.compareTo(at) <= 0 && symbol.end.compareTo(at) > 0)
					return symbol;
			}
		return null;
	}

	public String getSectionNameByAddress(BigInteger address, boolean loadAddress) {
		for (SymbolListing.Section section : sections) {
			BigInteger base = loadAddress ? section.loadAddress : section.runAddress;
			if (base.compareTo(address) <= 0 && base.add(section.length).compareTo(address) > 0)
				return section.name;
		}
		return null;
	}

	public String getSectionStringDataByAddress(BigInteger address) {
		for (SymbolListing file : files) {
			String text = file.strings.get(address);
			if (text != null)
				return text;
		}
		return null;
	}

	public int getNumSections() {
		return sections.size();
	}

	public boolean isCodeSection(int index) {
		return sections.get(index).code;
	}

	public BigInteger getSectionAddressX(int index) {
		return sections.get(index).runAddress;
	}

	public BigInteger getSectionLoadAddressX(int index) {
		return sections.get(index).loadAddress;
	}

	public BigInteger getSectionLengthX(int index) {
		return sections.get(index).length;
	}

	public void addEventListener(ISymbolPackageEventListener listener) {
		listeners.add(listener);
	}

	public void removeEventListener(ISymbolPackageEventListener listener) {
		listeners.remove(listener);
	}

	public void setGenFunction(boolean generateFunction) {
		this.generateFunction = generateFunction;
	}

	public void setFunctionsNode(Element userFunctions) {
		this.userFunctions = userFunctions;
	}
}
