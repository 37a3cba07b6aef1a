/*
 * Checks SymbolTable's two symbol sources: an object file read directly, and a CPU in the current
 * IDE. The IDE source answers only after the IDE connects and when the object file name fits the
 * loaded program; TASKS.LST in another folder works, while other.out does not. A table with no
 * source set uses the IDE CPU while it is connected and reads the object file otherwise. The
 * global IDE is cleared after each test.
 */
package com.ti.dvt.uia.dp;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.SimulatedCPU;
import com.ti.dvt.ideadapter.SimulatedIDE;

import java.math.BigInteger;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SymbolTableTest {

	static BigInteger h(long value) {
		return BigInteger.valueOf(value);
	}

	String listing() throws Exception {
		return Paths.get(getClass().getResource("/tasks.lst").toURI()).toString();
	}

	@AfterEach
	void noIDE() {
		IDEAdapterManager.setCurrentIDE(null);
	}

	@Test
	void objectFileAnswersNamesValuesStringsAndLines() throws Exception {
		SymbolTable table = new SymbolTable();
		table.setSymbolSource(SymbolTable.SymbolSource.OFS);
		// With no object file yet, there is no value and no exception.
		assertNull(table.getSymbolValue("myTask"));
		table.setObjFileName(listing());
		assertEquals(h(0x3010), table.getSymbolValue("myTask"));
		assertEquals("myTask", table.getSymbolName(h(0x3010)));
		// No data symbol is expected at 0x3004.
		assertNull(table.lookupDataSymbol(h(0x3004))[0]);
		assertEquals("taskFxn", table.lookupFuncName(h(0x1004))[0]);
		assertNull(table.getFunctionName(h(0x2000)));
		assertEquals("worker", table.lookupDataString(h(0x4000))[0]);
		assertEquals(10, table.getFuncFirstLineNumber("taskFxn"));
		assertEquals(14, table.getFuncLastLineNumber("taskFxn"));
		assertEquals(12, table.getFuncLineNumber("taskFxn", h(0x100a)));
		assertEquals(10, table.getFuncLineNumber("taskFxn", null));
		assertEquals("task.c", table.getFuncFileName("taskFxn"));
		// An unknown name, or a name that is not a function, gives -1.
		assertEquals(-1, table.getFuncLineNumber("nosuch", null));
		assertEquals(-1, table.getFuncFirstLineNumber("myTask"));
	}

	@Test
	void ideSourceNeedsAConnectedCpuAndAutoFallsBackToTheObjectFile() throws Exception {
		SimulatedIDE ide = new SimulatedIDE();
		SimulatedCPU cpu = ide.addCPU("board/C64XP_0");
		cpu.loadProgram(listing());
		IDEAdapterManager.setCurrentIDE(ide);

		SymbolTable table = new SymbolTable();
		table.setSymbolSource(SymbolTable.SymbolSource.IDE);
		// The short name C64XP_0 is enough to match the CPU registered as board/C64XP_0.
		table.setCpuName("C64XP_0");
		// Before an object file is set and the IDE connects, the IDE source yields nothing.
		assertNull(table.getSymbolValue("myTask"));
		table.setObjFileName("/build/TASKS.LST");
		ide.connect();
		assertEquals(h(0x3010), table.getSymbolValue("myTask"));
		table.setObjFileName("/build/other.out");
		assertNull(table.getSymbolPackage());

		SymbolTable auto = new SymbolTable();
		auto.setCpuName("C64XP_0");
		assertSame(cpu, auto.getSymbolPackage().getIDECPU());
		cpu.setConnected(false);
		auto.setObjFileName(listing());
		// After the CPU disconnects, setting the object file makes the package read the file
		// without an IDE CPU, and functions still resolve.
		assertNull(auto.getSymbolPackage().getIDECPU());
		assertEquals("taskFxn", auto.getFunctionName(h(0x1000)));
	}
}
