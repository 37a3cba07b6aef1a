package com.ti.dvt.datamodel.ccsgraphs;

/**
 * The choices of a graph data source; each name array holds the shown name of each constant, in
 * order, and the source's settings hold these names.
 */
public interface IGraphEnums {

	public enum DspDataType { INT8, UINT8, INT16, UINT16, INT32, UINT32, INT64, IEEEFP32, IEEEFP64 }

	public static final String[] dspdata_name = { "8 bit signed integer", "8 bit unsigned integer",
			"16 bit signed integer", "16 bit unsigned integer", "32 bit signed integer",
			"32 bit unsigned integer", "64 bit signed integer", "32 bit IEEE floating point",
			"64 bit IEEE floating point" };

	public enum SignalType { REAL, COMPLEX }

	public static final String[] signal_name = { "Real", "Complex" };

	public enum GraphType { SINGLE_TYPE, DUAL_TIME, FFT_MAGNITUDE, FFT_COMPLEX, FFT_MAGNITUDE_PHASE, FFT_WATERFALL, EYE_DIAGRAM, CONSTELLATION }

	public static final String[] graph_name = { "Single Time", "Dual Time", "FFT Magnitude", "Complex FFT",
			"FFT Magnitude Phase", "FFT Waterfall", "Eye Diagram", "Constellation" };
}
