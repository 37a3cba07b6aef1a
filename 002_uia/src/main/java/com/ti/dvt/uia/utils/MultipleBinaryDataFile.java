package com.ti.dvt.uia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * A saved buffer: a folder with its data files and one root file, ROOT_FILE_NAME, listing them.
 * The root file's first line is the buffer name; each further line is a data file's name relative
 * to the folder, its start index and its length, separated by tabs.
 */
public class MultipleBinaryDataFile {

	public static final String ROOT_FILE_NAME = "root.txt";

	/** The description of a saved buffer: its name and data files in order. */
	public static class MetaDataFile {
		private String name;
		private final ArrayList<BinaryDataFile> dataFiles = new ArrayList<BinaryDataFile>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<BinaryDataFile> getDataFiles() {
			return dataFiles;
		}
	}

	/** One data file holding the bytes from its start index (address) on. */
	public static class BinaryDataFile {
		private String filename;
		private long address;
		private long length;

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public long getAddress() {
			return address;
		}

		public void setAddress(long address) {
			this.address = address;
		}

		public long getLength() {
			return length;
		}

		public void setLength(long length) {
			this.length = length;
		}
	}

	/**
	 * Writes the root file into the folder; data files lying elsewhere are copied into it first.
	 */
	public static void saveTo(MetaDataFile meta, String dirPath) throws FileNotFoundException {
		File dir = new File(dirPath);
		try (PrintWriter root = new PrintWriter(new File(dir, ROOT_FILE_NAME))) {
			root.println(meta.getName());
			for (BinaryDataFile dataFile : meta.getDataFiles()) {
				File source = new File(dataFile.getFilename());
				File target = new File(dir, source.getName());
				if (!target.getCanonicalFile().equals(source.getCanonicalFile()))
					Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				root.println(target.getName() + "\t" + dataFile.getAddress() + "\t" + dataFile.getLength());
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw failure("Cannot save to " + dirPath, e);
		}
	}

	/** The I/O failure as the FileNotFoundException that the callers handle. */
	private static FileNotFoundException failure(String message, IOException cause) {
		FileNotFoundException failure = new FileNotFoundException(message + ": " + cause.getMessage());
		failure.initCause(cause);
		return failure;
	}

	/** Reads a root file written by saveTo. */
	public static MetaDataFile loadFrom(String rootFile) throws FileNotFoundException {
		MetaDataFile meta = new MetaDataFile();
		try (BufferedReader reader = new BufferedReader(new FileReader(rootFile))) {
			meta.setName(reader.readLine());
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				BinaryDataFile dataFile = new BinaryDataFile();
				dataFile.setFilename(fields[0]);
				dataFile.setAddress(Long.parseLong(fields[1]));
				dataFile.setLength(Long.parseLong(fields[2]));
				meta.getDataFiles().add(dataFile);
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw failure("Cannot read " + rootFile, e);
		}
		return meta;
	}
}
