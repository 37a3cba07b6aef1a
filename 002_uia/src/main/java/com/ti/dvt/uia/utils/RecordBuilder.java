/*
 * Builds a record from an object's public fields: a channel descriptor listing each field's name
 * and type, and a parallel array of the field values cast to IDataField. A null object yields
 * null, and a field neither declared as nor holding an IDataField throws a RuntimeException.
 */
package com.ti.dvt.uia.utils;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;

import java.lang.reflect.Field;

public class RecordBuilder {
	public static class Record {
		public ChannelDescriptor cd;
		public IDataField[] data;

		public Record(String recName, int fieldsNum) {
			cd = new ChannelDescriptor(recName);
			data = new IDataField[fieldsNum];
		}
	}

	public static Record buildRecordByObj(String name, Object pubdata) {
		if (pubdata == null) {
			return null;
		}
		Field[] fields = pubdata.getClass().getFields();
		Record rec = new Record(name, fields.length);

		for (int i = 0; i < fields.length; ++i) {
			Object value;
			String fieldName;
			try {
				value = fields[i].get(pubdata);
				fieldName = fields[i].getName();
				// A null value in a field whose declared type is not an IDataField fails this
				// check.
				if (!IDataField.class.isAssignableFrom(fields[i].getType()) && !(value instanceof IDataField)) {
					throw new RuntimeException("Non-IDataField type is not supported");
				}
				// Interface-typed fields with a value record the value's concrete class rather
				// than the interface.
				if (fields[i].getType().isInterface() && value != null) {
					rec.cd.addField(fieldName, value.getClass());
				} else {
					rec.cd.addField(fieldName, fields[i].getType());
				}
				rec.data[i] = (IDataField) value;
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		return rec;
	}
}
