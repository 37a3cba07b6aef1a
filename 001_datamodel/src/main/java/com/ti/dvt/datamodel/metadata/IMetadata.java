package com.ti.dvt.datamodel.metadata;

/**
 * Information sent along the data model beside the records.
 */
public interface IMetadata {
}
