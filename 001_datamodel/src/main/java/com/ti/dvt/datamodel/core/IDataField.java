package com.ti.dvt.datamodel.core;

/**
 * One field of a record. Records are arrays of fields laid out by a channel descriptor.
 */
public interface IDataField {
}
