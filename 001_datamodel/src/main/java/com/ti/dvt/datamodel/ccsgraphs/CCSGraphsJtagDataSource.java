/*
 * Reads blocks of target memory through an IDECPU, converts the raw words to the selected DSP data
 * type, and streams each value as a (sample number, value) record to the input attached to its
 * single output. Property setters fix block sizes, address expressions and the graph type. The
 * graph type, signal type, interleave and trigger settings decide whether one or two blocks are
 * read per pass. targetEventReceived drives the TargetReaderThread: the first trigger starts it, a
 * later trigger interrupts its sleep, and a trigger that arrives while it is busy sets a pending
 * flag so it loops again at once. A one-shot Swing Timer can raise the same trigger, and the timer
 * interval also sets how long the reader sleeps between passes.
 */
package com.ti.dvt.datamodel.ccsgraphs;

import com.ti.dvt.datamodel.core.AbstractDataSource;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.util.debug.ConsolePrinter;

import java.awt.event.ActionEvent;
import java.math.BigInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Timer;

public class CCSGraphsJtagDataSource extends AbstractDataSource implements
		IGraphEnums,DataModel.IDetachEvent {

	// Timed Refresh
	Timer timer;
	/**
	 * Milliseconds the reader sleeps between passes when timer_enabled is set, and the delay of
	 * the timer built by scheduleTimer; with the default 0 and the timer enabled, the reader
	 * starts each pass right after the last.
	 */
	int timer_interval = 0;
	/**
	 * When false, the reader sleeps a full day (86,400,000 ms) between passes, so in practice only
	 * a trigger's interrupt wakes it.
	 */
	boolean timer_enabled = false;
	
	//Maximum number of buffer sources
	public static final int MAX_SOURCES = 3;
		
	/**
	 * Element counts of the three possible blocks, all 0 by default; a zero size gives an empty
	 * buffer, so that block sends no records.
	 */
	private int[] block_size = new int[MAX_SOURCES];
	/**
	 * Data, signal and graph types are held as display names taken from the name arrays by enum
	 * ordinal, and every later test compares these strings with equals, so a name not in the
	 * arrays matches no branch.
	 */
	private String dsp_data_type = dspdata_name[DspDataType.INT32.ordinal()];
	private String signal_type = signal_name[SignalType.REAL.ordinal()];
	private boolean interleaved_data = false;
	private String graph_type = graph_name[GraphType.SINGLE_TYPE.ordinal()];
	/**
	 * Resolved addresses, overwritten each time the matching expression evaluates with status 0;
	 * entries stay null until then.
	 */
	private BigInteger[] start_addressX = new BigInteger[MAX_SOURCES];
	/**
	 * The expressions, not the stored addresses, are evaluated on every read pass; each one starts
	 * as "0".
	 */
	private String[] start_address_expr = new String[MAX_SOURCES];
	/**
	 * Multiplies the element count of each non-interleaved block: block size 100 with increment 2
	 * reads 200 elements.
	 */
	private int index_increment = 1;
	private boolean trigger_source = false;
	
	/**
	 * Set and cleared by trigger events 5 and 6; while false, read triggers are ignored.
	 */
	private boolean cpuConnected = true;
	
	/**
	 * Running sample number written into each record; it counts only delivered records and keeps
	 * growing across blocks and passes.
	 */
	private int nRecords = 0;
	private IDECPU c;
	private boolean refreshOnHalt = true;
	private boolean realTimeRefreshAction = false;
	
	/**
	 * Converted integer values per block, reallocated on every read; the run loop sends buffer[b]
	 * for each b below blocks_read.
	 */
	private long[][] buffer = new long[MAX_SOURCES][]; // A buffer to contain the input data
	/**
	 * Floating-point values per block, filled only for the IEEE types and otherwise left at zero.
	 */
	private double[][] buffer_fp = new double[MAX_SOURCES][]; // for FP Data
	/**
	 * rw_type is the access width passed to readMemory; blocks_read is how many buffers the
	 * current pass filled.
	 */
	int rw_type,blocks_read;
	short page;
	
	  // channel descriptor
	private IChannelDescriptor opChannelDescriptor;
	/**
	 * One record reused for every sample: both fields are overwritten before each processInput
	 * call.
	 */
	IDataField[] oprecord = null;

	public static final String SEQUENCEID = "Sample";
	/**
	 * Static field positions set by changeFormat, matching the order in which the two fields are
	 * added.
	 */
	private static int SEQUENCEID_INDEX;
	
	public static final String DATAID = "Data";
	private static int DATAID_INDEX;
	
	/** 
	 * An output connection for the target data
	 */
	public DataProcessor.Output            output; 
	
	/**
	 * started guards the single call to start(); processing is true while a pass reads and sends;
	 * pending asks for one more pass right after the current one.
	 */
	private boolean started;
	private boolean processing;
	private boolean pending;
	
	/**
	 * Default constructor
	 */
	public CCSGraphsJtagDataSource() {
		output = new DataProcessor.Output();
		
		for(int i=0;i<MAX_SOURCES;++i) {
			start_address_expr[i]="0";
		}
			
		// and a default format
		changeFormat();

		// targetEventReceived interrupts this instance; createThread builds separate instances on
		// request.
		targetReaderThread = new TargetReaderThread("Target Capture");

		// And a default mode
		addMode(new AbstractDataSource.ModeInfo("capture", targetReaderThread));
		
		// make sure enabling and disabling work well together
		started = false;
		processing = false;
		pending = false;
	}
	
	/**
	 * Builds the output channel descriptor and record for the current data type.
	 */
	public void changeFormat() {
			
			// generate a sample channel configuration
			opChannelDescriptor = new ChannelDescriptor("CCSGraphDS");
			
			//register fields
			try {
				
				//Sequence Id of each input record
				opChannelDescriptor.addField(SEQUENCEID, ULong.class);
				SEQUENCEID_INDEX = 0;
				
				//Data of each input record. The data type will be according to the user choice
				opChannelDescriptor.addField(DATAID,ULong.class);
				DATAID_INDEX = 1;
		    
				// set the channel descriptor
				output.setFormat(opChannelDescriptor);
			
				// create and set a record
				oprecord = opChannelDescriptor.createRecord();
				oprecord[SEQUENCEID_INDEX] = new ULong();

				// run() casts the data field by this same type check, so setDspDataType() runs
				// changeFormat() again to switch between integer and floating point types.
				if(dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP32.ordinal()]) || dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP64.ordinal()]))
					oprecord[DATAID_INDEX] = new FloatingPoint();
				else
					oprecord[DATAID_INDEX] = new ULong();
			} catch (IllegalAccessException e2) {
				e2.printStackTrace();
			} catch (InstantiationException e2) {
				e2.printStackTrace();
			}

			// Exceptions above are printed and not rethrown, so the connection is configured even
			// when the record could not be built.
			try {
				output.configureConnection();
			} catch (DataModel.ConfigurationException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Set the data format of the stream 
	 */
	public void setDspDataType(String type) { 
		// The name is stored first because changeFormat reads dsp_data_type to choose the value
		// field's class.
		dsp_data_type = type; 
		changeFormat();
	}
	public String getDspDataType() { return dsp_data_type; }		
	public static Object getDspDataTypeInfo() { return new PropertyInfo(0); }		

	/**
	 * Set the graph type of the probe point
	 */
	public void setGraphType(String type) { 
		// Read only at the start of each pass in readMemory, so a pass already running keeps the
		// old graph type.
		graph_type = type; 
	}
	public String getGraphType() { return graph_type; }		
	public static Object getGraphTypeInfo() { return new PropertyInfo(0); }		

	/**
	 * Matters only where readTwoBlocks runs: true replaces two separate blocks with one buffer of
	 * twice block size 1 read from address 1.
	 */
	public void setInterleavedData(boolean interleaved_data) {   
		this.interleaved_data = interleaved_data; 
	}
	public boolean getInterleavedData() { return interleaved_data; }		
	public static Object getInterleavedDataInfo() { return new PropertyInfo(3); }		

	/**
	 * For FFT graphs readMemory compares this with the literal "Real"; any other value reads two
	 * blocks.
	 */
	public void setSignalType(String type) { 
		signal_type = type; 
	}
	public String getSignalType() { return signal_type; }		
	public static Object getSignalTypeInfo() { return new PropertyInfo(0); }		

	
	public void setBlockSize1(int size) { 
		block_size[0] = size;
	}
	
	public int getBlockSize1() { return block_size[0]; }		
	public static Object getBlockSize1Info() { return new PropertyInfo(0); }		
	
	public void setBlockSize2(int size) { 
		block_size[1] = size;
	}
	
	public int getBlockSize2() { return block_size[1]; }		
	public static Object getBlockSize2Info() { return new PropertyInfo(0); }		
	
	public void setBlockSize3(int size) { 
		block_size[2] = size;
	}
	
	public int getBlockSize3() { return block_size[2]; }		
	public static Object getBlockSize3Info() { return new PropertyInfo(0); }		
	
	public void setIndexIncrement(int index_increment) { 
		this.index_increment = index_increment; 
	}
	public int getIndexIncrement() { return index_increment; }		
	public static Object getIndexIncrementInfo() { return new PropertyInfo(0); }		

	/** <b>Note</b>call setStartAddressX1 */
	@Deprecated
	public void setStartAddress1(long address) { 
		// Stores the address converted to BigInteger through ULong; the next successful evaluation
		// of expression 1 overwrites it.
		start_addressX[0] = ULong.longToBigInteger(address); 
	}
	
	/**
	 * Overwritten on every pass where expression 1 evaluates, so a value set here lasts only until
	 * the next read.
	 */
	public void setStartAddressX1(BigInteger address) {
		start_addressX[0] = address;
	}
	
	/** <b>Note</b>call getStartAddressX1 */
	@Deprecated
	public long  getStartAddress1() {
		return ULong.bigIntegerToLong(start_addressX[0]);
	}
	
	public BigInteger getStartAddressX1() {
		return start_addressX[0];
	}
	public static Object getStartAddress1Info() { return new PropertyInfo(0); }

	
	/** <b>Note</b>call setStartAddressX2 */
	@Deprecated
	public void setStartAddress2(long address) { 
		start_addressX[1] = ULong.longToBigInteger(address); 
	}

	public void setStartAddressX2(BigInteger address) {
		start_addressX[1] = address;
	}

	/** <b>Note</b>call getStartAddressX2 */
	@Deprecated
	public long  getStartAddress2() {
		return ULong.bigIntegerToLong(start_addressX[1]);
	}

	public BigInteger getStartAddressX2() {
		return start_addressX[1];
	}

	public static Object getStartAddress2Info() { return new PropertyInfo(0); }	
	
	/** <b>Note</b>call setStartAddressX3 */
	@Deprecated
	public void setStartAddress3(long address) { 
		start_addressX[2] = ULong.longToBigInteger(address); 
	}
	
	public void setStartAddressX3(BigInteger address) {
		start_addressX[2] = address;
	}
	
	/** call getStartAddressX3 */
	@Deprecated
	public long  getStartAddress3() {
		return ULong.bigIntegerToLong(start_addressX[2]);
	}

	public BigInteger getStartAddressX3() {
		return start_addressX[2];
	}
	public static Object getStartAddress3Info() { return new PropertyInfo(0); }		

	/* Access start address using expressions */	
	public void setStartAddress1Expr(String addr_expr) { 
		// Each read pass evaluates this through the CPU to get block 1's address.
		start_address_expr[0] = addr_expr; 
	}
	public String getStartAddress1Expr() { 
		return start_address_expr[0]; 
	}
	public static Object getStartAddress1ExprInfo() { return new PropertyInfo(7); }		

	public void setStartAddress2Expr(String addr_expr) { 
		start_address_expr[1] = addr_expr; 
	}
	public String getStartAddress2Expr() { 
		return start_address_expr[1]; 
	}
	public static Object getStartAddress2ExprInfo() { return new PropertyInfo(7); }	
	
	public void setStartAddress3Expr(String addr_expr) { 
		start_address_expr[2] = addr_expr; 
	}
	public String getStartAddress3Expr() { 
		return start_address_expr[2]; 
	}
	
	public static Object getStartAddress3ExprInfo() { return new PropertyInfo(7); }	
	
	/**
	 * When set, eye-diagram graphs read two blocks instead of one.
	 */
	public void setTriggerSource(boolean trig) { 
		trigger_source = trig; 
	}
	public boolean getTriggerSource() { return trigger_source; }		
	public static Object getTriggerSourceInfo() { return new PropertyInfo(3); }		

	/**
	 * Synchronized on this object, the same monitor the reader holds while clearing processing, so
	 * testing processing and setting pending cannot interleave with that clear. Events 2 and 4
	 * request a read, 3 is ignored, 5 and 6 set and clear cpuConnected, and any other value does
	 * nothing.
	 */
	public synchronized void targetEventReceived(int event, boolean is_continuous) {
		switch (event) {
			case 2:
			case 4: {
				if (!cpuConnected) {
					return;
				} else {
					// first time around, start the reader thread
					if (!started) {
						started = true;
						start();
					} else if (processing){
						// otherwise, we might be busy right now so queue up another trigger
						pending = true;
					} else {
						targetReaderThread.interrupt();
					}
				}
			}
			break;

			case 3:
			break;
				
			case 5:
				cpuConnected = true;
			break;
			
			case 6:				
				cpuConnected = false;
			break;
		}
	}
	
	//Conversion of data depending on data type
	private void dataTypeHandling(int[] src, long[] dst,double[] dst_fp,int size) {
	
		// For 8-byte types two ints are joined per element, low word first: src {-1, 1} gives
		// 4294967295 + 4294967296 = 8589934591. The high int keeps its sign. Types matched by none
		// of the branches below keep the joined or copied value.
		if(size == 8) {
			for (int i = 0; i < dst.length; i++) {
					// low word unsigned, high word shifted up by 32 bits
					dst[i] = src[i*2] & 0xFFFFFFFFL;
					dst[i] += (src[i*2+1] * 4294967296L);
			}
		}
		else { 
			// Other sizes copy one int per element, sign-extending it into the long.
			for (int i = 0; i < dst.length; i++) {
				dst[i] = src[i];
			}
		}
		
		//sign-extend signed 8/16 bit values
		if(dsp_data_type.equals(dspdata_name[DspDataType.INT8.ordinal()]) || dsp_data_type.equals(dspdata_name[DspDataType.INT16.ordinal()])) {
			for (int i = 0; i < dst.length; i++) {	
				// Values above the signed maximum wrap to negative: for size 1 the limit is 127,
				// so 200 becomes -(256 - 200) = -56; for size 2, 65535 becomes -1.
				if(dst[i] > ( (1<<((8 * size)-1))-1 ) )
					dst[i] = -((1 << (8 * size))  -  dst[i]);
			}
		}
		//unsigned 32 bit values
		else if (dsp_data_type.equals(dspdata_name[DspDataType.UINT32.ordinal()])) {
			for (int i = 0; i < dst.length; i++) {	
				// Undoes the sign extension of the int copy: -1 becomes 4294967295.
				if (dst[i] < 0) {
					dst[i] += 4294967296L;
				}
			}
		}
		else if (dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP32.ordinal()])) {
			for (int i = 0; i < dst.length; i++) {
				// Reinterprets the low 32 bits as an IEEE single; dst keeps the raw bits.
				dst_fp[i]=Float.intBitsToFloat((int)dst[i]);
			}
		}
		else if (dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP64.ordinal()])) {
			for (int i = 0; i < dst.length; i++) {
				// Reinterprets all 64 joined bits as an IEEE double.
				dst_fp[i]=Double.longBitsToDouble(dst[i]);
			}
		}
	}
	
		
	private void readSingleBlock(IDECPU c,int size) {
		// Eight-byte elements take two ints each from readMemory, so the raw buffer holds twice
		// the element count: 50 INT64 values read 100 ints.
		int factor64bit = 1;
		if(size==8)
			factor64bit =2;
		// Buffers are reallocated each pass so their length follows the current block size and
		// increment.
		blocks_read = 1;			
		buffer[0] = new long[getBlockSize1()*getIndexIncrement()];	
		buffer_fp[0] = new double[getBlockSize1()*getIndexIncrement()];	
		int[] tmp_buffer = new int[factor64bit*getBlockSize1()*getIndexIncrement()];
		
		String strAddr = getStartAddress1Expr();
		BigInteger[] xResult = new BigInteger[1];
		StringBuffer sSymbolResult = new StringBuffer();
		// Only status 0 stores the address and reads memory; a read failure is printed but the
		// pass continues.
		int status = c.evaluate2(strAddr, xResult, sSymbolResult);
		if (status == 0) {
			setStartAddressX1(xResult[0]);
			status = c.readMemory(getStartAddressX1(),page,rw_type,tmp_buffer);
			if(status != 0) {
				System.out.println("CCSGraphs: Target Read Fail for address "+xResult[0].toString(16) + ". Error code " +status);
			}
		}	
		// Runs even when evaluation or the read fails, so the pass still sends a full block; after
		// a failed evaluation that block is all zeros.
		dataTypeHandling(tmp_buffer,buffer[0],buffer_fp[0],size);
			
		
	}
	
	
	private void readTwoBlocks(IDECPU c,int size) {
		int factor64bit = 1;
		if(size==8)
			factor64bit =2;
			
		// One read of block size 1 times two elements from address 1, with no index increment and
		// no use of block size 2.
		if(getInterleavedData()) {	
			blocks_read = 1;
			buffer[0] = new long[getBlockSize1()*2];	
			buffer_fp[0] = new double[getBlockSize1()*2];	
			int[] tmp_buffer = new int[factor64bit*getBlockSize1()*2];
			
			String strAddr = getStartAddress1Expr();
			BigInteger[] xResult = new BigInteger[1];
			StringBuffer sSymbolResult = new StringBuffer();
			int status = c.evaluate2(strAddr, xResult, sSymbolResult);
			if (status == 0) {
				setStartAddressX1(xResult[0]);
				status = c.readMemory(getStartAddressX1(),page,rw_type,tmp_buffer);
				if(status != 0) {
					System.out.println("CCSGraphs: Target Read Fail for address "+xResult[0].toString(16) + ". Error code " +status);
				}
			}	
			dataTypeHandling(tmp_buffer,buffer[0],buffer_fp[0],size);
		}
		else {
			// Two independent reads: block 1 from expression 1 and block 2 from expression 2, each
			// sized by its own block size times the index increment.
			blocks_read = 2;
			buffer[0] = new long[getBlockSize1()*getIndexIncrement()];	
			buffer_fp[0] = new double[getBlockSize1()*getIndexIncrement()];	
			int[] tmp_buffer = new int[factor64bit*getBlockSize1()*getIndexIncrement()];
			
			String strAddr = getStartAddress1Expr();
			BigInteger[] xResult = new BigInteger[1];
			StringBuffer sSymbolResult = new StringBuffer();
			int status = c.evaluate2(strAddr, xResult, sSymbolResult);
			if (status == 0) {
				setStartAddressX1(xResult[0]);
				status = c.readMemory(getStartAddressX1(),page,rw_type,tmp_buffer);
				if(status != 0) {
					System.out.println("CCSGraphs: Target Read Fail for address "+xResult[0].toString(16) + ". Error code " +status);
				}
			}	
			dataTypeHandling(tmp_buffer,buffer[0],buffer_fp[0],size);
			
			buffer[1] = new long[getBlockSize2()*getIndexIncrement()];	
			buffer_fp[1] = new double[getBlockSize2()*getIndexIncrement()];	
			tmp_buffer = new int[factor64bit*getBlockSize2()*getIndexIncrement()];
			
			strAddr = getStartAddress2Expr();
			// Clears the first result before the array is reused for the second evaluation.
			xResult[0] = null;
			sSymbolResult =  new StringBuffer();
			status = c.evaluate2(strAddr, xResult, sSymbolResult);
			if (status == 0) {
				setStartAddressX2(xResult[0]);
				status = c.readMemory(getStartAddressX2(),page,rw_type,tmp_buffer);
				if(status != 0) {
					System.out.println("CCSGraphs: Target Read Fail for address "+xResult[0].toString(16) + ". Error code " +status);
				}
			}	
			dataTypeHandling(tmp_buffer,buffer[1],buffer_fp[1],size);
		}

		
	}
    int currentSample =0;
    // The thread to read off the data
    TargetReaderThread targetReaderThread;
    
    /**
     * Each pass reads memory under the data model lock, sends every sample, and signals end of
     * data. It then sleeps until the timer interval passes or a trigger interrupts it, or starts
     * again at once if a trigger arrived during the pass.
     */
    class TargetReaderThread extends DataSourceThread {
    	
    	/**
    	 * Constructor
    	 */
		public TargetReaderThread(String threadName) {
    		super(threadName);
    	}
    	
    	void readMemory() {
    		// element_size is bytes per value; the defaults 4 and access width 2 stay for any type
    		// name not matched below.
    		int element_size = 4;
    		
    		// access width: 0 = byte, 1 = 16 bit, 2 = 32 bit
    		rw_type = 2;
    		
			if(dsp_data_type.equals(dspdata_name[DspDataType.UINT32.ordinal()]) || 
					dsp_data_type.equals(dspdata_name[DspDataType.INT32.ordinal()]) || 
							dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP32.ordinal()])) { 
				element_size=4; rw_type = 2; }
			else if(dsp_data_type.equals(dspdata_name[DspDataType.UINT16.ordinal()]) || dsp_data_type.equals(dspdata_name[DspDataType.INT16.ordinal()])) {
					element_size=2; rw_type = 1; }
			else if(dsp_data_type.equals(dspdata_name[DspDataType.UINT8.ordinal()]) || dsp_data_type.equals(dspdata_name[DspDataType.INT8.ordinal()])) {
					element_size=1; rw_type = 0; }
			else if(dsp_data_type.equals(dspdata_name[DspDataType.INT64.ordinal()]) || dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP64.ordinal()])) {
					// 64-bit types still use 32-bit accesses; the readers double the int count to
					// cover eight bytes per value.
					element_size=8;  rw_type = 2; }
    		
    		// lock the datamodel to prevent changes as we read/process this
    		lock();
    		    		   		
    		// Reset each pass; a graph type matched by no branch reads nothing, so the buffers
    		// keep their contents from the previous pass.
    		page = 1;
    		blocks_read = 1;
    		
    		// Single-time reads one block, dual-time and constellation read two, FFT types read
    		// two unless the signal is real, and eye diagram reads two only with a trigger source.
    		if (graph_type.equals(graph_name[GraphType.SINGLE_TYPE.ordinal()])) {
    			 readSingleBlock(c,element_size);
    		}
    		else if (graph_type.equals(graph_name[GraphType.DUAL_TIME.ordinal()])) {
    			 readTwoBlocks(c,element_size);
    		}
    		else if (graph_type.equals(graph_name[GraphType.FFT_MAGNITUDE.ordinal()]) ||
    					graph_type.equals(graph_name[GraphType.FFT_COMPLEX.ordinal()]) ||
    					graph_type.equals(graph_name[GraphType.FFT_MAGNITUDE_PHASE.ordinal()]) ||
    					graph_type.equals(graph_name[GraphType.FFT_WATERFALL.ordinal()]))	{			
    			
    			if("Real".equals(getSignalType()))
    				readSingleBlock(c,element_size);
    			else 
    				readTwoBlocks(c,element_size);
    		}
    		else if (graph_type.equals(graph_name[GraphType.EYE_DIAGRAM.ordinal()]))  {			
    			if(getTriggerSource()) {
    				readTwoBlocks(c,element_size);
    			}
    			else
    				readSingleBlock(c,element_size);
    		}
    		else if (graph_type.equals(graph_name[GraphType.CONSTELLATION.ordinal()]))  {			
    				readTwoBlocks(c,element_size);
    		}
    		
			// unlock the datamodel so others can use it
    		unlock();
    	}
    	
        @Override
        public void run() {
        	int bsize[];
        	bsize = new int[MAX_SOURCES];
        	int idx=0,b;
        	
        /*Capture  the data from Memory*/
        while(true) {
            // Set before reading so that a trigger arriving during the pass queues pending instead
            // of interrupting.
            processing = true;
            readMemory();
			
            bsize[0] = getBlockSize1();
            bsize[1] = getBlockSize2();
            bsize[2] = getBlockSize3();
            	
            // The lock is held through sending and the discontinuity and released in the finally
            // block below, even if a consumer throws.
            lock();
            // first, pump out the buffers
            for(b=0;b<blocks_read;b++) {
	            // Blocks are sent in order, so with two blocks the sample numbers run on from
	            // block 1 into block 2 without a break.
	            for(idx=0;idx<buffer[b].length;idx++) {
	            	// write to the buffer to the sink
	            	((ULong)oprecord[SEQUENCEID_INDEX]).setLong(nRecords);
	            	// This test must match changeFormat's, since the value field is a
	            	// FloatingPoint only for the IEEE types and a ULong otherwise; the casts
	            	// depend on it.
	            	if(dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP32.ordinal()]) || dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP64.ordinal()])) {
	            		((FloatingPoint)oprecord[DATAID_INDEX]).assign(buffer_fp[b][idx]);
	            	}
	            	else {	
	            		((ULong)oprecord[DATAID_INDEX]).setLong(buffer[b][idx]);
	            	}
	            	// Without a connected input the record is filled but dropped, and nRecords
	            	// does not advance.
	            	if (getOutput(0).getInput() != null) {
	            		getOutput(0).getInput().processInput(oprecord);
	            		nRecords++;
	                }
		        }
            }
            	
	        try {
	            // finally, we're done, so signal it
	            if (getOutput(0).getInput() != null) {
	            	getOutput(0).getInput().processDiscontinuity("End of Data");
	            }
	            fireDiscontinuityEvent("End of Data");
            } finally {
            	// Cleared under the monitor that targetEventReceived holds, so a trigger that saw
            	// processing set has already queued pending when it is checked below.
            	synchronized (CCSGraphsJtagDataSource.this) {
            		processing = false;
            	}
            	// unlock the datamodel so others can use it
            	unlock();
            }
            	
            // With no pending trigger, sleeps for the timer interval or a full day; the interrupt
            // from targetEventReceived ends the sleep early, and its exception is swallowed so the
            // loop simply reads again.
            if (!pending) {
				try {
					if(timer_enabled)
						sleep(timer_interval);
					else
						sleep(24 * 60 * 60 * 1000);
						
				} catch (InterruptedException e) {
				}
            } else {
            	// A pending trigger skips the sleep and starts the next pass at once; several
            	// triggers during one pass collapse into a single extra pass.
            	pending = false;
            }
        }
        }
    }
    
    @Override
    public DataSourceThread createThread(ModeInfo m) {
    	// Builds a fresh reader for the capture mode; any other mode name returns null.
    	if(m.getName().equals("capture")) 
    		return new TargetReaderThread("Target Capture");
    	return null;
    }
    
    @Override
    	public int getNumOutputs() {
        return 1;
    }

    /**
     * Every index returns the same output, matching the single output reported above.
     */
    @Override
    public IDataProcessor.IOutput getOutput(int nOutput) {
        // only goes to "output"
        return output;
    }
    
	/**
	 * The CPU used for expression evaluation and memory reads; the readers call it directly on
	 * each pass, so it must be set before the first trigger.
	 */
	public void setCpu(IDECPU cpu) {
		c = cpu;
	}
	
	public IDECPU getCpu() {
		return c;
	}
		
	public void setRefreshOnHalt (boolean refreshOnHalt) {
		this.refreshOnHalt = refreshOnHalt;
	}
	
	public boolean isRefreshOnHalt() {
		return this.refreshOnHalt;
	}

	public void setRealTimeRefreshAction (boolean realTimeRefreshAction) {
		ConsolePrinter.print("setRealTimeRefreshAction <- " +  realTimeRefreshAction + " on " + this);
		this.realTimeRefreshAction = realTimeRefreshAction;
	}
	
	public boolean isRealTimeRefreshAction() {
		return this.realTimeRefreshAction;
	}
	
	/**
	 * One-shot action: raises read trigger 2 as a continuous event, then stops its timer.
	 */
	Action timerAction = new AbstractAction() {
      @Override
      public void actionPerformed (ActionEvent e) {
   		targetEventReceived(2, true);
   		timer.stop();
      }
  	};
	
	/**
	 * Each call builds and starts a new non-repeating Swing Timer that fires after timer_interval
	 * ms, and also sets the reader's sleep interval. The action runs on the Swing event thread and
	 * reaches the reader through the synchronized targetEventReceived.
	 */
	public void scheduleTimer(int timer_interval) {
		this.timer_interval = timer_interval;
		timer = new Timer(timer_interval, timerAction);
		timer.setRepeats(false);
		timer.start();
	}
	
	/**
	 * Changes only the interval used by the reader's sleep; a Timer already scheduled keeps its
	 * delay.
	 */
	public void timerIntervalChanged(int timer_interval) {
		this.timer_interval = timer_interval;
	}
	
	/**
	 * The reader checks this flag only when it chooses its next sleep, so a day-long sleep already
	 * under way is not shortened.
	 */
	public void setTimerEnabled() {
		timer_enabled = true;
	}
		
	public void setTimerDisabled() {
		timer_enabled = false;
	}
	
}
