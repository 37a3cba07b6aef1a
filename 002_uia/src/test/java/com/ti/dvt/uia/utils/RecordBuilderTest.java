/*
 * Checks that RecordBuilder turns an object's public IDataField fields, inherited ones included,
 * into a channel descriptor and a data array. The array holds the object's own field instances,
 * while the descriptor creates new records from the fields' runtime classes.
 */
package com.ti.dvt.uia.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;

import org.junit.jupiter.api.Test;

class RecordBuilderTest {
	public static class Base {
		public ULong id = new ULong(7);
	}

	public static class Event extends Base {
		public Label name = new Label("start");
		/**
		 * Declared as IDataField, yet the descriptor records its runtime class UInteger.
		 */
		public IDataField value = new UInteger();
		/**
		 * Package-private, so it is left out, and the record has three fields, not four.
		 */
		Label hidden = new Label("not public");
	}

	public static class Plain {
		public String text = "x";
	}

	@Test
	void publicDataFieldsBecomeDescriptorFieldsAndRecordData() throws Exception {
		Event event = new Event();
		RecordBuilder.Record record = RecordBuilder.buildRecordByObj("event", event);
		assertEquals(3, record.cd.fieldCount());
		assertSame(event.id, record.data[record.cd.findField("id")]);
		assertSame(event.name, record.data[record.cd.findField("name")]);
		assertEquals(UInteger.class, record.cd.getFieldClass(record.cd.findField("value")));
		assertTrue(record.cd.createRecord()[record.cd.findField("value")] instanceof UInteger);
		// A null object gives null, and an object whose only field is a String throws.
		assertNull(RecordBuilder.buildRecordByObj("none", null));
		assertThrows(RuntimeException.class, () -> RecordBuilder.buildRecordByObj("plain", new Plain()));
	}
}
