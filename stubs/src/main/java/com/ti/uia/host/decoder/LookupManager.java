// Stand-in for the instrumentation host library's lookup manager: named tables of handle to name.
package com.ti.uia.host.decoder;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class LookupManager {

	/** Bits of a handle that are significant; maskHandle keeps these low bits. */
	public int defaultHandleSize = 32;

	private final String name;
	private final Map<String, Map<BigInteger, String>> tables = new HashMap<String, Map<BigInteger, String>>();

	public LookupManager(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Drops every table. */
	public void reset() {
		tables.clear();
	}

	public void createTable(String table) {
		tables.put(table, new HashMap<BigInteger, String>());
	}

	/** The name stored for the handle, null when none is (or the table does not exist). */
	public String lookup(String table, BigInteger handle) {
		Map<BigInteger, String> entries = tables.get(table);
		return (entries != null) ? entries.get(handle) : null;
	}

	/** Stores a name, which may be null, creating the table when needed. */
	public void put(String table, BigInteger handle, String name) {
		tables.computeIfAbsent(table, t -> new HashMap<BigInteger, String>()).put(handle, name);
	}

	public BigInteger maskHandle(BigInteger handle) {
		return handle.and(BigInteger.ONE.shiftLeft(defaultHandleSize).subtract(BigInteger.ONE));
	}
}
