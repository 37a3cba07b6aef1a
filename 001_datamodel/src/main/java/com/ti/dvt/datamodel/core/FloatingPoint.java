/*
 * Double-valued record field; the integer getters cast, so they truncate toward zero: 2.9 gives 2
 * and -2.9 gives -2. assign also marks the field valid again.
 */
package com.ti.dvt.datamodel.core;

/**
 * Floating point field.
 */
public class FloatingPoint extends Numeric {

	private double value = 0;

	public FloatingPoint() {
	}

	public FloatingPoint(double value) {
		this.value = value;
	}

	public void assign(double value) {
		this.value = value;
		setValid();
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public float floatValue() {
		return (float) value;
	}

	public double doubleValue() {
		return value;
	}

	public String toString() {
		return Double.toString(value);
	}
}
