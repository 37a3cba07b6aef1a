/*
 * Checks rules of the datamodel's field types: unsigned conversions between Java longs and
 * BigInteger, parsing and evaluating expressions over a record format, and record creation from a
 * ChannelDescriptor. Each test builds its own descriptor, so the tests share no state.
 */
package com.ti.dvt.datamodel.core;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class FieldRulesTest {

	@Test
	void unsignedConversionsKeepAllBits() {
		// 2^64 - 1 is the largest unsigned 64-bit value, and its bit pattern as a signed long is
		// -1, so the two conversions must map one onto the other without losing the top bit.
		BigInteger max = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);
		assertEquals(max, ULong.longToBigInteger(-1));
		assertEquals(-1, ULong.bigIntegerToLong(max));
		assertEquals(max, new ULong(max).bigIntegerValue());
		// A ULong built from a null BigInteger is expected to report an invalid number rather than
		// zero.
		assertFalse(new ULong((BigInteger) null).isValidNumber());
		UInteger u = new UInteger();
		u.setInteger(-1);
		// setInteger(-1) sets all 32 bits, and read back as unsigned that is 2^32 - 1 =
		// 4294967295.
		assertEquals(4294967295L, u.longValue());
	}

	@Test
	void expressionsAddFieldsAndNumbersAndRejectUnknownNames() throws Exception {
		ChannelDescriptor format = new ChannelDescriptor("in");
		format.addField("Program Address", ULong.class);
		format.addField("Text", Label.class);
		IDataField[] record = format.createRecord();
		((ULong) record[0]).setLong(0x100);
		ExpressionParser parser = new ExpressionParser();
		// Before any expression is set, evaluate is expected to return null.
		assertNull(parser.evaluate(record));
		parser.setExpression("Program Address + 0x10 - 2");
		parser.parseExpression(format, null);
		// 0x100 + 0x10 - 2 = 0x10E, and the field name 'Program Address' is matched with its
		// space.
		assertEquals(0x10E, ((ULong) parser.evaluate(record)).longValue());
		((ULong) record[0]).setUninitialized();
		// An uninitialized operand makes the result an invalid number instead of throwing.
		assertFalse(((ULong) parser.evaluate(record)).isValidNumber());
		// Each of these must fail at parse time: an unknown name, a dangling operator, a Label
		// used in arithmetic, and a malformed hex literal.
		for (String bad : new String[] { "Nope + 1", "Program Address +", "Text + 1", "0xZZ" }) {
			parser.setExpression(bad);
			assertThrows(ParseException.class, () -> parser.parseExpression(format, null), bad);
		}
	}

	@Test
	void recordsHoldNewFieldsAndUnknownFieldsFail() throws Exception {
		ChannelDescriptor format = new ChannelDescriptor("in");
		format.addField("A", ULong.class);
		format.addField("B", Label.class);
		IDataField[] first = format.createRecord();
		assertTrue(first[0] instanceof ULong && first[1] instanceof Label);
		assertNotSame(first[0], format.createRecord()[0]);
		assertEquals(1, format.findField("B"));
		assertThrows(IllegalArgumentException.class, () -> format.findField("C"));
	}
}
