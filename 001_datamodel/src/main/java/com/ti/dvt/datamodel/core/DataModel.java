package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;

import java.io.File;

/**
 * The data model the processors belong to; relative file names resolve against its folder.
 */
public class DataModel {

	/** A processor cannot work with the format or settings it was given. */
	public static class ConfigurationException extends Exception {
		private static final long serialVersionUID = 1L;
		private IDataProcessor dataProcessor = null;

		public ConfigurationException(String message) {
			super(message);
		}

		public void setDataProcessor(IDataProcessor dataProcessor) {
			this.dataProcessor = dataProcessor;
		}
	}

	/** Told when it is taken out of the data model. */
	public interface IDetachEvent {
		void onDetached();
	}

	private final File folder;

	public DataModel(File folder) {
		this.folder = folder;
	}

	/**
	 * An existing absolute file name as it is, else the name resolved against the data model's
	 * folder when that file exists, else null.
	 */
	public static String findAbsoluteFileName(String fileName, DataModel dm, String requester) {
		File file = new File(fileName);
		if (file.isAbsolute() && file.exists())
			return file.getPath();
		if (dm != null && dm.folder != null && new File(dm.folder, fileName).exists())
			return new File(dm.folder, fileName).getPath();
		Logger.error("File " + fileName + " not found", requester);
		return null;
	}
}
