package com.ti.dvt.datamodel.core;

/**
 * Text field.
 */
public class Label implements IDataField {

	private String text = null;

	public Label() {
	}

	public Label(String text) {
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The text, null when none is set. */
	public String toString() {
		return text;
	}
}
