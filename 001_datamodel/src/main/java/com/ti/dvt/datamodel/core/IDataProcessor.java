package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

/**
 * A node of the data model: records come in through its inputs and leave through its outputs.
 */
public interface IDataProcessor {

	/** Where records, discontinuities and metadata are delivered. */
	public interface IInput {

		void processInput(IDataField[] record);

		void processDiscontinuity(String message);

		void processMetadata(IMetadata metadata);

		/** Called with the format of the records that will arrive. */
		void configure(IChannelDescriptor format) throws DataModel.ConfigurationException;

		IDataProcessor getDataProcessor();

		void configureRecordStorageBlock(RecordBlock recordStorageBlock);
	}

	/** Where records leave; it hands them to the connected input. */
	public interface IOutput {

		IInput getInput();
	}

	IInput getInput(int nInput);

	IOutput getOutput(int nOutput);
}
