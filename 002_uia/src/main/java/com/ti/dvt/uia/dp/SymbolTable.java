/*
 * Implements the decoder's external symbol table by resolving names, addresses, strings and
 * source-line data through a symbol package from the SymbolManager. The package is chosen by the
 * symbol source: the IDE package for a connected CPU, a package built from the object file list,
 * or in Auto mode the IDE package first and then the object files. The chosen package is cached
 * until the CPU or object file name changes. Every query returns null, or -1 for line numbers,
 * when no package or symbol is found.
 */
package com.ti.dvt.uia.dp;

import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbol.FunctionLineInfo;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolManager;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.uia.host.decoder.IExternalSymbolTable;

import java.io.File;
import java.math.BigInteger;

public class SymbolTable implements IExternalSymbolTable {
	
	/**
	 * Auto tries the IDE first and falls back to the object files.
	 */
	public static enum SymbolSource {Auto, IDE, OFS};

	protected ISymbolPackage _symbolPackage = null;
	protected String  _cpuName = null;
	protected String  _objFileName = null;
	protected SymbolSource _symbolSource = SymbolSource.Auto;
	
	public String getCpuName(){
		return _cpuName;
	}
	
	/**
	 * Clears the cached package, so the next query selects it again for the new CPU.
	 */
	public void setCpuName(String cpuName)
	{
		_cpuName = cpuName;
		resetSymbol();
	}

	public String getObjFileName()
	{
		return _objFileName;
	}
	
	public void setObjFileName(String fileName)
	{
		_objFileName = fileName;
		resetSymbol();
	}
	
	/**
	 * Does not clear the cached package, so the new source is used only when no package has been
	 * cached yet or after a later reset.
	 */
	public void setSymbolSource(SymbolSource symbolSource) {
		_symbolSource = symbolSource;
	}
	
	void resetSymbol() {
		
		_symbolPackage = null;
	}
	private String getFileShortName(String fullName) {
		File file = new File(fullName);
		return file.getName();
	}
	/**
	 * Picks the first package whose IDE CPU is connected and whose CPU string ends with _cpuName.
	 * Without an object file name that package is taken at once. Otherwise one of its symbol files
	 * must share the object file's last path component, compared ignoring case, so
	 * "C:/build/app.out" matches "/x/APP.OUT". Returns null when _cpuName is null.
	 */
	private ISymbolPackage getIDESymbolPackage() {

		ISymbolManager mgr = SymbolManager.get();
		if (mgr == null)
			return null;

		if (_cpuName != null) {
			ISymbolPackage[] symPackages = mgr.getSymbolPackages();
			for (ISymbolPackage symPackage : symPackages) {
				if (symPackage.getIDECPU() != null
						&& symPackage.getIDECPU().isTargetConnected()) {
					String _idecpu = symPackage.getIDECPU().toString();
					if (_idecpu != null && _idecpu.endsWith(_cpuName)) {
						if (_objFileName == null)
							return symPackage;
						String _shortNameOut = getFileShortName(_objFileName);
						ISymbolFile[] symFiles = symPackage.getSymbolFiles();
						for (ISymbolFile symFile : symFiles) {
							String _shortNameSym = getFileShortName(symFile
									.getSymbolFileName());
							if (_shortNameOut.equalsIgnoreCase(_shortNameSym))
								return symPackage;
						}
					}
				}
			}
		}
		return null;
	}

	private ISymbolPackage getOFSSymbolPackage() {

		ISymbolManager mgr = SymbolManager.get();
		if (mgr == null)
			return null;
		
		if (_objFileName != null) {
			// The object file name may list several files separated by commas; "a.out,b.out"
			// becomes ["a.out", "b.out"].
			String []st = _objFileName.split(",");
			return mgr.getSymbolPackage(st, null);
		}
		
		return null;
	}
	/**
	 * A null result leaves the cache empty, so every later call searches again until a package is
	 * found.
	 */
	public ISymbolPackage getSymbolPackage() {
		if (_symbolPackage != null)
			return _symbolPackage;

		ISymbolManager mgr = SymbolManager.get();
		if (mgr == null)
			return null;

		if (_symbolSource == SymbolSource.IDE) {
			_symbolPackage = getIDESymbolPackage();
			return _symbolPackage;
		} else if (_symbolSource == SymbolSource.OFS) {
			_symbolPackage = getOFSSymbolPackage();
			return _symbolPackage;
		} else {
			// if we are here, means auto
			_symbolPackage = getIDESymbolPackage();
			if(_symbolPackage == null){
				_symbolPackage = getOFSSymbolPackage();
			}
			return _symbolPackage;
		}
	}
    /**
     * Get Instruction Set Architecture
     * @return 0
     */
	public int getISA(){
		return 0;
	}
	
