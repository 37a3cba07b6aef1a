// Stand-in for the instrumentation host library's output stream base class.
package com.ti.uia.host.core;

/**
 * A byte sink that the instrumentation host writes decoded or raw data to.
 */
public abstract class OutputStream extends java.io.OutputStream {
}
