package com.ti.dvt.datamodel.core;

/**
 * The layout of the records of a channel: ordered, named fields with their classes.
 */
public interface IChannelDescriptor {

	public enum DisplayFormat { Decimal, Hex }

	void addField(String name, Class<?> fieldClass);

	int fieldCount();

	/** The index of the named field; fails for an unknown name. */
	int findField(String name);

	Class<?> getFieldClass(int index);

	/** A new record holding one new field object per field. */
	IDataField[] createRecord() throws IllegalAccessException, InstantiationException;

	/** Sets how the field added last is shown, with the given number of digits (0 for any). */
	void setDisplayFormat(DisplayFormat format, int digits);
}