	/**
	 * Get address of a symbol 
	 * @param name name of symbol
	 * @return BigInteger value for that symbol, null if the symbol is not found
	 */
	public BigInteger getSymbolValue(String name)
	{
		ISymbolPackage sp = getSymbolPackage();
		if (sp == null)
			return null;
		
		ISymbol sym = sp.getSymbolByName(name);
		if (sym != null)
			return sym.getAddress();
		
		return null;
	}

    /**
     * Get DataString
     * @param addr address from where to get data 
     * @return String value for that address, if address is not found, return null
     */
	
	public String getDataString(BigInteger addr)
	{
		ISymbolPackage sp = getSymbolPackage();
		if (sp == null)
			return null;

        return sp.getSectionStringDataByAddress(addr);
	
	}

	/**
	 * Get name of a symbol with an address
	 * @param addr BigInteger address to get name of a symbol
	 * @return name of a  symbol
	 */
	public String getSymbolName(BigInteger addr)
	{
	    ISymbolPackage sp = getSymbolPackage();
        if (sp == null)
            return null;
        
        //check symbol name
        ISymbol sym = sp.getBestSymbolByAddress(addr, true);
        if (sym == null)
            return null;
        
        String result = sym.getSymbolName();
        
        if (result.length() == 0)
            return null;
        
        return result;
	}

	/**
	 * Wraps the single result in a one-element array whose entry may be null; lookupFuncName and
	 * lookupDataString do the same.
	 */
	public String[] lookupDataSymbol(BigInteger addr){
		String result = getSymbolName(addr);
		return new String[]{result};
	}

	/**
	 * Get name of a function with an address
	 * @param addr BigInteger address to get name of a function
	 * @return string of function name
	 */
	public String  getFunctionName(BigInteger addr){
	    ISymbolPackage sp = getSymbolPackage();
        if (sp == null)
            return null;
        
        //check symbol name
        ISymbol sym = sp.getFunctionSymbolByAddress(addr, null, false);
        if (sym == null)
            return null;
        
        return sym.getSymbolName();
	}
	public String[] lookupFuncName(BigInteger addr){
		String result = getFunctionName(addr);
		return new String[]{result};
	}

	public String[] lookupDataString(BigInteger addr) {
		String result = getDataString(addr);
		return new String[]{result};
	}

	public FunctionLineInfo[] getFuncLineInfo(String func){
	    ISymbolPackage sp = getSymbolPackage();
        if (sp == null)
            return null;
        
        //check symbol name
        ISymbol sym = sp.getFunctionSymbolByName(func);
        if (sym == null)
            return null;
        
        return sym.getFunctionLineInfo();
	}
	/**
	 * Tries a function symbol first and falls back to any symbol of that name. With a null address
	 * it returns the first line entry, or null when there are none; otherwise it returns the entry
	 * nearest the address.
	 */
	public FunctionLineInfo getFuncLineInfo(String func, BigInteger address){
	    ISymbolPackage sp = getSymbolPackage();
        if (sp == null)
            return null;
        sp.getSymbolByName(func);
        //check symbol name
        ISymbol sym = sp.getFunctionSymbolByName(func);
        if (sym == null)
            sym=sp.getSymbolByName(func);
        if (sym == null)
            return null;
        if(address==null){						//just return first line
            FunctionLineInfo[] infos = sym.getFunctionLineInfo();
            if (infos!=null && infos.length>0)return infos[0];
        	return null;
        }
        
        return sym.getFunctionLineInfoNearAddress(address);
	}
	/**
	 * -1 means the function or its line entry was not found.
	 */
	public long getFuncLineNumber(String func, BigInteger address){
		long lineNo=-1;
		
		FunctionLineInfo lineInfo=getFuncLineInfo(func, address);
		if(lineInfo!=null) lineNo=lineInfo.getLineNumber();
		return lineNo;
	}
	public long getFuncFirstLineNumber(String func){
		long lineNo=-1;
		FunctionLineInfo[] infos=getFuncLineInfo(func);
		if(infos!=null && infos.length>0)lineNo=infos[0].getLineNumber();
		return lineNo;
	}
	/**
	 * First and last are taken by position in the array returned by getFunctionLineInfo.
	 */
	public long getFuncLastLineNumber(String func){
		long lineNo=-1;
		FunctionLineInfo[] infos=getFuncLineInfo(func);
		if(infos!=null && infos.length>0)lineNo=infos[infos.length-1].getLineNumber();
		return lineNo;
	}
	/**
	 * Returns the file of the first line entry, or null when there is none.
	 */
	public String getFuncFileName(String func){
		String fileName=null;
		FunctionLineInfo[] infos=getFuncLineInfo(func);
		if(infos!=null && infos.length>0)fileName=infos[0].getFileName();
		return fileName;
	}
}
