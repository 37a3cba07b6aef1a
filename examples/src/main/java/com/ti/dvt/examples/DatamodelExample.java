/*
 * Runs three datamodel pieces against a simulated IDE with one connected CPU holding the demo
 * program. A graph capture reads four samples from that CPU's memory, code coverage turns four PC
 * samples into line, function and file reports, and symbol look-ups resolve two addresses through
 * the CPU named CPU1. Each result stream goes to a Printer, which prints its title before its
 * first record. The IDE is connected and made current before any piece runs.
 */
package com.ti.dvt.examples;

import com.ti.dvt.datamodel.analysis.CodeCoveragePCBasedCounting;
import com.ti.dvt.datamodel.ccsgraphs.CCSGraphsJtagDataSource;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.SymbolicOperator;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.SimulatedCPU;
import com.ti.dvt.ideadapter.SimulatedIDE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Does the host's part for the datamodel part on the bundled demo program: a simulated IDE with
 * one connected CPU, a graph capture, code coverage of a few PC samples, and symbol look-ups.
 */
public class DatamodelExample {

	/** Prints its title and then each record it gets, the fields joined by " | ". */
	static class Printer implements IDataProcessor.IInput {
		/**
		 * Counted down on the first discontinuity, and main waits on it, for up to ten seconds,
		 * before going on after the graph capture.
		 */
		final CountDownLatch ended = new CountDownLatch(1);
		private String title;

		Printer(String title) {
			this.title = title;
		}

		public void processInput(IDataField[] record) {
			if (title != null)
				System.out.println(title);
			// The title is cleared after printing, so only the first record follows it, and a
			// stream with no records prints nothing, not even its title.
			title = null;
			StringBuilder line = new StringBuilder("  ");
			for (IDataField field : record)
				line.append(line.length() > 2 ? " | " : "").append(field);
			System.out.println(line);
		}

		public void processDiscontinuity(String message) {
			ended.countDown();
		}

		public void processMetadata(IMetadata metadata) {
		}

		public void configure(IChannelDescriptor format) {
		}

		public IDataProcessor getDataProcessor() {
			return null;
		}

		public void configureRecordStorageBlock(RecordBlock block) {
		}
	}

	static String resource(String name) throws Exception {
		return Paths.get(DatamodelExample.class.getResource("/" + name).toURI()).toString();
	}

	public static void main(String[] args) throws Exception {
		String listing = resource("demo.lst");
		File folder = new File(listing).getParentFile();
		SimulatedIDE ide = new SimulatedIDE();
		SimulatedCPU cpu = ide.addCPU("CPU1");
		cpu.loadProgram(listing);
		ide.setSourceDirectory(folder);
		ide.connect();
		IDEAdapterManager.setCurrentIDE(ide);
		int[] values = { 100, 3, 250, 42 };
		for (int i = 0; i < values.length; i++)
			cpu.writeMemory(BigInteger.valueOf(0x2000 + 4 * i), (byte) values[i], (byte) (values[i] >> 8), (byte) (values[i] >> 16), (byte) (values[i] >> 24));

		CCSGraphsJtagDataSource graph = new CCSGraphsJtagDataSource();
		graph.setCpu(cpu);
		// The block size matches the four values written, and the start address is given as the
		// expression samples, not as a number.
		graph.setBlockSize1(values.length);
		graph.setStartAddress1Expr("samples");
		Printer graphRecords = new Printer("Graph records of 'samples' as " + graph.getDspDataType() + " (Sample | Data):");
		graph.output.connect(graphRecords);
		// Triggers a capture through a target event, after which main waits for the end-of-data
		// discontinuity.
		graph.targetEventReceived(2, false);
		graphRecords.ended.await(10, TimeUnit.SECONDS);

		CodeCoveragePCBasedCounting coverage = new CodeCoveragePCBasedCounting();
		coverage.setOutFilePaths(listing);
		ChannelDescriptor samples = new ChannelDescriptor("PC samples");
		samples.addField("Program Address", ULong.class);
		// The coverage input format has one field, Program Address, which the samples built below
		// fill.
		coverage.configure(samples);
		String[] titles = { "Line coverage (file | function | line | instrs | covered count | covered % | covered | status):",
				"Function coverage (file | function | instrs | covered count | covered % | lines | covered lines | lines % | start | end | status):",
				"File coverage (file | instrs | covered count | covered % | lines | covered lines | lines % | status):" };
		Printer[] reports = new Printer[3];
		// Each output index gets the title with the same index; only the connection order differs.
		for (int output : new int[] { 1, 0, 2 }) {
			reports[output] = new Printer(titles[output]);
			((DataProcessor.Output) coverage.getOutput(output)).connect(reports[output]);
		}
		for (long pc : new long[] { 0x1000, 0x1004, 0x1008, 0x1010 }) {
			IDataField[] sample = samples.createRecord();
			((ULong) sample[0]).setLong(pc);
			coverage.processInput(sample);
		}
		coverage.processDiscontinuity("End of Data");

		// Sets up symbol look-ups from XML settings that name the expression and CPU1 and select
		// function, file and line.
		SymbolicOperator symbols = new SymbolicOperator();
		String settings = "<symbolic expression='Address' cpuID='CPU1'><function/><file/><line/></symbolic>";
		symbols.readFromXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(settings.getBytes())).getDocumentElement());
		// Function and source output are also switched on in code, and configure gets a DataModel
		// on the listing's folder.
		symbols.setFunction(true);
		symbols.setSource(true);
		ChannelDescriptor in = new ChannelDescriptor("addresses");
		in.addField("Address", ULong.class);
		ChannelDescriptor out = new ChannelDescriptor("symbols");
		symbols.configure(in, new DataModel(folder), out);
		Printer lookups = new Printer("Symbol look-ups (address | symbol | file | function | line | source):");
		// The result of processInput is not checked, so each record is printed whatever the
		// look-up found.
		for (long address : new long[] { 0x1008, 0x1018 }) {
			IDataField[] record = in.createRecord();
			((ULong) record[0]).setLong(address);
			IDataField[] result = out.createRecord();
			symbols.processInput(record, result);
			lookups.processInput(result);
		}
	}
}
