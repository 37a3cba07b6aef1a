package com.ti.dvt.datamodel.core.proxybuffer;

/**
 * Lets a viewer choose which fields of a processor's output are filled.
 */
public interface IFieldSelecter {

	/** Null selects every field; returns false when none of the given names is known. */
	boolean selectFields(String[] fields);

	String[] getSelectedFields();
}
