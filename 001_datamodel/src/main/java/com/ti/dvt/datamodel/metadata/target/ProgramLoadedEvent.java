package com.ti.dvt.datamodel.metadata.target;

import com.ti.dvt.datamodel.metadata.IMetadata;

/**
 * Sent when a program was loaded on the target, so symbols must be read again.
 */
public class ProgramLoadedEvent implements IMetadata {
}
