package com.ti.dvt.uia.datamanagement;

import java.io.IOException;

/**
 * An input stream that can tell how many bytes are left to read, beyond what read() would give
 * without blocking.
 */
public abstract class InputStream extends java.io.InputStream {

	public abstract long bytesAvailable() throws IOException;
}
