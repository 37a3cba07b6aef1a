/*
 * Checks CCSGraphsJtagDataSource against a simulated CPU whose program puts buf at 0x2000. Values
 * are written to target memory as little-endian bytes, a capture is triggered by a timer or a
 * target event, and the records reaching a sink are compared as strings. Each record has two
 * fields, a running count and the value read; a capture ends with an "End of Data" discontinuity
 * that the tests wait for.
 */
package com.ti.dvt.datamodel.ccsgraphs;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.datamodel.core.Sink;
import com.ti.dvt.ideadapter.SimulatedCPU;
import com.ti.dvt.ideadapter.SimulatedIDE;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GraphDataSourceTest {
	static final BigInteger BUF = BigInteger.valueOf(0x2000);
	SimulatedCPU cpu;

	@BeforeEach
	void setUp() throws Exception {
		SimulatedIDE ide = new SimulatedIDE();
		cpu = ide.addCPU("CPU1");
		cpu.loadProgram(Sink.resource("program.lst"));
		ide.connect();
	}

	/**
	 * Low byte first: le(0xBEEF, 2) is {0xEF, 0xBE}, and a negative value keeps its sign bits, so
	 * le(-2, 4) is FE FF FF FF.
	 */
	static byte[] le(long value, int bytes) {
		byte[] out = new byte[bytes];
		for (int i = 0; i < bytes; i++)
			out[i] = (byte) (value >> (8 * i));
		return out;
	}

	/**
	 * The data type is passed as its shown name from dspdata_name, as the source's settings hold
	 * it.
	 */
	CCSGraphsJtagDataSource source(String type, int blockSize) {
		CCSGraphsJtagDataSource ds = new CCSGraphsJtagDataSource();
		ds.setCpu(cpu);
		ds.setDspDataType(type);
		ds.setBlockSize1(blockSize);
		ds.setStartAddress1Expr("buf");
		return ds;
	}

	Sink capture(CCSGraphsJtagDataSource ds) throws Exception {
		Sink sink = new Sink();
		ds.output.connect(sink);
		// Event 2 starts a capture on a freshly connected source.
		ds.targetEventReceived(2, false);
		assertEquals("End of Data", sink.awaitDiscontinuity());
		return sink;
	}

	@Test
	void timerCaptureSendsRecordsAndConnectEventsGateTriggers() throws Exception {
		cpu.writeMemory(BUF, le(7, 4));
		cpu.writeMemory(BUF.add(BigInteger.valueOf(4)), le(-2, 4));
		CCSGraphsJtagDataSource ds = source(IGraphEnums.dspdata_name[IGraphEnums.DspDataType.INT32.ordinal()], 2);
		Sink sink = new Sink();
		ds.output.connect(sink);
		assertEquals(2, sink.format.fieldCount());
		ds.scheduleTimer(5);
		assertEquals("End of Data", sink.awaitDiscontinuity());
		// The two words at buf, read as signed 32-bit values, give 7 and -2 with counts 0 and 1.
		assertEquals(Arrays.asList(Arrays.asList("0", "7"), Arrays.asList("1", "-2")), sink.records);
		assertEquals(BUF, ds.getStartAddressX1());

		// After event 6, event 2 gives no discontinuity within 200 ms; after event 5, event 4
		// does.
		ds.targetEventReceived(6, false);
		ds.targetEventReceived(2, false);
		Thread.sleep(200);
		assertTrue(sink.discontinuities.isEmpty());
		ds.targetEventReceived(5, false);
		ds.targetEventReceived(4, false);
		assertEquals("End of Data", sink.awaitDiscontinuity());
		// The count carries on across captures: the second capture's records are numbered 2 and 3,
		// so the fourth holds 3 and -2.
		assertEquals(Arrays.asList("3", "-2"), sink.records.get(3));
	}

	@Test
	void dataTypesConvertPerTheirWidthAndSign() throws Exception {
		// 0xF0 as INT8 is 240-256 = -16; 40000 as INT16 is 40000-65536 = -25536; the INT64 case is
		// -2^32 + 5.
		Object[][] cases = {
				{ IGraphEnums.DspDataType.INT8, le(0xF0, 1), "-16" },
				{ IGraphEnums.DspDataType.UINT8, le(0xF0, 1), "240" },
				{ IGraphEnums.DspDataType.INT16, le(40000, 2), "-25536" },
				{ IGraphEnums.DspDataType.UINT32, le(-1, 4), "4294967295" },
				{ IGraphEnums.DspDataType.INT64, le(0xFFFFFFFF00000005L, 8), "-4294967291" },
				{ IGraphEnums.DspDataType.IEEEFP32, le(Float.floatToIntBits(1.5f), 4), "1.5" },
				{ IGraphEnums.DspDataType.IEEEFP64, le(Double.doubleToLongBits(-2.25), 8), "-2.25" } };
		for (Object[] c : cases) {
			// Zeroing 8 bytes first keeps bytes of a wider earlier case from lying behind a
			// narrower value.
			cpu.writeMemory(BUF, new byte[8]);
			cpu.writeMemory(BUF, (byte[]) c[1]);
			Sink sink = capture(source(IGraphEnums.dspdata_name[((IGraphEnums.DspDataType) c[0]).ordinal()], 1));
			assertEquals(c[2], sink.records.get(0).get(1), c[0].toString());
		}
	}

	@Test
	void dualTimeGraphReadsBothBlocks() throws Exception {
		cpu.writeMemory(BUF, le(11, 4));
		cpu.writeMemory(BUF.add(BigInteger.valueOf(4)), le(12, 4));
		// Block 2 starts at 0x2010, past block 1's 8 bytes.
		cpu.writeMemory(BigInteger.valueOf(0x2010), le(21, 4));
		CCSGraphsJtagDataSource ds = source(IGraphEnums.dspdata_name[IGraphEnums.DspDataType.INT32.ordinal()], 2);
		ds.setGraphType(IGraphEnums.graph_name[IGraphEnums.GraphType.DUAL_TIME.ordinal()]);
		ds.setBlockSize2(1);
		ds.setStartAddress2Expr("0x2010");
		List<List<String>> records = capture(ds).records;
		assertEquals(3, records.size());
		// Block 1's two values come first, then block 2's one value.
		assertEquals(Arrays.asList("11", "12", "21"), Arrays.asList(records.get(0).get(1), records.get(1).get(1), records.get(2).get(1)));
		assertEquals(BigInteger.valueOf(0x2010), ds.getStartAddressX2());
	}

	@Test
	void deviceHelperEvaluatesReadsAndConnects() {
		DS ds = new DS();
		assertEquals(-1, ds.readMemory(BUF, (short) 0, 2, new int[1]));
		assertFalse(ds.connectDevice());
		ds.dev = cpu;
		assertTrue(ds.connectDevice());
		cpu.setConnected(false);
		assertFalse(ds.connectDevice());
		assertThrows(IllegalArgumentException.class, () -> ds.eval("buf"));
		cpu.setConnected(true);
		assertEquals(0x2000, ds.eval("buf"));
		assertEquals(BigInteger.valueOf(0x10), ds.eval2("0x10"));
		assertThrows(IllegalArgumentException.class, () -> ds.eval2("nosuch"));
		assertEquals(1, ds.getMemoryPageIndex("Data"));
		assertEquals(0, ds.getMemoryPageIndex("nosuch"));
		// Writes 0xEF then 0xBE at buf.
		cpu.writeMemory(BUF, le(0xBEEF, 2));
		int[] read = new int[1];
		assertEquals(0, ds.readMemory(BUF, ds.getMemoryPageIndex("Data"), 1, read));
		assertEquals(0xBEEF, read[0]);
	}
}
