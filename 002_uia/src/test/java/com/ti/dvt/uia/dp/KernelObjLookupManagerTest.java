/*
 * Traces the order in which KernelObjLookupManager finds a name for a kernel object handle. It
 * tries its own table for the current CPU first, then names held by the default lookup manager,
 * then symbols and functions from the listing. As a last resort it uses the handle itself in hex
 * without a prefix.
 */
package com.ti.dvt.uia.dp;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.uia.host.decoder.DefaultLookupManager;

import java.math.BigInteger;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class KernelObjLookupManagerTest {

	static BigInteger h(long value) {
		return BigInteger.valueOf(value);
	}

	@Test
	void namesComeFromTheCacheTraceSymbolsOrFunctionsElseTheHandle() throws Exception {
		SymbolTable symbols = new SymbolTable();
		symbols.setSymbolSource(SymbolTable.SymbolSource.OFS);
		symbols.setObjFileName(Paths.get(getClass().getResource("/tasks.lst").toURI()).toString());
		DefaultLookupManager defaults = new DefaultLookupManager(symbols);
		defaults.put(DefaultLookupManager.TABLE_REF_STRING, h(0x20), "fromTrace");
		KernelObjLookupManager names = new KernelObjLookupManager("kernel");
		names.setDefaultLookupMgr(defaults);
		names.setCpuName("CPU1");

		// A name put in the task table for CPU1 wins over every other source.
		names.put(KernelObjLookupManager.TABLE_KERNEL_TASK, h(0x10), "cached");
		assertEquals("cached", names.lookupTaskNameEx(h(0x10)));
		assertEquals("fromTrace", names.lookupTaskNameEx(h(0x20)));
		assertEquals("TSK_idle", names.lookupTaskNameEx(h(0x100003000L)));
		// When a function address is given, the name combines the function and the handle in hex,
		// as taskFxn()@3010.
		assertEquals("taskFxn()@3010", names.lookupTaskNameEx(h(0x3010), h(0x1004)));
		// With no name anywhere, the result is the handle's hex digits, 5555.
		assertEquals("5555", names.lookupTaskNameEx(h(0x5555)));
		// The plain table lookup now gives the same name, so the extended lookup stored what it
		// found.
		assertEquals("taskFxn()@3010", names.lookup(KernelObjLookupManager.TABLE_KERNEL_TASK, h(0x3010)));
		// For a Hwi, the function name alone is returned.
		assertEquals("taskFxn()", names.lookupHwiName(h(0x40), h(0x1000)));
		assertEquals("fromTrace", names.lookupSwiName(h(0x20)));
		assertEquals("50", names.lookupSwiName(h(0x50)));

		names.setCpuName("CPU2");
		// Tables are kept per CPU, so after switching to CPU2 the cached 0x10 entry is not found.
		assertNull(names.lookup(KernelObjLookupManager.TABLE_KERNEL_TASK, h(0x10)));
		defaults.defaultHandleSize = 8;
		names.setDefaultLookupMgr(defaults);
		// defaultHandleSize is changed and setDefaultLookupMgr is called again, after which 0x120
		// resolves to the name stored for 0x20.
		assertEquals("fromTrace", names.lookupHwiName(h(0x120)));
	}
}
