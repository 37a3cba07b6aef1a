/*
 * Wraps the IDECPU handle in dev to connect the target, map memory page names to indices, evaluate
 * expressions and read memory. Each method checks dev for null first and then returns a fallback
 * value.
 */
package com.ti.dvt.datamodel.ccsgraphs;

import com.ti.dvt.ideadapter.IDECPU;

import java.math.BigInteger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class DS {
	IDECPU dev;
	
    /**
     * When the target is not yet connected, this asks the IDE to connect on the UI thread, ignores
     * any exception and returns the state read afterwards.
     */
    boolean connectDevice(){
    	if (dev==null) {
    		return false;
    	}
    	else {
			if (dev.isTargetConnected()) {
				return true;
			} else {
				try {
					Display display = PlatformUI.getWorkbench().getDisplay();
					if (display != null) {
						// syncExec blocks until connect() has run on the UI thread, so the check
						// below sees its outcome.
						display.syncExec(new Runnable() {
							public void run() {
								dev.getIDE().connect();
							}
						});
					}
				} catch (Exception e) {
				}
				return dev.isTargetConnected();
			}
		}
    }
    
    String [] getMemoryPages(){
    	if (dev!=null) {
    		try {
				return dev.getMemoryPages();
			} catch (Exception e) {
				return null;
			}
    	}
    	return null;
    }
    
    /**
     * A null or empty name, an unknown name and a missing page list all give 0, the same as a
     * match on the first page; for pages {"A","B"}, "B" gives 1.
     */
    short getMemoryPageIndex(String page) {
    	if (page==null || page.length()==0) return 0;
    	String [] pages=getMemoryPages();
    	if (pages!=null)
    		for (int i=0; i<pages.length; i++) {
    			if (page.equals(pages[i])) {
    				return (short) i;
    			}
    		}
    	return 0;
    }
    
    /**
     * With dev null, succeed stays true, so 0 is returned rather than an exception.
     */
    long eval(String expr) throws IllegalArgumentException{
    	long v=0;
    	boolean succeed=true;
    	if (dev!=null)
    		try {
    			long [] result=new long[1];
    			StringBuffer symbol=new StringBuffer();
    			// A status of 0 means success, and the value comes back in the one-element array.
    			succeed = (dev.evaluate(expr, result, symbol)==0);
    			if (succeed) {
    				v=result[0];
    			}
			} catch (Exception e) {
				succeed=false;
			}
    	
    	if (!succeed) {
    		throw new IllegalArgumentException("Cannot evaluate "+expr);
    	} else {
    		return v;
    	}
    }
    
    /**
     * Same as eval but returns a BigInteger, and null when dev is null.
     */
    BigInteger eval2(String expr) throws IllegalArgumentException{
    	BigInteger v=null;
    	boolean succeed=true;
    	if (dev!=null)
    		try {
    			BigInteger [] result=new BigInteger[1];
    			StringBuffer symbol=new StringBuffer();
    			succeed = (dev.evaluate2(expr, result, symbol)==0);
    			if (succeed) {
    				v=result[0];
    			}
			} catch (Exception e) {
				succeed=false;
			}
    	
    	if (!succeed) {
    		throw new IllegalArgumentException("Cannot evaluate "+expr);
    	} else {
    		return v;
    	}
    }

 
	int readMemory(BigInteger xAddress, short page, int rwType, int [] nBuffer) {
			if (dev!=null){
				return dev.readMemory(xAddress, page, rwType, nBuffer);
			}
			// -1 is returned only when there is no device.
			return -1;
	}

}
