/*
 * Collects what a data processor sends to an input so tests can inspect it afterwards. Each record
 * is turned into strings as it arrives, discontinuity messages go into a queue that a test can
 * wait on, and metadata and the last configured format are kept as given.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test input that keeps each record as text, and what else arrives. */
public class Sink implements IDataProcessor.IInput {
	/**
	 * Wrapped in a synchronized list, so single adds and reads are synchronized, but iterating, as
	 * rowsWith does, is not covered by that lock.
	 */
	public final List<List<String>> records = Collections.synchronizedList(new ArrayList<List<String>>());
	public final LinkedBlockingQueue<String> discontinuities = new LinkedBlockingQueue<String>();
	public final List<IMetadata> metadata = new ArrayList<IMetadata>();
	public IChannelDescriptor format;

	public void processInput(IDataField[] record) {
		// Each field is stored as its String.valueOf text, so later changes to the field objects
		// do not alter the stored row.
		List<String> row = new ArrayList<String>();
		for (IDataField field : record)
			row.add(String.valueOf(field));
		records.add(row);
	}

	public void processDiscontinuity(String message) {
		discontinuities.add(message);
	}

	public String awaitDiscontinuity() throws InterruptedException {
		// Waits at most ten seconds and returns null if no discontinuity arrived in that time.
		return discontinuities.poll(10, TimeUnit.SECONDS);
	}

	public void processMetadata(IMetadata metadata) {
		this.metadata.add(metadata);
	}

	public void configure(IChannelDescriptor format) {
		this.format = format;
	}

	public IDataProcessor getDataProcessor() {
		return null;
	}

	public void configureRecordStorageBlock(RecordBlock block) {
	}

	/** The path of a test resource file. */
	public static String resource(String name) throws URISyntaxException {
		// Resolves the name against the classpath root, and Paths.get needs the resource to be a
		// plain file.
		return Paths.get(Sink.class.getResource("/" + name).toURI()).toString();
	}

	/** The rows whose given column holds the value. */
	public List<List<String>> rowsWith(int column, String value) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// Values are compared as exact text, so a number must be given in the form String.valueOf
		// produced for it.
		for (List<String> row : records)
			if (value.equals(row.get(column)))
				rows.add(row);
		return rows;
	}
}
