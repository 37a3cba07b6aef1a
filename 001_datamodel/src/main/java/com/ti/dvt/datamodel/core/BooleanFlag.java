/*
 * Boolean record field that reads as 1 or 0 through every Number getter; setFlag stores the value
 * and marks the field valid again after setUninitialized.
 */
package com.ti.dvt.datamodel.core;

/**
 * Boolean field; as a number it is 1 or 0.
 */
public class BooleanFlag extends Numeric {

	private boolean flag = false;

	public void setFlag(boolean flag) {
		this.flag = flag;
		setValid();
	}

	public int intValue() {
		return flag ? 1 : 0;
	}

	public long longValue() {
		return intValue();
	}

	public float floatValue() {
		return intValue();
	}

	public double doubleValue() {
		return intValue();
	}

	public String toString() {
		return Boolean.toString(flag);
	}
}
