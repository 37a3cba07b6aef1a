/*
 * Drives CodeCoveragePCBasedCounting with address samples against listings and checks the rows of
 * its four coverage outputs. Each test configures the counter with a listing and feeds records of
 * a two-field input format; each collection ends with a discontinuity. The sinks are cleared
 * before every run, so assertions see only the rows written for the last collection. The cases
 * cover per-collection counting, samples marked bad, merging across collections and switching
 * programs on CpuInfo metadata.
 */
package com.ti.dvt.datamodel.analysis;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Sink;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.target.CpuInfo;
import com.ti.dvt.datamodel.metadata.target.ProgramLoadedEvent;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.SimulatedIDE;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CodeCoverageTest {
	final CodeCoveragePCBasedCounting cc = new CodeCoveragePCBasedCounting();
	final ChannelDescriptor in = new ChannelDescriptor("samples");
	// outputs 0..3: line, function, file, instruction coverage
	final Sink[] out = { new Sink(), new Sink(), new Sink(), new Sink() };

	void configure() throws Exception {
		configure("program.lst");
	}

	void configure(String listing) throws Exception {
		cc.setOutFilePaths(Sink.resource(listing));
		// Field 0 holds the sampled address and field 1 the trace status text that sample fills
		// in.
		in.addField("Program Address", ULong.class);
		in.addField("Trace Status", Label.class);
		cc.configure(in);
		// Each output gets its own sink, in the order named above the out field.
		for (int i = 0; i < 4; i++)
			((DataProcessor.Output) cc.getOutput(i)).connect(out[i]);
	}

	void sample(long address, String status) throws Exception {
		// The record comes from the same descriptor, so each field is of the class added in
		// configure.
		IDataField[] record = in.createRecord();
		((ULong) record[0]).setLong(address);
		((Label) record[1]).setText(status);
		cc.processInput(record);
	}

	void run(long... addresses) throws Exception {
		// Clearing first makes each run's rows stand on their own.
		for (Sink sink : out)
			sink.records.clear();
		for (long address : addresses)
			sample(address, "");
		// The discontinuity closes the collection; the first test checks that every sink receives
		// "end".
		cc.processDiscontinuity("end");
	}

	List<String> function(String name) {
		return out[1].rowsWith(1, name).get(0);
	}

	@Test
	void samplesGiveLineFunctionFileAndInstructionCoverage() throws Exception {
		cc.setOptimizedCode(true);
		configure();
		// 0x1000 and 0x1004 fall in main's range 4096 to 4111 and 0x1010 in helper's 4112 to 4119,
		// so main has 2 of 4 hit (50.0) and helper 1 of 2.
		run(0x1000, 0x1004, 0x1010);
		assertEquals(2, out[1].records.size());
		assertEquals(Arrays.asList("main.c", "int main(void)", "4", "2", "50.0", "2", "1", "50.0", "4096", "4111", ""), function("int main(void)"));
		assertEquals(Arrays.asList("main.c", "void helper(int)", "2", "1", "50.0", "1", "1", "100.0", "4112", "4119", ""), function("void helper(int)"));
		assertEquals(Arrays.asList(
				Arrays.asList("main.c", "int main(void)", "3", "2", "2", "100.0", "YES", ""),
				Arrays.asList("main.c", "int main(void)", "4", "2", "0", "0.0", "NO", ""),
				Arrays.asList("main.c", "void helper(int)", "8", "2", "1", "50.0", "YES", "")), out[0].records);
		// The file row sums the function rows: 4+2=6 with 2+1=3 hit gives 50.0, and 2+1 lines with
		// 1+1 hit give 200/3.
		assertEquals(Arrays.asList(Arrays.asList("main.c", "6", "3", "50.0", "3", "2", String.valueOf(200.0 / 3), "")), out[2].records);
		assertEquals(6, out[3].records.size());
		assertEquals(Arrays.asList("main.c", "void helper(int)", "8", "4116", "RET", "NO"), out[3].records.get(5));
		for (Sink sink : out)
			assertEquals("end", sink.discontinuities.poll());
	}

	@Test
	void generatedFunctionsAreCountedPerCollectionAndSkippedWithoutLines() throws Exception {
		cc.setOptimizedCode(true);
		configure("generated.lst");
		// 0x500c is hit in this run but not in the next one, so its row below reads NO; 0x5000
		// gets no instruction row at all.
		run(0x5000, 0x5008, 0x500c, 0x5010);
		run(0x5008, 0x5010);
		assertEquals(Arrays.asList(
				Arrays.asList("gen.c", "unknown_0x5008", "0", "20488", "MOV R2, R3", "YES"),
				Arrays.asList("gen.c", "unknown_0x5008", "0", "20492", "BX LR", "NO"),
				Arrays.asList("isr.c", "void handler(void)", "30", "20496", "PUSH {LR}", "YES"),
				Arrays.asList("isr.c", "void handler(void)", "31", "20500", "POP {PC}", "NO")), out[3].records);
		// the second unknown_0x5008 row is the one outputUnknownFunctionCoverage writes
		assertEquals(Arrays.asList("2", "1"), out[1].rowsWith(1, "unknown_0x5008").get(1).subList(2, 4));
	}

	@Test
	void badSamplesAreMarkedOnlyInTheirCollectionAndLibraryIsShownOnRequest() throws Exception {
		cc.setShowTILibrary(true);
		configure();
		// Sent before run, whose samples and closing discontinuity make one collection with it;
		// main counts only 0x1000 as hit and is marked "Bad Data".
		sample(0x100c, "Sample not verified");
		run(0x1000, 0x1018);
		assertEquals("1", function("int main(void)").get(3));
		assertEquals("Bad Data", function("int main(void)").get(10));
		// libfn's range 4120 to 4127 holds 0x1018; its row appears because setShowTILibrary(true)
		// was set.
		assertEquals(Arrays.asList("lib.c", "void libfn(void)", "2", "1", "50.0", "1", "1", "100.0", "4120", "4127", ""), function("void libfn(void)"));
		assertEquals("Bad Data", out[0].rowsWith(2, "4").get(0).get(7));
		assertEquals("Bad Data", out[2].rowsWith(0, "main.c").get(0).get(7));
		assertEquals("", out[2].rowsWith(0, "lib.c").get(0).get(7));

		// This collection has no bad sample, so the marks are gone and lib.c shows 0 hits.
		run(0x1010);
		List<String> mainFile = out[2].rowsWith(0, "main.c").get(0);
		assertEquals(Arrays.asList("1", ""), Arrays.asList(mainFile.get(5), mainFile.get(7)));
		assertEquals("0", out[2].rowsWith(0, "lib.c").get(0).get(5));
		assertEquals("", function("int main(void)").get(10));
		assertEquals("", out[0].rowsWith(2, "4").get(0).get(7));

		ProgramLoadedEvent loaded = new ProgramLoadedEvent();
		// The event is forwarded, as the first metadata of output 0, and the next collection shows
		// no bad mark.
		cc.processMetadata(loaded);
		run(0x1000);
		assertEquals("", function("int main(void)").get(10));
		assertSame(loaded, out[0].metadata.get(0));
	}

	@Test
	void mergeKeepsSamplesAndCpuInfoSwitchesToTheCpusProgram() throws Exception {
		configure();
		run(0x1000);
		run(0x1004);
		assertEquals("1", function("int main(void)").get(3));
		cc.setMerge(true);
		// With merge on, hits of both collections add up: 0x1000 and 0x1004 give 2 where the pair
		// above gave 1.
		run(0x1000);
		run(0x1004);
		assertEquals("2", function("int main(void)").get(3));

		SimulatedIDE ide = new SimulatedIDE();
		ide.addCPU("CPU1").loadProgram(Sink.resource("other.lst"));
		IDEAdapterManager.setCurrentIDE(ide);
		CpuInfo cpuInfo = new CpuInfo("CPU1", null, 1, 2, 3);
		// The CpuInfo names CPU1, whose loaded program is other.lst; other spans 4096 to 4103 and
		// so holds 0x1004. The info also reaches output 3.
		cc.processMetadata(cpuInfo);
		cc.setMerge(false);
		run(0x1004);
		assertEquals(Arrays.asList(Arrays.asList("other.c", "void other(void)", "2", "1", "50.0", "1", "1", "100.0", "4096", "4103", "")), out[1].records);
		assertSame(cpuInfo, out[3].metadata.get(0));
		// Clears the IDE set above from the shared manager.
		IDEAdapterManager.setCurrentIDE(null);
	}
}
