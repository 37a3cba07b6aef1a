package com.ti.dvt.datamodel.core;

/**
 * A block of storage for records that the data model may hand an input; inputs that keep no
 * records ignore it.
 */
public class RecordBlock {
}
