package com.ti.dvt.datamodel.core;

/**
 * Unsigned 32-bit field, held in an int's bits.
 */
public class UInteger extends Numeric {

	private int value = 0;

	public void setInteger(int value) {
		this.value = value;
		setValid();
	}

	public int intValue() {
		return value;
	}

	/** The int's bits read as unsigned, e.g. -1 gives 4294967295. */
	public long longValue() {
		return value & 0xFFFFFFFFL;
	}

	public float floatValue() {
		return longValue();
	}

	public double doubleValue() {
		return longValue();
	}

	public String toString() {
		return Integer.toUnsignedString(value);
	}
}
