/*
 * Exercises SymbolicOperator, which turns an address from each input record into symbol, function,
 * line, source, disassembly and section fields of an output record. The lookup helper fills one
 * record of the input format, runs the operator and renders the result as text. Because of this,
 * each test first adds the input fields and calls configure to fill the out descriptor. The tests
 * cover symbols read from a listing file, settings read from XML with a simulated IDE, and how bad
 * expressions affect configuration.
 */
package com.ti.dvt.datamodel.core;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.SimulatedIDE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SymbolicOperatorTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets a fresh operator and
	 * fresh descriptors.
	 */
	final SymbolicOperator op = new SymbolicOperator();
	final ChannelDescriptor in = new ChannelDescriptor("in");
	final ChannelDescriptor out = new ChannelDescriptor("out");

	List<String> lookup(long address) throws Exception {
		IDataField[] record = in.createRecord();
		((ULong) record[0]).setLong(address);
		// When the input has a second field, as the load-address test adds, that field gets
		// 0x1010.
		if (record.length > 1)
			((ULong) record[1]).setLong(0x1010);
		IDataField[] result = out.createRecord();
		assertTrue(op.processInput(record, result));
		String[] text = new String[result.length];
		for (int i = 0; i < result.length; i++)
			text[i] = (result[i] instanceof Numeric && !((Numeric) result[i]).isValidNumber()) ? "-" : String.valueOf(result[i]);
		return Arrays.asList(text);
	}

	@Test
	void addressesGetSymbolFunctionLineSourceSectionAndDisassembly() throws Exception {
		String listing = Sink.resource("program.lst");
		String dir = new File(listing).getParent();
		String source = new File(dir, "main.c").getPath();
		op.setDisplayAllFields(true);
		// Turns on each output field through its setter, found by reflection; for example "Symbol"
		// calls setSymbol(true), and a misspelled name fails with NoSuchMethodException.
		for (String flag : new String[] { "Symbol", "Filename", "Function", "LineNumber", "ColumnNumber", "StartAddress", "EndAddress", "Source", "Disassembly", "Section", "SectionStringData", "Library", "BitSize", "FunctionStart" })
			SymbolicOperator.class.getMethod("set" + flag, boolean.class).invoke(op, true);
		op.setFullSignature(true);
		op.setNoSymbolFoundAddress(true);
		op.setSourcePath(dir);
		op.setSymbolPackage(new String[] { listing }, null);
		// The expression is set before the Address field exists, and configure checks it against
		// the input format.
		op.evaluator.setExpression("Address");
		in.addField("Address", ULong.class);
		op.configure(in, new DataModel(new File(dir)), out);
		// With every field enabled, the output holds 15 fields: the address, then one per flag in
		// the order set above.
		assertEquals(15, out.fieldCount());

		// 0x1008 = 4104 lies inside main, which spans 4096 to 4112, and it is not main's first
		// address, so the last entry is 0.
		assertEquals(Arrays.asList("4104", "main", source, "int main(void)", "4", "5", "4096", "4112", "    helper(1);", "CALL helper", ".text", null, "false", "0", "0"), lookup(0x1008));
		// 0x1000 = 4096 is main's start, so the function-start entry is 1.
		assertEquals(Arrays.asList("4096", "main", source, "int main(void)", "3", "1", "4096", "4112", "int main(void) {", "MOV A0, A1", ".text", null, "false", "0", "1"), lookup(0x1000));
		// 0x1004 falls on the same line as 0x1000, so it shows that line's source text.
		assertEquals("int main(void) {", lookup(0x1004).get(8));
		// The same source line must come back after onSymbolPackageEvent is called.
		op.onSymbolPackageEvent(0, null);
		assertEquals("    helper(1);", lookup(0x1008).get(8));
		// 0x2010 = 8208 is the data symbol buf in .data. It has no file, function or source, so
		// those are null and its line and address numbers are invalid; its bit size is 32 and its
		// section string is "hello".
		assertEquals(Arrays.asList("8208", "buf", null, null, "-", "-", "-", "-", null, null, ".data", "hello", "false", "32", "0"), lookup(0x2010));
		// With setNoSymbolFoundAddress on, an address that has no symbol gets its own hex text,
		// 0x10, as the symbol.
		assertEquals("0x10", lookup(0x10).get(1));
	}

	@Test
	void xmlSettingsLoadAddressAndFieldSelectionChooseWhatIsLookedUp() throws Exception {
		SimulatedIDE ide = new SimulatedIDE();
		// The simulated CPU named by the XML's cpuID supplies the symbols, so no listing path is
		// set on the operator.
		ide.addCPU("CPU1").loadProgram(Sink.resource("program.lst"));
		IDEAdapterManager.setCurrentIDE(ide);
		// The attributes give the expression, CPU and name, and the child elements pick function,
		// line and symbol.
		String xml = "<op expression='Address' cpuID='CPU1' name='Where'><function/><line/><symbol/></op>";
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
		op.readFromXML(root);
		op.setFunctionStart(true);
		op.setLoadAddress("Load");
		in.addField("Address", ULong.class);
		in.addField("Load", ULong.class);
		op.configure(in, null, out);
		assertEquals("Where", op.getName());
		assertEquals(Arrays.asList("20480", "helper", "8", "1"), lookup(0x5000));

		// A duplicate name is accepted and kept as given. After only Symbol is selected, the other
		// two columns turn invalid and show as "-".
		assertTrue(op.selectFields(new String[] { "Symbol", "Symbol" }));
		assertArrayEquals(new String[] { "Symbol", "Symbol" }, op.getSelectedFields());
		assertEquals(Arrays.asList("20480", "helper", "-", "-"), lookup(0x5000));
		// An unknown name makes selectFields return false, and the next lookup gives zero and null
		// values.
		assertFalse(op.selectFields(new String[] { "Nothing" }));
		assertEquals(Arrays.asList("0", null, "0", "0"), lookup(0x5000));
		// The current IDE is global, so it is reset here.
		IDEAdapterManager.setCurrentIDE(null);
	}

	@Test
	void expressionErrorsSkipOrFailConfiguration() throws Exception {
		in.addField("Address", ULong.class);
		in.addField("Name", Label.class);
		op.setSymbol(true);
		op.evaluator.setExpression("Missing");
		// An expression naming an unknown field does not throw here; configure just produces no
		// output fields.
		op.configure(in, null, out);
		assertEquals(0, out.fieldCount());

		op.evaluator.setExpression("Name");
		// A Label field cannot serve as the address, so this configure throws
		// ConfigurationException.
		assertThrows(DataModel.ConfigurationException.class, () -> op.configure(in, null, out));
		op.evaluator.setExpression("Address");
		op.setLoadAddress("Address + Nope");
		// A bad load-address expression also makes configuration fail.
		assertThrows(DataModel.ConfigurationException.class, () -> op.configure(in, null, new ChannelDescriptor("out")));
	}
}
