package com.ti.dvt.datamodel.core;

/**
 * A numeric record field. It is valid once given a value; setUninitialized marks it as holding
 * none.
 */
public abstract class Numeric extends Number implements IDataField {

	private boolean valid = true;

	public boolean isValidNumber() {
		return valid;
	}

	public void setUninitialized() {
		valid = false;
	}

	protected void setValid() {
		valid = true;
	}
}
