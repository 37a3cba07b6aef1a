/*
 * Builds a channel's record layout in four parallel lists plus the channel name; index i of each
 * list describes field i, so the lists stay the same length because fields are only appended.
 * createRecord makes a new field object from each class with its no-argument constructor.
 */
package com.ti.dvt.datamodel.core;

import java.util.ArrayList;
import java.util.List;

public class ChannelDescriptor implements IChannelDescriptor {

	private final String name;
	private final List<String> fieldNames = new ArrayList<String>();
	private final List<Class<?>> fieldClasses = new ArrayList<Class<?>>();
	private final List<DisplayFormat> displayFormats = new ArrayList<DisplayFormat>();
	private final List<Integer> displayDigits = new ArrayList<Integer>();

	public ChannelDescriptor(String name) {
		this.name = name;
	}

	/**
	 * Each new field starts as Decimal with 0 digits until setDisplayFormat changes it.
	 */
	public void addField(String name, Class<?> fieldClass) {
		fieldNames.add(name);
		fieldClasses.add(fieldClass);
		displayFormats.add(DisplayFormat.Decimal);
		displayDigits.add(0);
	}

	public int fieldCount() {
		return fieldNames.size();
	}

	public int findField(String name) {
		// With duplicate names, indexOf gives the first field that has the name.
		int index = fieldNames.indexOf(name);
		if (index < 0)
			throw new IllegalArgumentException("No field '" + name + "' in " + this.name);
		return index;
	}

	public Class<?> getFieldClass(int index) {
		return fieldClasses.get(index);
	}

	@SuppressWarnings("deprecation")
	public IDataField[] createRecord() throws IllegalAccessException, InstantiationException {
		IDataField[] record = new IDataField[fieldClasses.size()];
		for (int i = 0; i < record.length; i++)
			record[i] = (IDataField) fieldClasses.get(i).newInstance();
		return record;
	}

	public void setDisplayFormat(DisplayFormat format, int digits) {
		// On a descriptor with no fields, last is -1 and List.set throws
		// IndexOutOfBoundsException.
		int last = fieldNames.size() - 1;
		displayFormats.set(last, format);
		displayDigits.set(last, digits);
	}
}
