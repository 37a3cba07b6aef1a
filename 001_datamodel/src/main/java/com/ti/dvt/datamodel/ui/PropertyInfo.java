package com.ti.dvt.datamodel.ui;

/**
 * Tells a property editor how to show a processor property; the type selects the editor.
 */
public class PropertyInfo {

	private final int type;

	public PropertyInfo(int type) {
		this.type = type;
	}
}
