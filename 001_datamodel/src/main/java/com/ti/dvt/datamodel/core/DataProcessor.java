package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

/**
 * Base of the data processors: holds the outputs and passes metadata on.
 */
public abstract class DataProcessor implements IDataProcessor {

	/**
	 * An output with its record format and the input connected to it.
	 */
	public static class Output implements IDataProcessor.IOutput {

		private IChannelDescriptor format = null;
		private IDataProcessor.IInput input = null;

		public void setFormat(IChannelDescriptor format) {
			this.format = format;
		}

		public IDataProcessor.IInput getInput() {
			return input;
		}

		/** Connects the input and configures it with the format, when there is one. */
		public void connect(IDataProcessor.IInput input) throws DataModel.ConfigurationException {
			this.input = input;
			configureConnection();
		}

		public void configureConnection() throws DataModel.ConfigurationException {
			if (input != null && format != null)
				input.configure(format);
		}

		public void sendDiscontinuity(String message) {
			if (input != null)
				input.processDiscontinuity(message);
		}
	}

	private Output[] outputs = new Output[0];

	protected void setNumOutputs(int count) {
		outputs = new Output[count];
		for (int i = 0; i < count; i++)
			outputs[i] = new Output();
	}

	public IDataProcessor.IInput getInput(int nInput) {
		return null;
	}

	public IDataProcessor.IOutput getOutput(int nOutput) {
		return outputs[nOutput];
	}

	public int getNumInputs() {
		return 0;
	}

	public int getNumOutputs() {
		return outputs.length;
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	public void reset() {
	}

	public void onDetached() {
	}

	/** Passes the metadata to the input of every connected output. */
	public void sendMetadata(IMetadata metadata) {
		for (int i = 0; i < getNumOutputs(); i++) {
			IDataProcessor.IInput input = getOutput(i).getInput();
			if (input != null)
				input.processMetadata(metadata);
		}
	}

	/** Progress of a long output; the host shows it, nothing does here. */
	protected void updateProgress(int done, int total, int nOutput) {
	}

	protected void updateProgressDone(int nOutput) {
	}
}
