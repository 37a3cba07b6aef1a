/*
 * Resolves kernel task, Hwi and Swi handles to display names and caches each resolved name in a
 * per-kind table of the base LookupManager. The Ex and Hwi/Swi lookups first check the cache, then
 * query the DefaultLookupManager, and finally fall back to the handle in hex. setDefaultLookupMgr
 * must be called before those lookups, since they dereference it. Changing the CPU name resets the
 * tables.
 */
package com.ti.dvt.uia.dp;

import com.ti.uia.host.decoder.DefaultLookupManager;
import com.ti.uia.host.decoder.LookupManager;

import java.math.BigInteger;

public class KernelObjLookupManager extends LookupManager {

	public static String TABLE_KERNEL_TASK="task";
	public static String TABLE_KERNEL_HWI="hwi";
	public static String TABLE_KERNEL_SWI="swi";
	
	DefaultLookupManager defaultLookupMgr;
	String cpuName;
	
	public KernelObjLookupManager(String name){
		super(name);
	}
	/**
	 * The base reset drops the tables, so the three kernel tables are recreated right after it.
	 */
	public void reset(){
		super.reset();
		addBuiltIn();
	}
	protected void addBuiltIn(){
		createTable(TABLE_KERNEL_TASK);
		createTable(TABLE_KERNEL_HWI);
		createTable(TABLE_KERNEL_SWI);
	}
    /**
     * Consults only the task table and returns null on a miss; it does not query the
     * DefaultLookupManager.
     */
    public String lookupTaskName(BigInteger handle){
    	handle= maskHandle(handle);
    	String name=lookup(TABLE_KERNEL_TASK,handle);
    	if(name!=null)
    		return name;
    	put(TABLE_KERNEL_TASK, handle, name);
    	return name;
    }
    public String lookupTaskNameEx(BigInteger handle){
    	return lookupTaskNameEx(handle, null);
    }
    public String lookupTaskNameEx(BigInteger handle, BigInteger func){
    	handle= maskHandle(handle);
    	String name = lookupTaskName(handle);
    	if(name!=null)
    		return name;  //1st stop
    	if(name==null)name = defaultLookupMgr.lookupRefString(handle);	//2nd stop, from trace
    	if(name==null){
	   		String name2=defaultLookupMgr.lookupSymbolName(handle); //3rd, only if idle
	   		if(name2!=null && name2.contains("TSK_idle"))name=name2;
    	}
    	if(name==null && func!=null){			//4th
    		BigInteger funcHandle= maskHandle(func);
        	name=defaultLookupMgr.lookupFunctionName(funcHandle);
        	if(name!=null){
        		name+="()";
        		name+="@"+handle.toString(16);
        	}
    	}
    	// Only resolved names are cached; the hex fallback is not stored, so later calls try the
    	// lookups again.
    	if(name!=null)put(TABLE_KERNEL_TASK, handle, name);
    	if(name==null)name=handle.toString(16);
    	return name;
    }
    public String lookupHwiName(BigInteger handle){
    	return lookupHwiName(handle, null);
    }
    /**
     * Same chain as the task lookup without the idle-symbol step; a function name gets only "()"
     * appended, with no handle suffix.
     */
    public String lookupHwiName(BigInteger handle, BigInteger func){
    	handle= maskHandle(handle);
    	String name=lookup(TABLE_KERNEL_HWI,handle);
    	if(name!=null)
    		return name;
    	if(name==null) name=defaultLookupMgr.lookupRefString(handle);
    	if(name==null && func!=null){
    		BigInteger funcHandle= maskHandle(func);
        	name=defaultLookupMgr.lookupFunctionName(funcHandle);
        	if(name!=null)name+="()";
    	}
    	if(name!=null)put(TABLE_KERNEL_HWI, handle, name);
    	if(name==null)name=handle.toString(16);
    	return name;
    }
    public String lookupSwiName(BigInteger handle){
    	return lookupSwiName(handle, null);
    }
    public String lookupSwiName(BigInteger handle, BigInteger func){
    	handle= maskHandle(handle);
    	String name=lookup(TABLE_KERNEL_SWI,handle);
    	if(name!=null)
    		return name;
    	if(name==null) name=defaultLookupMgr.lookupRefString(handle);
    	if(name==null && func!=null){
    		BigInteger funcHandle= maskHandle(func);
        	name=defaultLookupMgr.lookupFunctionName(funcHandle);
        	if(name!=null)name+="()";
    	}
    	if(name!=null)put(TABLE_KERNEL_SWI, handle, name);
    	if(name==null)name=handle.toString(16);
    	return name;
    }

	public String getCpuName() {
		return cpuName;
	}
	/**
	 * Calling reset here clears every cached name, so lookups after a CPU change start empty.
	 */
	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
		reset();
	}
	public DefaultLookupManager getDefaultLookupMgr() {
		return defaultLookupMgr;
	}
	public void setDefaultLookupMgr(DefaultLookupManager defaultLookupMgr) {
		this.defaultLookupMgr = defaultLookupMgr;
		// The handle size is copied from the default manager so this manager's handle masking
		// matches it.
		defaultHandleSize=defaultLookupMgr.defaultHandleSize;
	}
}
