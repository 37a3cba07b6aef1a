package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.target.CpuInfo;
import com.ti.dvt.datamodel.metadata.target.ProgramLoadedEvent;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.dvt.tidisassembly.TIDisassembly;
import com.ti.dvt.util.logging.logging.DVTLogger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds PC-sample code coverage: processInput marks executed byte offsets per code section, and
 * processDiscontinuity turns them into four outputs (line, function, file, instruction) using the
 * symbol package and the disassembler.
 */
public class CodeCoveragePCBasedCounting extends DataProcessor implements IDataProcessor.IInput {

	/** Inner class used to store the line information of a source line necessary for code coverage computation.
	 */
	static class LineInfo {
		// the total number of instruction for all addresses associated with that line for that function.
		int totalInstructions;
		// the total number of instruction executed for all addresses associated with that line for that function
		int totalExecutedInstructions;
		// This is data presented only for "Line Coverage" sheet:
		//   - "Line Number" column is created from the key in the file2LineInfoMap HashMap
		HashSet<String>functionNameList=new HashSet<String>();
		// address ranges associated with that line
		ArrayList<LineRange> lineRanges=new ArrayList<LineRange>(); 
		
		/**
		 * Set when a rejected sample falls on this line. It only changes the Status column.
		 */
		boolean badData=false;
	}
	
	/** Inner class used to store Line ranges information necessary for code coverage computation.
	 */
	static class LineRange {
		BigInteger startAddress;
		BigInteger endAddress;
		long 	startColumnNumber;
		long 	endColumnNumber;
	}
	
	/** Inner class used to store Function information necessary for code coverage computation.
	 */
	static class FunctionInfo {
		// Function name
		String 	name;
		// Function file name
		String  fileName;       
		// Function start address
		BigInteger startAddress=null; 
		// Function end address
	    BigInteger endAddress=null;   
	    // Number of instructions executed in that function
	    long 	executedInstructionsCount=0;
	    // Total number of instruction associated w/ that function
	    long 	instructionsCount=0;
	    // BitSet used to keep track of executed instructions. start bit index correspond to startAddress value
		BitSet executedInstructionsBitSet;
		// Number of source lines for that function
		int 	lineCount;
		// BitSet used to store covered/executed lines, indexed by source line number
		BitSet coveredLines;             
		// instruction coverage percentage for that function
		double percentInstructionCoverage=0.0;
		// code line coverage percentage for that function.
		double percentLineCoverage=0.0;	
		// identify when this function may contain some "suspicious" data.
		boolean badData=false;
		
		// Number of times that function appear in the Symbol, if >1, the function details may not be accurate (startAddress, executedInstructions..)
		int occurrenceCount=1;  
		// List of start Address for all the funtions found in code, if more that 1 occurrence
        ArrayList<Long> startAddressList=new ArrayList<Long>();
	}
	
	/** Inner class used to store File information necessary for code coverage computation.
	 */
	static class FileInfo {
		// File Name
		String 	name; 
		// Number of instructions executed in that File
		long 	executedInstructionsCount;
		// Total number of instruction associated w/ that file
		long 	instructionsCount;
		// BitSet used to store covered/executed lines.
		BitSet coveredLines=new BitSet(256);
		// instruction coverage percentage for that file
		double percentInstructionCoverage;
		// code line coverage percentage for that file
		double percentLineCoverage;
		// function names belonging to this file
		HashSet<String> functionList=new HashSet<String>();
		// identify when this file may contain some "suspicious" data.
		boolean badData=false;
	}
	
	/** Inner class used to store Section information necessary for code coverage computation.
	 * One needs a BitSet per code section setup to store the executed instructions in that
	 * section.
	 */
	static class SectionInfo {
		/**
		 * Samples are matched against startAddress and length. Bit 0 of the bit set is the byte at
		 * startAddress.
		 */
		int sectionIndex; // section Index
		BigInteger startLoadAddress; // section start Load address
		BigInteger startAddress;  // section start Program (DAP) address
		int length; // length in bytes of the section
		/** BitSet used to keep track of the executed instructions of that section.
		 *  Bit index 0 corresponds to the section start address.
		 */
		BitSet  executedInstructionsBitSet;
		/** Internal instructionCount value associated with that section */
		long    instructionCount;
	}

    // used to evaluate the duration of different tasks during
    // configuration and process discontinuity
    long startTime;
    long endTime;
    

	public static final String SYMBOL_FILE_DELIMETER = ",";
	private static final String LOAD_ADDRESS_NAME = "Load Address";
	private static final String PROGRAM_ADDRESS_NAME = "Program Address";
	private static final String TRACE_STATUS_NAME = "Trace Status";

	private static final String DISASSEMBLY_NAME = "Disassembly";
	private static final int DISASSEMBLY_SYMBOL_INDEX = 0;
	private static final String UNKNOWN = "UNKNOWN";
	private static final String COVERAGE_YES = "YES";
	private static final String COVERAGE_NO = "NO";
	private static final String BAD_DATA = "Bad Data";
	private static final String FPHEAD_01 = ".fphead";
	private static final String DOT_WORD = " .word ";
	private static final String SAMPLE_NOT_VERIFIED = "Sample not verified";
	private static final int LineCoverageOutputIndex = 0;
	private static final int FunctionCoverageOutputIndex = 1;
	private static final int FileCoverageOutputIndex = 2;
	private static final int InstructionCoverageOutputIndex = 3;

	
	private static final String XDC_FUNCTION_FILTER_01 = "xdc_runtime_";
	private static final String XDC_FUNCTION_FILTER_02 = "__xdc__init";
	private static final String XDC_FUNCTION_FILTER_03 = "_auto_init_elf";
	private static final String XDC_FUNCTION_FILTER_04 = "_c_int00";

	private static final String UIA_FUNCTION_FILTER_01 = "ti_uia_";

	private static final String SYSBIOS_FUNCTION_FILTER_01 = "ti_sysbios_";

	private static final String UNKNOWN_FUNCTION_FILTER_01 = "unknown_0x";

	private boolean cannotProceed = false;

	private int loadAddressFieldIndex = -1;
	private int programAddressFieldIndex = -1;
	private int traceStatusFieldIndex = -1;

	private int disassemblyFieldIndex = -1;

	private IChannelDescriptor	inputFormat = null;
	
	private IChannelDescriptor lineCoverageOutputFormat = null;
	
	private IChannelDescriptor functionCoverageOutputFormat = null;
	private IChannelDescriptor fileCoverageOutputFormat = null;
	private IChannelDescriptor instructionCoverageOutputFormat = null;
	
	protected IDataField[] lineCoverageOutputRecord;
	protected IDataField[] functionCoverageOutputRecord;
	protected IDataField[] fileCoverageOutputRecord;
	protected IDataField[] instructionCoverageOutputRecord;

	protected ISymbolPackage symbolPackage = null;
	
	private TIDisassembly tiDisassembly;


	private int family4Dissassembly = 0;
	private int subFamily4Dissassembly = 0;
	private int revision4Dissassembly = 0;

	// could be use to get symbols using the model
	protected String cpuName = null;
	
	// out files used to get symbols if cpuName=null
	protected String outFilePaths = null;
	
	// Indicates that symbolsSource has changed.
	protected boolean symbolsSourceChanged = false;

	// used to indicate that a processDiscontinuity was received and that code
	// coverage computation needs to be done and outputed.
	private boolean discontinuityReceived = false;

	// flag used to check if the Disassembly object disassemblyClose() method has been called
	// Reduces multiple calls to disassemblyClose()
	private boolean tiDisassemblyClosed = true;

	// Used to indicate if code coverage for the TI Library code is included
	protected boolean showLibrary = false;
	
	// true enables the instruction coverage output
	protected boolean optimizedCode=false;
	
	// flag used to prevent that sections info array (sectionInfoList) will be recreated (then erasing results)
	protected boolean merge = false;

	private TreeMap<String, TreeMap<Integer, LineInfo>> file2LineInfoMap;
	private TreeMap<String, FunctionInfo> functionInfoMap4Unknowns;
	private TreeMap<String, FunctionInfo> functionInfoMap;
	private TreeMap<String, FileInfo> fileInfoMap;
	
	/** List use to store Code section information necessary for code coverage
	 *  computation.
	 *  @see com.ti.dvt.datamodel.analysis.CodeCoveragePCBasedCounting.SectionInfo SectionInfo
	.*/   
	private ArrayList<SectionInfo> codeSectionInfoList;
	
	// the last used sectionInfo for updating.
	private SectionInfo lastUsedSectionInfo;

	// total number of instruction in codeSectionsInfo list
	private long instructionCount;

	// flag cleared once a processDiscontinuity was called; the instruction coverage is only
	// output after that
	private boolean noDataProcessed = true;

    private DVTLogger dvtLogger= DVTLogger.getLogger(this);
    
    // addresses of samples that are not trusted; the functions, lines and files
    // containing them are flagged as bad data.
    private HashSet<Long> badAddresses=new HashSet<Long>();

	public CodeCoveragePCBasedCounting() {
		super();
		// Four outputs, addressed by the *OutputIndex constants.
		super.setNumOutputs(4);

		// default cpu info, replaced when a CpuInfo is received
		family4Dissassembly=0x140;
		revision4Dissassembly =  0x7F;
		subFamily4Dissassembly = 0x66;
		tiDisassembly = new TIDisassembly();
	}

	@Override
	public IDataProcessor.IInput getInput(int nInput) {
		return (nInput==0)? this : null;		
	}

	@Override
	public void reset() {	
		dvtLogger.trace(getClass().getName(), "reset()", null, "Reset invoked");
		// getInstructionCount and outputInstructionCount reopen the disassembler when it is
		// needed.
		tiDisassembly.disassemblyClose();
		tiDisassemblyClosed=true;
		dvtLogger.trace(getClass().getName(), "reset()", null, "Reset Exiting");
	}

	@Override
	public void processInput(IDataField[] inputRecord) {
		dvtLogger.traceFinest(getClass().getName(), "processInput()", null, "processInput invoked");

		if(cannotProceed) {
			return;
		}
		
		// check if need to recreate symbols cause it changed
		if (symbolsSourceChanged) {
			nsnDebug("ProcessInput: before processSymbolsAndFillMaps ");
			processSymbolsAndFillMaps();
			nsnDebug("ProcessInput: AFTER processSymbolsAndFillMaps ");			
			symbolsSourceChanged=false;
		}
		
		// Results are only emitted at a discontinuity. The first record after one starts a new
		// collection, so previous bits and counters are dropped only now, not when the results are
		// sent.
		if(discontinuityReceived) {
			// start collecting new data
			clear();
			discontinuityReceived=false;
		}
		
		// A format with only a Load Address field passes configuration, but every record is
		// ignored here, because only the program address is used.
		if (programAddressFieldIndex == -1) {
			return;
		}
    
    	if (!((Numeric) inputRecord[programAddressFieldIndex]).isValidNumber())
    		return;

        IDataField programAddressField = inputRecord[programAddressFieldIndex];
        BigInteger programAddress=null; // address provided in user code space (absolute DAP addresses)
        if (programAddressField instanceof UInteger) {
        	programAddress = ULong.longToBigInteger(((UInteger) programAddressField).longValue());
        } else if (programAddressField instanceof ULong) {
        	programAddress = ((ULong) programAddressField).bigIntegerValue();
        } 

		
    	// is there a disassemblyField
    	if (disassemblyFieldIndex!=-1) {
            IDataField disassemblyField = inputRecord[disassemblyFieldIndex];
        	String disassemblyFieldContent = ((Label) disassemblyField).toString();
        	// A sample the disassembler shows as a data word is not counted. Its address is only
        	// recorded, so the enclosing function, line and file can be flagged at the next
        	// discontinuity.
        	if (disassemblyFieldContent.contains(DOT_WORD)) {
        		// The disassembler reversed engineered this sample as a part of code. It is declared
        		//  as a bad address.
        		badAddresses.add(ULong.bigIntegerToLong(programAddress));
        		return;
        	}        		
        }

        if (traceStatusFieldIndex!=-1) {
            IDataField traceStatusField = inputRecord[traceStatusFieldIndex];
        	String traceStatusFieldContent = ((Label) traceStatusField).toString();
        	// An unverified sample is kept out of the bit sets in the same way, and its address is
        	// recorded as bad.
        	if (SAMPLE_NOT_VERIFIED.equals(traceStatusFieldContent)) {
        		// The sample was not verified. It should NOT be used for
        		// code coverage. It is declared as a bad address.
        		badAddresses.add(ULong.bigIntegerToLong(programAddress));
        		return;
        	}        		
        }

    	// Fast path: the section hit last time is tried first. Its range is half open, from
    	// startAddress up to but not including startAddress+length.
    	if (lastUsedSectionInfo!=null
    		&& programAddress.compareTo(lastUsedSectionInfo.startAddress)>=0
    		&& programAddress.compareTo((lastUsedSectionInfo.startAddress.add(BigInteger.valueOf(lastUsedSectionInfo.length))))<0) {

    		// use lastUsedSectionInfo as most likely place to find the sectionInfo
 	    	int instructionAbsIndex=programAddress.subtract(lastUsedSectionInfo.startAddress).intValue();
 	    	// One bit per byte offset from the section start, for example a start of 0x1000 and a
 	    	// sample at 0x1004 set bit 4. Repeated samples of one address set the same bit, so
 	    	// coverage counts distinct executed addresses, not hits.
 	    	lastUsedSectionInfo.executedInstructionsBitSet.set(instructionAbsIndex);
    	} else {
    		
    		// try to find the correct section
    		for (SectionInfo sectionInfo : codeSectionInfoList) {
    			if (programAddress.compareTo(sectionInfo.startAddress)< 0 
    				||  programAddress.compareTo((sectionInfo.startAddress.add(BigInteger.valueOf(sectionInfo.length))))>=0) {
    				// programAddress not within the specified range, continue
    				continue;
    			} else {
    				// so we can update the associated code sectionInfo entry.
    				int instructionAbsIndex=programAddress.subtract(sectionInfo.startAddress).intValue();
    				sectionInfo.executedInstructionsBitSet.set(instructionAbsIndex);
    				// keep track of the last used sectionInfo.
    				lastUsedSectionInfo=sectionInfo;
    				break;
    			}		
    		}
    	} //if (lastUsedSectionInfo!=null
    	dvtLogger.traceFinest(getClass().getName(), "processInput()", null, "processInput exiting");
	}

	// computes and outputs the code coverage results
	@Override
	public void processDiscontinuity(String msg) {
		nsnDebug("processDiscontinuity start ");
		dvtLogger.trace(getClass().getName(), "processDiscontinuity()", null, "processDiscontinuity invoked");
		discontinuityReceived = true;
		noDataProcessed=false;
		
		if (codeSectionInfoList == null) {
			dvtLogger.logThrowable(getClass().getName(), "processDiscontinuity()", null, "Cannot Proceed: sectionInfoList is NULL", new Exception("Cannot Proceed: sectionInfoList is NULL"));
			return;
		}		
		try {
			// process the sections
			for (SectionInfo sectionInfo:codeSectionInfoList) {

				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, "sectionInfo.length="+sectionInfo.length);
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, "sectionInfo.executedInstructionsBitSet.length()="+sectionInfo.executedInstructionsBitSet.length());
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, "sectionInfo.executedInstructionsBitSet.size()="+sectionInfo.executedInstructionsBitSet.size());
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, "sectionInfo.executedInstructionsBitSet.cardinality()="+sectionInfo.executedInstructionsBitSet.cardinality());
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, "-sectionInfo.executedInstructionsBitSet="+sectionInfo.executedInstructionsBitSet.toString());

				// Walks every byte of each section, but only bytes whose bit was set by
				// processInput go further. Each one adds one executed instruction to its function.
				for (int bitIndex = 0; bitIndex < sectionInfo.length
						; bitIndex++) {
					
				    if (! sectionInfo.executedInstructionsBitSet.get(bitIndex)) continue;
				    
				    BigInteger realAddress = sectionInfo.startAddress.add(BigInteger.valueOf(bitIndex));
				    //found an executed instruction, look for the associated function symbol.
				    ISymbol symbol = getSymbolPackage().getFunctionSymbolByAddress(realAddress, null, false);
				    
				    if (symbol==null ) {				    	
				    	continue;
				    } else {				    	
				    	if (symbol.isInlined() || symbol.isTrampoline()) {
				    		// do not consider inline or trampoline instructions.
		        			continue;
		        		}	        		
	        		}
				    
				    String functionName=symbol.getFullSignature();
				    
	        		// we found a function symbol for that instruction and that function symbol.
	        		// has line information, need to compute the function Name associated
	        		// to this address
	        		if (symbol.getFunctionLineInfo() == null || symbol.getFunctionLineInfo().length==0) {
	        			//No line information return, continue
	        			continue;
	        		}
	        		
	        		String symboleFileName = symbol.getFunctionLineInfo()[0].getFileName();
	        		// The key is the file name of the symbol's first line entry followed directly
	        		// by the full signature, with no separator. It must be built exactly as in
	        		// processSymbolsAndFillMaps or the lookup misses.
	        		String fileNameFunctionNameKey = symboleFileName+functionName;
	        		
	        		FunctionInfo functionInfo = functionInfoMap.get(fileNameFunctionNameKey);
	        		// Functions left out when the maps were built (library, filtered, no line
	        		// info) have no entry, so their executed addresses are not counted here.
	        		if(functionInfo!=null) {
	        			functionInfo.executedInstructionsCount++;
	        			if (functionInfo.instructionsCount<functionInfo.executedInstructionsCount) {
	        				nsnDebug(functionName+ " address="+realAddress+" instructionsCount="+functionInfo.instructionsCount+ " executedInstructionsCount="+functionInfo.executedInstructionsCount);
	        			}
	        			
	        			// get the line index of the executed instruction
        				ISymbol.FunctionLineInfo functionLineInfo = symbol.getFunctionLineInfoNearAddress(realAddress);
        				if (functionLineInfo != null) {
        					String fileName = functionLineInfo.getFileName();
		            		int lineNumber = (int) functionLineInfo.getLineNumber();
		            		
		            		TreeMap<Integer, LineInfo> line2LineInfoMap = file2LineInfoMap.get(fileName);
		            		
		            		if(line2LineInfoMap != null){
		            			LineInfo lineInfo = line2LineInfoMap.get(lineNumber);
	        			
		            			// Only an address that lies inside one of the line's own ranges
		            			// (both ends inclusive) counts for the line. The first matching
		            			// range ends the search, so an address is counted at most once per
		            			// line.
		            			for(LineRange lineRange:lineInfo.lineRanges) {
		            				if ((realAddress.compareTo(lineRange.startAddress) >= 0)
		            						&& (realAddress.compareTo(lineRange.endAddress) <= 0)) {
		            					
		            					// update functionInfo w/ code execution data
		            					lineInfo.totalExecutedInstructions++;

		            					// Lines are indexed by source line number. The function's
		            					// line coverage is the cardinality of this set divided by
		            					// its count of distinct line numbers, for example 3
		            					// covered of 12 gives 25%.
		            					functionInfo.coveredLines.set(lineNumber);

		                				if (lineInfo.totalExecutedInstructions>lineInfo.totalInstructions) {
		                					nsnDebug(lineNumber+"  "+fileName+" address="+realAddress+" totalInstructions="+lineInfo.totalInstructions+ " totalExecutedInstructions="+lineInfo.totalExecutedInstructions);
		                				}
	            						break; // found the line range.
		            				}	
		            			}
		        			}
		            		// compute number of instruction executed for that file
		            		FileInfo fileInfo = fileInfoMap.get(fileName); 
		            		// A file reached here is created on demand and the function is added
		            		// to its list, so later file totals include it.
		            		if (fileInfo==null) {
		            			fileInfo = new FileInfo();
		            			fileInfoMap.put(fileName, fileInfo);
		            		}
		            		fileInfo.name=fileName;
		            		if (!fileInfo.functionList.contains(functionName)) {
		            			fileInfo.functionList.add(functionName);
		            		}
        				} 
        			}
				}
			}
			// Runs after the executed counts are in place. It only sets the bad-data flags, which
			// the output methods read, so it must precede them.
			processBadAddresses();
			
			// output results 
			nsnDebug("Starting outputFunctionCoverage ");
			//report discontinuity to Function output
			((Output)getOutput(FunctionCoverageOutputIndex)).sendDiscontinuity(msg);	
			setStartTime(); 
			outputFunctionCoverage();
			setEndTime();
			printTaskDuration("outputFunctionCoverage");		    
			
			// line Coverage
			nsnDebug("Starting outputLineCoverage ");
			//report discontinuity to Line output
			((Output)getOutput(LineCoverageOutputIndex)).sendDiscontinuity(msg);	
			setStartTime(); 
			// Must come after outputFunctionCoverage only for output order, but must come before
			// outputFileCoverage, because it fills FileInfo.coveredLines.
			outputLineCoverage();
			setEndTime();
			printTaskDuration("outputLineCoverage");		    
		    
			nsnDebug("Starting outputFileCoverage ");
			//report discontinuity to File output
			((Output)getOutput(FileCoverageOutputIndex)).sendDiscontinuity(msg);	
			setStartTime(); 
			outputFileCoverage();
			setEndTime();
			printTaskDuration("outputFileCoverage");		    

			// add instruction Coverage
			nsnDebug("Starting outputInstructionCoverage ");
			//report discontinuity to Instruction output
			((Output)getOutput(InstructionCoverageOutputIndex)).sendDiscontinuity(msg);	
			setStartTime(); 
			outputInstructionCoverage();
			setEndTime();
			printTaskDuration("outputInstructionCoverage");		    

			// outputFunctionCoverage
			nsnDebug("Starting outputUnknownFunctionCoverage ");
			setStartTime(); 
			// functionInfoMap4Unknowns is filled only by outputInstructionCoverage, so this step
			// must follow it. When instruction output is disabled the map is empty and nothing is
			// written. These records go to the function output after that output's progress was
			// already closed.
			outputUnknownFunctionCoverage();
			setEndTime();
			printTaskDuration("outputFunctionCoverage");		    
						
		} catch (Exception e) {
			dvtLogger.logThrowable(getClass().getName(), "processDiscontinuity()", null, null, e);
		}
		dvtLogger.trace(getClass().getName(), "processDiscontinuity()", null, "processDiscontinuity exiting");
		nsnDebug("processDiscontinuity -----EXITING-----");
	}

	/**
	 * Marks the function, line and file that contain each rejected sample as bad data. Samples
	 * without a function symbol or line information are ignored, as in the counting loop.
	 */
	private void processBadAddresses() {
		for (long badAddress :badAddresses) {
				// found a bad address, look for the associated function symbol.
			    ISymbol symbol = getSymbolPackage().getFunctionSymbolByAddress(ULong.longToBigInteger(badAddress), null, false);
			    
			    if (symbol==null ) {				    	
			    	continue;
			    } else {				    	
			    	if (symbol.isInlined() || symbol.isTrampoline()) {
			    		// do not consider inline or trampoline instructions.
	        			continue;
	        		}	        		
        		}
			    
			    String functionName=symbol.getFullSignature();
			    
        		// we found a function symbol and that function symbol.
        		// has line information, need to compute the function Name 
        		// to this address
        		if (symbol.getFunctionLineInfo() == null || symbol.getFunctionLineInfo().length==0) {
        			//No line information return, continue
        			continue;
        		}
        		
        		String symboleFileName = symbol.getFunctionLineInfo()[0].getFileName();
        		String fileNameFunctionNameKey = symboleFileName+functionName;
        		
        		FunctionInfo functionInfo = functionInfoMap.get(fileNameFunctionNameKey);
        		if(functionInfo==null) continue;	        			
        		functionInfo.badData=true;
	        			
        		ISymbol.FunctionLineInfo functionLineInfo = symbol.getFunctionLineInfoNearAddress(ULong.longToBigInteger(badAddress));
        		if (functionLineInfo == null) continue;
				String fileName = functionLineInfo.getFileName();
        		int lineNumber = (int) functionLineInfo.getLineNumber();
        		
        		TreeMap<Integer, LineInfo> line2LineInfoMap = file2LineInfoMap.get(fileName);
        		
        		if (line2LineInfoMap!=null) {
        			LineInfo lineInfo = line2LineInfoMap.get(lineNumber);        			
        			lineInfo.badData=true;
        		}        		
        		FileInfo fileInfo = fileInfoMap.get(fileName);
        		if (fileInfo!=null) {
        			fileInfo.badData=true;
        		}
			}
	}

	/**
	 * Resets per-run execution data (executed counts, covered lines, bad-data marks and the
	 * generated functions' counts) but keeps the symbol-derived totals (instruction counts, line
	 * counts, line ranges), so no symbol reload is needed between runs. Section bits are reset only
	 * when not merging, see createSectionInfos.
	 */
	public void clear() {
		dvtLogger.trace(getClass().getName(), "clear()", null, "clear() invoked");
		// reset counters

		// reset arrays to begin collecting data
		createSectionInfos();
		badAddresses.clear();
		if (functionInfoMap4Unknowns != null) {
			functionInfoMap4Unknowns.clear();
		}
		
		if (functionInfoMap != null) {
			for (FunctionInfo funtionInfo : functionInfoMap.values()) {
				funtionInfo.executedInstructionsCount = 0;
				// A fresh set replaces the old one, so covered lines from the previous run are not
				// carried over.
				funtionInfo.coveredLines = new BitSet(160);				
				funtionInfo.badData = false;
			}			 
		}
		if (fileInfoMap != null) {
			for (FileInfo fileInfo : fileInfoMap.values()) {
				fileInfo.coveredLines.clear();
				fileInfo.badData = false;
			}
		}
		
		if (file2LineInfoMap != null) {
			for (String fileNameKey : file2LineInfoMap.keySet()) {
				TreeMap<Integer, LineInfo> line2LineInfoMap = file2LineInfoMap.get(fileNameKey);  
				if (line2LineInfoMap != null) {
					Set<Integer> lineNumbersSet = line2LineInfoMap.keySet();
					for (Integer currentLine : lineNumbersSet) {
						LineInfo lineInfo = line2LineInfoMap.get(currentLine);
						if(lineInfo != null) {
							lineInfo.totalExecutedInstructions=0;
							lineInfo.badData=false;
						}
					}		
	    		}			
			}		
		}	
		dvtLogger.trace(getClass().getName(), "clear()", null, "clear() exiting");
	}
	
	private void outputLineCoverage() {
		// output to output[LineCoverageOutputIndex]
		dvtLogger.trace(getClass().getName(), "outputLineCoverage()", null, "outputLineCoverage() invoked");

		// TODO: clean this up, may not need to count this way for progress bar
		int lineProcessed=0;
		int totalLines2Process=0;
		for(String fileNameKey : file2LineInfoMap.keySet()){
			totalLines2Process+=file2LineInfoMap.get(fileNameKey).keySet().size(); 
		}

		for(String fileNameKey : file2LineInfoMap.keySet()){
			FileInfo fileInfo = fileInfoMap.get(fileNameKey);
			if (fileInfo == null) {
				continue;
			}
			Set<Integer> lineNumbersSet = file2LineInfoMap.get(fileNameKey).keySet();
			dvtLogger.traceFine(getClass().getName(), "outputLineCoverage()", null, "fileNameKey="+fileNameKey+"  lineNumbers="+lineNumbersSet.size()+" "+ lineNumbersSet.toString());
			for (Integer currentLine : lineNumbersSet) {
				LineInfo lineInfo = file2LineInfoMap.get(fileNameKey).get(currentLine);
				
				try {
					// One record is written per function that has code on this line. All these
					// records share the same totals, because the line entry is shared across those
					// functions.
					for (String functionName : lineInfo.functionNameList) {
						lineCoverageOutputRecord = lineCoverageOutputFormat.createRecord();
						lineCoverageOutputRecord[0] = new Label(fileNameKey); //Source File Name
			            lineCoverageOutputRecord[1] = new Label(functionName); // Function Name
			            lineCoverageOutputRecord[2] = new ULong(currentLine.intValue()); // LineNumber
			            // Percent of the line's instructions that executed, for example 3 of 4
			            // gives 75.0. With no instructions the percent is 0, which avoids a
			            // division by zero yielding Infinity or NaN in double arithmetic.
			            double codeCoveragePercent = 100*lineInfo.totalExecutedInstructions;
			            if (lineInfo.totalInstructions == 0) {
			            	codeCoveragePercent = 0;
			            }
			            else {
			            	codeCoveragePercent = codeCoveragePercent / lineInfo.totalInstructions;
			            }

			            // set code coverage in fileInfo.
			            if (codeCoveragePercent>0) {
			            	// mark that line as covered.
			            	fileInfo.coveredLines.set(currentLine);
			            }

			            lineCoverageOutputRecord[3] = new ULong(lineInfo.totalInstructions); //totalInstructions for that line in that function associated with that file.
			            lineCoverageOutputRecord[4] = new ULong(lineInfo.totalExecutedInstructions); //totalExecutedInstructions for that line in that function associated with that file.
			            lineCoverageOutputRecord[5] = new FloatingPoint(codeCoveragePercent); //code code Coverage percentage
			            if (codeCoveragePercent>0) {
			            	lineCoverageOutputRecord[6] = new Label(COVERAGE_YES); // line was covered during run		
			            } else
			            {
				            lineCoverageOutputRecord[6] = new Label(COVERAGE_NO); // line was not covered during run
			            }
				        if (lineInfo.badData) {
				        	lineCoverageOutputRecord[7] = new Label(BAD_DATA);
				        } else {
				        	lineCoverageOutputRecord[7] = new Label("");
				        }
			            
			            ((Output)getOutput(LineCoverageOutputIndex)).getInput().processInput(lineCoverageOutputRecord);    
					}
			        // update progress dialog, make this less often
					lineProcessed++;
					updateProgress(lineProcessed, totalLines2Process, LineCoverageOutputIndex);
				} catch (Exception e) {
					dvtLogger.logThrowable(getClass().getName(), "outputLineCoverage()", null, null, e);
				}
			}
		}
		updateProgressDone(LineCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(), "outputLineCoverage()", null, "outputLineCoverage() Exiting");
	}



	private void outputFileCoverage() {

		dvtLogger.trace(getClass().getName(), "outputFileCoverage()", null, "outputFileCoverage() invoked");

		int fileProcessed=0;
		int totalFiles2Process = fileInfoMap.keySet().size();
		
		for(String fileName : fileInfoMap.keySet()){
			FileInfo fileInfo = fileInfoMap.get(fileName);
			if (fileInfo == null) {
				continue;
			}
			// Totals are rebuilt from the function entries on every call, so repeated
			// discontinuities do not add up.
			fileInfo.executedInstructionsCount=0;
			fileInfo.instructionsCount=0;
			int totalFileLines=0;
            int totalCoveredLines=0;
            double percentFileLineCoverage=0.0;
			for (String fileFunctionName: fileInfo.functionList) {
				String fileNameFunctionNameKey = fileName+fileFunctionName;
				FunctionInfo functionInfo = functionInfoMap.get(fileNameFunctionNameKey);
				if (functionInfo!=null) {
					fileInfo.executedInstructionsCount+=functionInfo.executedInstructionsCount;
					fileInfo.instructionsCount+=functionInfo.instructionsCount;
					if(functionInfo.coveredLines!=null) totalCoveredLines+=functionInfo.coveredLines.cardinality();					
					totalFileLines+=functionInfo.lineCount;
				}
			}

            if (totalFileLines==0) {
            	percentFileLineCoverage=0.0;  
            } else {
            	// Line percent uses the sum of the functions' covered lines over the sum of their
            	// line counts, for example 4 of 10 plus 5 of 5 gives 9 of 15, or 60%. The
            	// covered-lines column instead comes from the file's own line set.
            	percentFileLineCoverage=100*totalCoveredLines;
            	percentFileLineCoverage=percentFileLineCoverage/totalFileLines;            	
            }
            if (fileInfo.instructionsCount==0) {
            	fileInfo.percentInstructionCoverage=0.0;
            } else {
            	// 100L keeps the product in long arithmetic before the double division, for
            	// example 30 executed of 120 gives 25.0.
            	fileInfo.percentInstructionCoverage=100L*fileInfo.executedInstructionsCount;
            	fileInfo.percentInstructionCoverage=fileInfo.percentInstructionCoverage/fileInfo.instructionsCount;            	
            }
            fileInfo.percentLineCoverage = percentFileLineCoverage;
            if (fileInfo.percentInstructionCoverage>100) {
            	// error condition, print more information
            	nsnDebug(fileName+"-----------Function list-------------");
            	for (String fileFunctionName: fileInfo.functionList) {
            		nsnDebug(fileFunctionName);
            	}
            }

            try {
				fileCoverageOutputRecord = fileCoverageOutputFormat.createRecord();
	            fileCoverageOutputRecord[0] = new Label(fileInfo.name); //Source File Name
	            fileCoverageOutputRecord[1] = new ULong(fileInfo.instructionsCount); // Total Instructions
	            fileCoverageOutputRecord[2] = new ULong(fileInfo.executedInstructionsCount); // Instructions executed count
	            fileCoverageOutputRecord[3] = new FloatingPoint(fileInfo.percentInstructionCoverage); // Percentage of instruction executed for that file		            
	            fileCoverageOutputRecord[4] = new ULong(file2LineInfoMap.get(fileInfo.name).size()); // totalLines for that file
	            fileCoverageOutputRecord[5] = new ULong(fileInfo.coveredLines.cardinality()); // totalCovered lines for that file
	            fileCoverageOutputRecord[6] = new FloatingPoint(fileInfo.percentLineCoverage); // line coverage percentage
		        if (fileInfo.badData) {
		        	fileCoverageOutputRecord[7] = new Label(BAD_DATA);
		        } else {
		        	fileCoverageOutputRecord[7] = new Label("");
		        }
	            
	            ((Output)getOutput(FileCoverageOutputIndex)).getInput().processInput(fileCoverageOutputRecord);
	            // update progress dialog, make this less often
	            fileProcessed++;
				updateProgress(fileProcessed, totalFiles2Process, FileCoverageOutputIndex);
			} catch (Exception e) {
				dvtLogger.logThrowable(getClass().getName(), "outputFileCoverage()", null, null, e);
			}	        
		}
		// ensure progress dialog is fully complete and closed
		updateProgressDone(FileCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(), "outputFileCoverage()", null, "outputFileCoverage() exiting");
	}
	
	private void outputFunctionCoverage() {

		dvtLogger.trace(getClass().getName(), "outputFunctionCoverage()", null, "outputFunctionCoverage() invoked");

		int functionProcessed=0;
		int totalFunctions2Process = functionInfoMap.keySet().size();
		
		for(String fileNameFunctionNameKey : functionInfoMap.keySet()){
			FunctionInfo functionInfo = functionInfoMap.get(fileNameFunctionNameKey);
            double percentInstructionCoverage;
            if (functionInfo.instructionsCount==0) {
            	percentInstructionCoverage=0.0;  
            } else {
            	// Percent of executed over total instructions. A function with no counted
            	// instructions reports 0 instead of dividing by zero.
            	percentInstructionCoverage=100L*functionInfo.executedInstructionsCount;
            	percentInstructionCoverage=percentInstructionCoverage/functionInfo.instructionsCount;            	
            }
            // Over 100% means executed addresses outnumber the instructions counted from the
            // disassembly. The value is logged as severe but still output.
            if (percentInstructionCoverage>100.0) {
            	// this is a bug, if printed in the code coverage log view it shows up in the error section
            	dvtLogger.logSevere(getClass().getName(), "outputFunctionCoverage()", null, "ERROR: computed a percentInstructionCoverage value that is > 100% percentInstructionCoverage= "+percentInstructionCoverage);
            }            
            functionInfo.percentInstructionCoverage = percentInstructionCoverage;
            
            
            double percentLineCoverage;
            if (functionInfo.lineCount==0) {
            	percentLineCoverage=0.0;
            } else {
            	percentLineCoverage=100*functionInfo.coveredLines.cardinality();
            	percentLineCoverage=percentLineCoverage/functionInfo.lineCount;            	
            }	            
            if (percentLineCoverage>100.0) {
            	// this is a bug, this is printed in the code coverage log view errors
            	dvtLogger.logSevere(getClass().getName(), "outputFunctionCoverage()", null, "ERROR: computed a percentLineCoverage value that is > 100% percentLineCoverage= "+percentLineCoverage);
            }
            functionInfo.percentLineCoverage = percentLineCoverage;
            
            try {
				functionCoverageOutputRecord = functionCoverageOutputFormat.createRecord();
	            functionCoverageOutputRecord[0] = new Label(functionInfo.fileName); //Source File Name
	            functionCoverageOutputRecord[1] = new Label(functionInfo.name); //Funtion Name
	            functionCoverageOutputRecord[2] = new ULong(functionInfo.instructionsCount); // Instructions count
	            functionCoverageOutputRecord[3] = new ULong(functionInfo.executedInstructionsCount); // Instructions executed count		
	            functionCoverageOutputRecord[4] = new FloatingPoint(functionInfo.percentInstructionCoverage); // Percentage of instruction executed for that function
	            functionCoverageOutputRecord[5] = new ULong(functionInfo.lineCount); // totalLines
	            functionCoverageOutputRecord[6] = new ULong(functionInfo.coveredLines.cardinality()); // totalCovered lines
	            functionCoverageOutputRecord[7] = new FloatingPoint(functionInfo.percentLineCoverage); // line coverage percentage
	            functionCoverageOutputRecord[8] = new ULong(functionInfo.startAddress);
                if(functionInfo.endAddress!=null){
                	functionCoverageOutputRecord[9] = new ULong(functionInfo.endAddress);
                } else {
                	// A function with no known end address reports 0 as its end.
                	functionCoverageOutputRecord[9] = new ULong();  // default to 0
                }
		        if (functionInfo.badData) {
		        	functionCoverageOutputRecord[10] = new Label(BAD_DATA);
		        } else {
		        	functionCoverageOutputRecord[10] = new Label("");
		        }
	            
	            ((Output)getOutput(FunctionCoverageOutputIndex)).getInput().processInput(functionCoverageOutputRecord);
	            // update progress dialog, make this less often
	            functionProcessed++;
				updateProgress(functionProcessed, totalFunctions2Process, FunctionCoverageOutputIndex);
			} catch (Exception e) {
				dvtLogger.logThrowable(getClass().getName(), "outputFunctionCoverage()", null, null, e);
			}	        
		}
		// ensure progress dialog is fully complete and closed
		updateProgressDone(FunctionCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(), "outputFunctionCoverage()", null, "outputFunctionCoverage() exiting");
	}

	private void outputUnknownFunctionCoverage() {

		dvtLogger.trace(getClass().getName(), "outputUnknownFunctionCoverage()", null, "outputUnknownFunctionCoverage() invoked");

		int functionProcessed=0;
		int totalFunctions2Process = functionInfoMap4Unknowns.keySet().size();
		
		for(String functionName : functionInfoMap4Unknowns.keySet()){
			FunctionInfo functionInfo = functionInfoMap4Unknowns.get(functionName);
            double percentInstructionCoverage;

            // Every entry in functionInfoMap4Unknowns is created with its instructionsCount raised
            // to at least 1 in the same step, so this division never has a zero divisor.
            percentInstructionCoverage=100L*functionInfo.executedInstructionsCount;
            percentInstructionCoverage=percentInstructionCoverage/functionInfo.instructionsCount;            	
            if (percentInstructionCoverage>100) {
            	// this is a bug, this is printed in the code coverage log view errors
            	dvtLogger.logSevere(getClass().getName(), "outputFunctionCoverage()", null, "ERROR: computed a percentInstructionCoverage value that is > 100% percentInstructionCoverage= "+percentInstructionCoverage);
            }            
            functionInfo.percentInstructionCoverage = percentInstructionCoverage;

            functionInfo.percentLineCoverage = 0.0;
            
            try {
				functionCoverageOutputRecord = functionCoverageOutputFormat.createRecord();
	            functionCoverageOutputRecord[0] = new Label(functionInfo.fileName); //Source File Name
	            functionCoverageOutputRecord[1] = new Label(functionInfo.name); //Funtion Name
	            functionCoverageOutputRecord[2] = new ULong(functionInfo.instructionsCount); // Instructions count
	            functionCoverageOutputRecord[3] = new ULong(functionInfo.executedInstructionsCount); // Instructions executed count		
	            functionCoverageOutputRecord[4] = new FloatingPoint(functionInfo.percentInstructionCoverage); // Percentage of instruction executed for that function
	            functionCoverageOutputRecord[5] = new ULong(0L); // totalLines
	            functionCoverageOutputRecord[6] = new ULong(0L); // totalCovered lines
	            functionCoverageOutputRecord[7] = new FloatingPoint(functionInfo.percentLineCoverage); // line coverage percentage		            
	            functionCoverageOutputRecord[8] = new ULong(functionInfo.startAddress);
                functionCoverageOutputRecord[9] = new ULong(functionInfo.endAddress);
	            
	            ((Output)getOutput(FunctionCoverageOutputIndex)).getInput().processInput(functionCoverageOutputRecord);
	            // update progress dialog, make this less often
	            functionProcessed++;
				updateProgress(functionProcessed, totalFunctions2Process, FunctionCoverageOutputIndex);
			} catch (Exception e) {
				dvtLogger.logThrowable(getClass().getName(), "outputFunctionCoverage()", null, null, e);
			}	        
		}
		// ensure progress dialog is fully complete and closed
		updateProgressDone(FunctionCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(), "outputUnknownFunctionCoverage()", null, "outputUnknownFunctionCoverage() exiting");
	}

	/**
	 * Writes one record per instruction of every code section, only when optimizedCode is set and
	 * at least one discontinuity has been processed.
	 */
	private void outputInstructionCoverage() {

		dvtLogger.trace(getClass().getName(), "outputInstructionCoverage()", null, "outputInstructionCoverage() invoked");

		// Only do that when running with OptimizedCode
		if (!isOptimizedCode() || noDataProcessed) {
			dvtLogger.trace(getClass().getName(), "outputInstructionCoverage()", null, "outputInstructionCoverage() exiting");
			return;
		}

		int instructionProcessed=0;
		int totalInstruction2Process = 0;
		
		String functionName = "";
		String fileName = "";
		Long lineNumber=0L;
		

		// The disassembler may have been closed by reset(), so it is reopened before decoding.
		if (tiDisassemblyClosed) {
			// reopen that disassembly as it has been closed 
			loadDisassembly();
			tiDisassemblyClosed = false;
		}
		
		for (SectionInfo sectionInfo : codeSectionInfoList) {
			totalInstruction2Process+=sectionInfo.length;
		}		
		// get min opcode size in bytes
		int minimumOpCodeSizeInBytes= tiDisassembly.getMinOpCodeSize();
		
		for (SectionInfo sectionInfo : codeSectionInfoList) {

			int sectionIndex = 0;
			while (sectionIndex < sectionInfo.length) {

				BigInteger address = sectionInfo.startAddress.add(BigInteger.valueOf(sectionIndex));

				int disassemblyLengthInBytes;
				String disassemblyText = null;
				// An instruction takes the minimum opcode size times its opcode count in bytes,
				// for example 2 bytes times 2 opcodes gives 4 bytes.
				int numberOfOpcode = tiDisassembly.getNumOfOpCodes(address, true);
				if(numberOfOpcode >0) {
					disassemblyLengthInBytes = minimumOpCodeSizeInBytes * numberOfOpcode;
					
					// check if that is a good instruction
			        disassemblyText = tiDisassembly.disassemblyAddr(address);
			        // An instruction whose text contains .fphead is skipped completely: no record,
			        // and it is not counted, as in getInstructionCount.
			        if (disassemblyText !=null &&  disassemblyText.contains(FPHEAD_01)) {
			        	// discard that sample as far as the code coverage is concerned

			        	// increment the index in the code Section
			        	sectionIndex = sectionIndex + disassemblyLengthInBytes;
			        	// do not count that instruction
			        	continue;
			        } 
				} else {
					// that location is not pointing to a valid instruction, contains data or corrupted data
					disassemblyLengthInBytes =1;
					disassemblyText = UNKNOWN;
				}

				// total aggregate instruction processed
				instructionProcessed+=disassemblyLengthInBytes;
				
				String coverage;
				// Coverage is read at the instruction's first byte, so this must happen before
				// sectionIndex moves past the instruction.
				if (sectionInfo.executedInstructionsBitSet.get(sectionIndex)) {
					coverage = COVERAGE_YES;
				} else {
					coverage=COVERAGE_NO;
				}
				// move start index after instruction that was processed.
				sectionIndex = sectionIndex + disassemblyLengthInBytes;

				ISymbol symbol = getSymbolPackage().getFunctionSymbolByAddress(address, null, false);

				if (symbol==null) {
					functionName=UNKNOWN;
					fileName=UNKNOWN;
					lineNumber=0L;
		        } else {
		        		        	
		        	// Filtered instructions still advance the progress count, but no record is
		        	// written.
		        	if (symbol.isInlined() || symbol.isTrampoline()) {
		        		// filter out inline or trampoline instructions.
		        		// update progress dialog
		        		instructionProcessed++;
		    			updateProgress(instructionProcessed, totalInstruction2Process, InstructionCoverageOutputIndex);
		        		continue;
		        	}
					// filtered out functions for TI or internal code according to persistent configuration settings
				    if (!isShowTILibrary() && symbol.isLibrary()) {
				    	instructionProcessed++;
				    	updateProgress(instructionProcessed, totalInstruction2Process, InstructionCoverageOutputIndex);
		        		continue;
				    }
				    
		        	functionName = symbol.getFullSignature();
					
		        	
		        	// test to see if should allow that instruction in the report file or not 
		        	// depending if this function is to be filtered out or not.
		        	if (!isShowTILibrary() && isFilteredTILibrary(functionName)) {
		        		instructionProcessed++;
				    	updateProgress(instructionProcessed, totalInstruction2Process, InstructionCoverageOutputIndex);
		        		continue;
		        	}

		        	// Functions named unknown_0x... are not in functionInfoMap, so their
		        	// per-instruction totals are collected here for outputUnknownFunctionCoverage.
		        	if (functionName!=null && functionName.startsWith(UNKNOWN_FUNCTION_FILTER_01)) {

		        		// this is a function that was not displayed in the functionCoverage report sheet.
		        		// Write its information
		        		ISymbol.FunctionLineInfo[] functionLineInfoList = symbol.getFunctionLineInfo();
		        		if (functionLineInfoList == null ) {
		        			instructionProcessed++;
					    	updateProgress(instructionProcessed, totalInstruction2Process, InstructionCoverageOutputIndex);
			        		continue;
		        		}
		        		
		        		fileName = functionLineInfoList[0].getFileName();
		        		if (fileName==null || fileName.length()==0) {
				    		// nothing to do
		        			instructionProcessed++;
					    	updateProgress(instructionProcessed, totalInstruction2Process, InstructionCoverageOutputIndex);
			        		continue;
		        		}
		        		lineNumber =0L;
		        		
		        		// find functionInfo from unknown maps
		        		FunctionInfo functionInfo = functionInfoMap4Unknowns.get(functionName);
		        		if (functionInfo == null) {
		        			//create instance of functionInfo for bookkeeping
			        		functionInfo = new FunctionInfo();
			        		functionInfo.name=functionName;
			        		functionInfo.fileName = fileName;
			        		functionInfoMap4Unknowns.put(functionName, functionInfo);
		        		}
       					// Counts every instruction seen for this function. Executed ones are also
       					// counted when their first byte was sampled.
       					functionInfo.instructionsCount++;
        				if (COVERAGE_YES.equals(coverage)) {
        					functionInfo.executedInstructionsCount++;		            							
        				}
		        		
		        	} else {		        	
			        	// functionName, fileName and lineNumber are assigned on every path that
			        	// reaches the record, so values from the previous instruction are never
			        	// reused.
			        	ISymbol.FunctionLineInfo functionLineInfo = symbol.getFunctionLineInfoNearAddress(address);
			        	if (functionLineInfo != null) {
			        		fileName = functionLineInfo.getFileName();
				        	lineNumber = functionLineInfo.getLineNumber();
			        	} else {
		             		fileName = UNKNOWN;
		                	lineNumber =0L;
			        	}
		        	}
		        }
		        
    			try {
    				instructionCoverageOutputRecord = instructionCoverageOutputFormat.createRecord();
    	            instructionCoverageOutputRecord[0] = new Label(fileName); //Source File Name
    	            instructionCoverageOutputRecord[1] = new Label(functionName);
    	            instructionCoverageOutputRecord[2] = new ULong(lineNumber.longValue());
    	            instructionCoverageOutputRecord[3] = new ULong(address);
    	            instructionCoverageOutputRecord[4] = new Label(disassemblyText);
    	            instructionCoverageOutputRecord[5] = new Label(coverage);
    	            
    	            ((Output)getOutput(InstructionCoverageOutputIndex)).getInput().processInput(instructionCoverageOutputRecord);
    	            // update progress dialog, make this less often
    	            instructionProcessed++;
					updateProgress(instructionProcessed, totalInstruction2Process, InstructionCoverageOutputIndex);
    			} catch (Exception e) {
    				dvtLogger.logThrowable(getClass().getName(), "outputInstructionCoverage()", null, null, e);
    			}	        
			}			
		}		

		// ensure progress dialog is fully complete and closed
		updateProgressDone(InstructionCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(), "outputInstructionCoverage()", null, "outputInstructionCoverage() exiting");
	}
	
	/*
	 * ProgramLoadedEvent: the symbols have to be reloaded.
	 * CpuInfo: updates the cpu name or the out file paths used to get the symbols, and
	 * reloads the disassembly when the cpu family, sub family or revision changed.
	 */
	@Override
	public void processMetadata(IMetadata metadata) {

		dvtLogger.trace(getClass().getName(), "processMetadata()", null, "processMetadata() invoked");	
		
		// The symbol reload is deferred: the flag makes the next processInput rebuild the maps and
		// the section list.
		if (metadata instanceof ProgramLoadedEvent) {
			dvtLogger.trace(getClass().getName(), "processMetadata", null, "Received ProgramLoadedEvent event");
			symbolsSourceChanged = true;				
		} else if (metadata instanceof CpuInfo) {
			dvtLogger.trace(getClass().getName(), "processMetadata", null, "Received CpuInfo");
			CpuInfo cpuInfo = (CpuInfo) metadata;	
			// A cpu name takes precedence. Out file paths are used only when the CpuInfo carries
			// no name. Either setter raises symbolsSourceChanged only if the value actually
			// changes.
			if (cpuInfo.getName()!=null) {
				String newCpuName = cpuInfo.getName();	
				setCpuName(newCpuName);
				dvtLogger.traceFine(getClass().getName(), "processMetadata", null, "newCpuName = "+newCpuName);
			} else {
				String newOutFilePaths = cpuInfo.getOutFilesPaths();
				setOutFilePaths(newOutFilePaths);
				dvtLogger.traceFine(getClass().getName(), "processMetadata", null, "newOutFilePaths = "+newOutFilePaths);
			}
			boolean cpuDetailsChanged = false;
			if (family4Dissassembly!= cpuInfo.getCpuFamily()) {
				family4Dissassembly=cpuInfo.getCpuFamily();
				cpuDetailsChanged = true;
			}
			if (revision4Dissassembly!= cpuInfo.getCpuRevision()) {
				revision4Dissassembly = cpuInfo.getCpuRevision();
				cpuDetailsChanged = true;
			}
			
			// the sub family digits are read as a hex number
		    Integer subFamily=cpuInfo.getCpuSubFamily();
		    // The sub family digits are re-read as hexadecimal, so a reported sub family of 64
		    // becomes 100 (0x64). A value whose digits are not all hex digits makes parseInt
		    // throw.
		    int newSubFamily = Integer.parseInt(subFamily.toString(),16);

		    // for the 0x1D6 family, sub families from 0x53 on are taken as they are
		    if (family4Dissassembly == 0x1d6 && subFamily >= 0x53){
		    	// In this family, a sub family of 0x53 or more is used exactly as reported, with
		    	// no hex re-reading.
		    	newSubFamily = subFamily;
		    }
		    
			if (subFamily4Dissassembly!= newSubFamily) {
				subFamily4Dissassembly =newSubFamily;
				cpuDetailsChanged = true;
			}

			
			// The disassembler is reopened only when family, sub family or revision changed,
			// because these are passed to disassemblyOpen.
			if (cpuDetailsChanged) {
				loadDisassembly();
			}
			
		}

		// Every metadata item, handled or not, is forwarded downstream after the local update.
		sendMetadata(metadata); 
		
		dvtLogger.trace(getClass().getName(), "processMetadata()", null, "processMetadata() exiting");
	}
	
	//------------------------------------------------------------------
	// setup input format, output format
	//------------------------------------------------------------------
	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		
		nsnDebug("before configure ");
		dvtLogger.trace(getClass().getName(), "configure()", null, "configure() invoked");

		// Exceptions, including the ConfigurationException from configureFormat, are logged and
		// not rethrown. cannotProceed is what makes processInput ignore records afterwards.
		try {
			cannotProceed = false;
			inputFormat = fmt;
			configureFormat();
	
			setStartTime(); 
			// The disassembler must be open before the maps and sections are built, because both
			// count instructions through it.
			loadDisassembly();
			
			// When the symbol source changed, the maps are built by the next processInput, which
			// sees the new source. The section list below is still built now.
			if (!symbolsSourceChanged) {
				// otherwise processSymbolsAndFillMaps is called from processInput()
				nsnDebug("configure: before processSymbolsAndFillMaps ");
				processSymbolsAndFillMaps();
				nsnDebug("configure: AFTER processSymbolsAndFillMaps ");			
			}
			
			setEndTime();
			printTaskDuration("processSymbolsAndFillMaps)");
	        
			setStartTime();
			createSectionInfos();
			setEndTime();
			printTaskDuration("createSectionInfos");

	    } catch (Exception e) {
			dvtLogger.logThrowable(getClass().getName(), "configure()", null, null, e);
	    }
		dvtLogger.trace(getClass().getName(), "configure()", null, "configure() exiting");
	}


	/**
	 * Finds the input fields and sets up the formats of the four outputs.
	 */
	private void configureFormat() throws DataModel.ConfigurationException {
		
		dvtLogger.trace(getClass().getName(), "configureFormat()", null, "configureFormat() invoked");
		
		// Create output record formats.
		lineCoverageOutputFormat = new ChannelDescriptor("CodeCoverage4Line");
		
		functionCoverageOutputFormat = new ChannelDescriptor("CodeCoverage4Function");
		fileCoverageOutputFormat = new ChannelDescriptor("CodeCoverage4File");
		instructionCoverageOutputFormat = new ChannelDescriptor("InstructionCoverage");

		// At least one of the address fields must exist.
		try {
			loadAddressFieldIndex = inputFormat.findField(LOAD_ADDRESS_NAME);
		} catch(Exception e) {
			loadAddressFieldIndex = -1;
		}

		try {
			programAddressFieldIndex = inputFormat.findField(PROGRAM_ADDRESS_NAME);
		} catch(Exception e) {
			programAddressFieldIndex = -1;
            dvtLogger.logThrowable(getClass().getName(), "configureFormat()", null, "Program Address Fields not found", e);

		}
		
		// Configuration fails only when both address fields are missing. The trace status and
		// disassembly fields are optional.
		if ((programAddressFieldIndex == -1) && (loadAddressFieldIndex == -1)) {
			cannotProceed = true;
			throw new DataModel.ConfigurationException( "Both 'load Address' and 'Program Address' are missing");
		}
		
		try {
			traceStatusFieldIndex = inputFormat.findField(TRACE_STATUS_NAME);
		} catch(Exception e) {
			traceStatusFieldIndex = -1;
		}
		
		try {
			disassemblyFieldIndex = inputFormat.findField(DISASSEMBLY_NAME);
		} catch(Exception e) {
			disassemblyFieldIndex = -1;
		}
		
		// Add record fields to the output format.
		
		lineCoverageOutputFormat.addField("File Name", Label.class);
		lineCoverageOutputFormat.addField("Function", Label.class);
		lineCoverageOutputFormat.addField("Line Number", ULong.class);
		lineCoverageOutputFormat.addField("Total Instrs", ULong.class);
		lineCoverageOutputFormat.addField("Instrs Covered Count", ULong.class);
		lineCoverageOutputFormat.addField("Instrs Covered", FloatingPoint.class);
		lineCoverageOutputFormat.addField("Covered", Label.class);
		lineCoverageOutputFormat.addField("Status", Label.class);
		((DataProcessor.Output)getOutput(LineCoverageOutputIndex)).setFormat(lineCoverageOutputFormat);
		
		functionCoverageOutputFormat.addField("File Name", Label.class);
		functionCoverageOutputFormat.addField("Function", Label.class);
		functionCoverageOutputFormat.addField("Total Instrs", ULong.class);
		functionCoverageOutputFormat.addField("Instrs Covered Count", ULong.class);
		functionCoverageOutputFormat.addField("Instrs Covered", FloatingPoint.class); 
		functionCoverageOutputFormat.addField("Total Lines", ULong.class);
		functionCoverageOutputFormat.addField("Lines Covered Count", ULong.class);
		functionCoverageOutputFormat.addField("Lines Covered", FloatingPoint.class);
		functionCoverageOutputFormat.addField("Start Address", ULong.class);
		functionCoverageOutputFormat.addField("End Address", ULong.class);
		functionCoverageOutputFormat.addField("Status", Label.class);
		((DataProcessor.Output)getOutput(FunctionCoverageOutputIndex)).setFormat(functionCoverageOutputFormat);
		
		fileCoverageOutputFormat.addField("File Name", Label.class);
		fileCoverageOutputFormat.addField("Total Instrs", ULong.class);
		fileCoverageOutputFormat.addField("Instrs Covered Count", ULong.class);
		fileCoverageOutputFormat.addField("Instrs Covered", FloatingPoint.class); 
		fileCoverageOutputFormat.addField("Total Lines", ULong.class);
		fileCoverageOutputFormat.addField("Lines Covered Count", ULong.class);
		fileCoverageOutputFormat.addField("Lines Covered", FloatingPoint.class);
		fileCoverageOutputFormat.addField("Status", Label.class);
		((DataProcessor.Output)getOutput(FileCoverageOutputIndex)).setFormat(fileCoverageOutputFormat);
		
		instructionCoverageOutputFormat.addField("File Name", Label.class);
		instructionCoverageOutputFormat.addField("Function", Label.class);
		instructionCoverageOutputFormat.addField("Line Number", ULong.class);
		instructionCoverageOutputFormat.addField("Address", ULong.class);
		instructionCoverageOutputFormat.setDisplayFormat(IChannelDescriptor.DisplayFormat.Hex, 0);
		instructionCoverageOutputFormat.addField("Disassembly", Label.class);
		instructionCoverageOutputFormat.addField("Covered", Label.class);
		((DataProcessor.Output)getOutput(InstructionCoverageOutputIndex)).setFormat(instructionCoverageOutputFormat);

		dvtLogger.trace(getClass().getName(), "configureFormat()", null, "configureFormat() exiting.");
	}
	
	/**
	 * Builds one entry per code section of the symbol package. The last-used section is always
	 * reset so no stale entry is hit in processInput.
	 */
	private void createSectionInfos() {
		dvtLogger.trace(getClass().getName(), "createSectionInfos()", null, "createSectionInfos() invoked");

		lastUsedSectionInfo=null;
		instructionCount = 0;
		
		// do not recreate the codeSectionInfoList array if merging; the symbol package can be null
		if ((!isMerge() || codeSectionInfoList==null) && getSymbolPackage()!=null) {
			codeSectionInfoList = new ArrayList<SectionInfo>();
			for (int sectionIndex=0; sectionIndex<getSymbolPackage().getNumSections(); sectionIndex++) {
				if (getSymbolPackage().isCodeSection(sectionIndex)) {
					SectionInfo sectionInfo=new SectionInfo();
					sectionInfo.sectionIndex = sectionIndex;
					// load address is the location where the program is loaded into memory. 
					// section start address is where the program runs
					sectionInfo.startLoadAddress=getSymbolPackage().getSectionLoadAddressX(sectionIndex);
					// Samples are matched against this run (program) address. The load address is
					// only stored.
					sectionInfo.startAddress=getSymbolPackage().getSectionAddressX(sectionIndex);
					sectionInfo.length=getSymbolPackage().getSectionLengthX(sectionIndex).intValue();
					
					// create a BitSet for the ExecutedInstructions 
					sectionInfo.executedInstructionsBitSet=new BitSet(sectionInfo.length);
					
					codeSectionInfoList.add(sectionInfo);

					// compute that section Instruction count
					sectionInfo.instructionCount = getInstructionCount(
										sectionInfo.startAddress, 
										sectionInfo.startAddress.add(BigInteger.valueOf(sectionInfo.length -1)));							
					instructionCount+=sectionInfo.instructionCount;
				}
			}
		}
				
		dvtLogger.trace(getClass().getName(), "createSectionInfos()", null, "instructionCount = "+instructionCount);
		dvtLogger.trace(getClass().getName(), "createSectionInfos()", null, "createSectionInfos() exiting");
	}

	@Override
	public IDataProcessor getDataProcessor() {
		return this;
	}

	@Override
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
	}

	/**
	 * Rebuilds every map from scratch, so results for a previous program or filter setting are
	 * dropped, including the recorded bad addresses.
	 */
	private synchronized void processSymbolsAndFillMaps() {
		dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null, "configureRecordStorageBlock() invoked");
		// fill the tables/collections

		if (getSymbolPackage()==null) {
			cannotProceed = true;
			dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null, "getSymbolPackage() returns null -> processSymbolsAndFillMaps() exiting");
			return;
		}
		ISymbolFile[] symbolFiles = getSymbolPackage().getSymbolFiles();
		
		// create the maps
		file2LineInfoMap = new TreeMap<String, TreeMap<Integer, LineInfo>>();
		functionInfoMap = new TreeMap<String, FunctionInfo>();
		fileInfoMap = new TreeMap<String, FileInfo>();
		functionInfoMap4Unknowns = new TreeMap<String, FunctionInfo>();
		badAddresses = new HashSet<Long>();
		
		int symbolFilecount=symbolFiles.length;
		BigInteger[] startAddressBuffer = new BigInteger[1];
		BigInteger[] endAddressBuffer = new BigInteger[1];
		ISymbol.FunctionLineInfo[] functionLineInfoList = null;

		
		boolean addSymbol = true;
		
		for (int symbolFileIndex = 0; symbolFileIndex<symbolFilecount; symbolFileIndex++) {

			int symbolcount=symbolFiles[symbolFileIndex].getNumberSymbols();
			dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null, "symbolcount="+symbolcount);
			
			// loop thru all the symbols and verify if a given symbol should be included or not
			for (int i = 0; i < symbolcount; i++) {
				
				ISymbol symbol = symbolFiles[symbolFileIndex].getSymbolByIndex(i);

				// add symbol unless one of the checks below excludes it.
				addSymbol=true;
				
				if (symbol == null) {
					addSymbol = false;
			    } else if (!symbol.isFunction()) {
			    	addSymbol = false;
			    } else if (symbol.isInlined() || symbol.isTrampoline()) {
			    	// do not consider inline or trampoline function.
			    	addSymbol = false;
		    	} else {
		    		 
					// filtered out functions for TI or internal code according to persistent configuration settings
		    		if (!isShowTILibrary()) {
		    			 if (symbol.isLibrary()) {
		    				 addSymbol = false;
		    			 } else {
		    				 
					        String functionName=symbol.getFullSignature();
							if (isFilteredTILibrary(functionName)){
								// exclude that symbol from collection of symbols to process
								addSymbol = false;
							} 
		    			 }
		    		} // if (!showLibrary)
			    } // if (symbol == null)
				
				// symbol passed filters let's see if it should be added
				if (addSymbol) {

					functionLineInfoList = symbol.getFunctionLineInfo();
					
					// Functions without line information never get an entry, so they appear in no
					// output except the instruction output.
					if (functionLineInfoList == null || functionLineInfoList.length==0) {
						// no line information, the function is ignored
						dvtLogger.traceFine(getClass().getName(), "processSymbolsAndFillMaps()", null, "LineInfos ==NULL or EMPTY for function="+symbol.getFullSignature());
						continue;
					}

					String functionName=symbol.getFullSignature();
					
					boolean outputLineInfo = false;
					if(outputLineInfo) printFunctionLineInfo(symbol);

					if (functionName != null && functionName.startsWith("$")) {
						// the symbol associated with that address is a lexical scope ($-c51 is an example).
						symbol.getLexicalScopes(startAddressBuffer, endAddressBuffer);
						// now get associated function symbol given that startAddress.
						symbol= getSymbolPackage().getFunctionSymbolByAddress(startAddressBuffer[0], null, false);
						functionName=symbol.getFullSignature();
					}
					
				    
					String symboleFileName = symbol.getFunctionLineInfo()[0].getFileName();
		    		String fileNameFunctionNameKey = symboleFileName+functionName;
		    		FunctionInfo functionInfo = functionInfoMap.get(fileNameFunctionNameKey);
		    		
					// Only the first symbol with a given file+signature key supplies the
					// addresses, instruction count and line entries. Later ones only raise
					// occurrenceCount and add their start address.
					if(functionInfo==null){
						functionInfo = new FunctionInfo();
						functionInfoMap.put(fileNameFunctionNameKey, functionInfo);
		        		
	        			// first time we encounter that function
						functionInfo.name=functionName;
						// get the fileName associated to that function
						if (symbol.getFunctionLineInfo() != null && symbol.getFunctionLineInfo().length>0) {
							functionInfo.fileName = symbol.getFunctionLineInfo()[0].getFileName(); 
						}
						symbol.getLexicalScopes(startAddressBuffer, endAddressBuffer);
						functionInfo.startAddress = startAddressBuffer[0];
		                if(endAddressBuffer[0] != null){
		                	functionInfo.endAddress = endAddressBuffer[0].subtract(BigInteger.ONE);  // -1 just to point to exact function end location
		                } else {
		                	functionInfo.endAddress = null;  // default to null
		                }

	                	functionInfo.startAddressList.add(ULong.bigIntegerToLong(functionInfo.startAddress));
	                	
		                // compute number of instruction function
		                functionInfo.instructionsCount=getInstructionCount(functionInfo.startAddress,functionInfo.endAddress);
		                // compute number of lines associated w/ that function, do not double counts line numbers for the same function.
		                functionInfo.lineCount=computesFunctionLineCount(functionLineInfoList);
		                // create the bitSet used to store covered lines
		                functionInfo.coveredLines=new BitSet(256);
			        					    		
		                // populate file/line map
	                    for (int functionLineInfoListIndex=0; functionLineInfoListIndex<functionLineInfoList.length; functionLineInfoListIndex++) {

	                    	String fileName = functionLineInfoList[functionLineInfoListIndex].getFileName();
	            			Integer	lineNumber = (int) functionLineInfoList[functionLineInfoListIndex].getLineNumber();
            				
	                    	if (fileName==null) continue;
		                    
	                    	// One LineInfo exists per file and line number, shared by every
	                    	// function with an entry on that line. Each entry adds its own address
	                    	// range.
	                    	if(file2LineInfoMap.containsKey(fileName)){
		        			    // we already have information for that file, let's update its line information entry
		                    	TreeMap<Integer, LineInfo> lineNumber2LineInfosMap = file2LineInfoMap.get(fileName);
		                         
	                    		// look to see if we can find the line entry associated w/ that line entry
	                    		if(lineNumber2LineInfosMap.containsKey(lineNumber)){
	                    			// we already have information for that lineNumber, let's update its entries.
	                    			LineInfo lineInfo = lineNumber2LineInfosMap.get(lineNumber);
	                    			lineInfo.functionNameList.add(functionName);
	                    			
	                    			LineRange lineRange=new LineRange();
	                    			lineRange.startAddress=functionLineInfoList[functionLineInfoListIndex].getLineAddress();
	                    			lineRange.endAddress=getLineEndAddress(functionInfo, functionLineInfoList, functionLineInfoListIndex);	                    
	                    			lineRange.startColumnNumber= functionLineInfoList[functionLineInfoListIndex].getColummNumber();	                    			
		        			    	lineInfo.lineRanges.add(lineRange);
	        			    		
	        			    	} else {
	        			    		// we need to create an entry for that line and keep track of associated instruction information
	        			    		LineInfo lineInfo=new LineInfo();
	    	                    	lineInfo.functionNameList.add(functionName);
	    	                    	
	    	                    	LineRange lineRange=new LineRange();
	    	                    	lineRange.startAddress=functionLineInfoList[functionLineInfoListIndex].getLineAddress();
	    	                    	lineRange.endAddress=getLineEndAddress(functionInfo, functionLineInfoList, functionLineInfoListIndex);	                    
	    	                    	lineRange.startColumnNumber= functionLineInfoList[functionLineInfoListIndex].getColummNumber();	                    			
	    		        			lineInfo.lineRanges.add(lineRange);
	    		        			
	        			    		// add entry to file2LineInfoMap map
	                    			lineNumber2LineInfosMap.put(lineNumber, lineInfo);	        			    		
	        			    	}
	                    	} else {
	                    		// first time encountering that pair <fileName/LineNumber>, let's create all entries
	                    		TreeMap<Integer, LineInfo> lineNumber2LineInfosMap = new TreeMap<Integer, LineInfo>();

	                    		LineInfo lineInfo=new LineInfo();
		                    	lineInfo.functionNameList.add(functionName);
		                    	
		                    	LineRange lineRange=new LineRange();
		                    	lineRange.startAddress=functionLineInfoList[functionLineInfoListIndex].getLineAddress();
		                    	lineRange.endAddress=getLineEndAddress(functionInfo, functionLineInfoList, functionLineInfoListIndex);	                    
		                    	lineRange.startColumnNumber= functionLineInfoList[functionLineInfoListIndex].getColummNumber();	                    			
			        			lineInfo.lineRanges.add(lineRange);
			        			
	        			    	// add entry to file2LineInfoMap map
	                    		lineNumber2LineInfosMap.put(lineNumber, lineInfo);
	                    		
	                    		file2LineInfoMap.put(fileName, lineNumber2LineInfosMap);
		                    }
	                    	
	                    	
	                    	// update filesInfoMap w/ data for that function
	                    	
	                    	if(fileInfoMap.containsKey(fileName)){
	                    		
				        		// we already have that file associated to one of its function as far as the symbol is concerned. We need
				        		// to update the functionList if not already in. 
		                    	FileInfo fileInfo = fileInfoMap.get(fileName);
				        		if (!fileInfo.functionList.contains(functionName)) {
				        			fileInfo.functionList.add(functionName);
				        		}
	                    		
	                    	} else {		        			    		
		        			    // not the case, we have a new fileName entry, let's create a corresponding FileInfo entry
		                    	FileInfo fileInfo=new FileInfo();
		                    	fileInfo.name = fileName;
        						fileInfo.functionList.add(functionName);	               
	        			    	fileInfoMap.put(fileName, fileInfo);
	                    	}
	                  }
				  } else {
 
					  // functionInfo already defined, increment that function definition counter
					  functionInfo.occurrenceCount ++;
					  // only get that data for log information
						symbol.getLexicalScopes(startAddressBuffer, endAddressBuffer);
						BigInteger startAddress = startAddressBuffer[0];
					    if(endAddressBuffer[0] != null){
					    	endAddressBuffer[0].subtract(BigInteger.ONE);
					    }	
	                    functionInfo.startAddressList.add(ULong.bigIntegerToLong(startAddress));
				  }
			  } // if (addSymbol) 
			} //for
		}// for (int symbolFileIndex = 0; symbolFileIndex<symbolFilecount; symbolFileIndex++) {
				    
		// set total instruction count on a line
		for (String fileNameKey : fileInfoMap.keySet()){
			TreeMap<Integer, LineInfo> line2LineInfoTreeMap = file2LineInfoMap.get(fileNameKey);
			
			for (Integer aLine : line2LineInfoTreeMap.keySet()) {
				LineInfo lineInfo = line2LineInfoTreeMap.get(aLine);
				lineInfo.totalInstructions=0;
				for (LineRange lineRange : lineInfo.lineRanges) {
					// Sums the instructions over all the line's ranges. A range with a null end
					// adds 0.
					lineInfo.totalInstructions+=getInstructionCount(lineRange.startAddress, lineRange.endAddress);
				}				
			}
		}

		dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null, "file2LineFunctionInfoMap size="+file2LineInfoMap.size());
		dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null, "functionInfoMap size="+functionInfoMap.size());
		dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null, "processSymbolsAndFillMaps() exiting");
	}


	/** compute the number of distinct source line for that function list
	 *  	 (multiple instruction could correspond to the same/a single source code line.
	 *   @param functionLineInfoList
	 *   @return function source line count
	 */
	private int computesFunctionLineCount(ISymbol.FunctionLineInfo[] functionLineInfoList) {
		HashSet<Long> realLines = new HashSet<Long>();
        for (ISymbol.FunctionLineInfo functionlineInfo : functionLineInfoList) {
				realLines.add(functionlineInfo.getLineNumber());
        }
		return realLines.size();
	}

	/** computes the line endAddress of a lineNumber for a given function
	 * - picks the address before the next line if there is another line after the current line for that function
	 * - otherwise uses the function end address
	 *  
	 * @param functionInfo
	 * @param functionLineInfoList
	 * @param functionLineInfoListIndex
	 * @return the line end address
	 */
	private BigInteger getLineEndAddress(FunctionInfo functionInfo,	ISymbol.FunctionLineInfo[] functionLineInfoList, int functionLineInfoListIndex) {
		
		BigInteger endAddress;
		
		if (functionLineInfoListIndex < functionLineInfoList.length-1 ){
			// the address space per source line may not be continuous. Let's pick the next source code line.
		    endAddress=functionLineInfoList[functionLineInfoListIndex+1].getLineAddress().subtract(BigInteger.ONE);
		
		} else {
			// that is the last source line
			endAddress=functionInfo.endAddress;
		}
		return endAddress;
	}
	 
	/**
	 * While symbolsSourceChanged is set, every call fetches the package again. A cpu name takes
	 * precedence over out file paths. With neither available, the previous package, possibly null,
	 * is returned.
	 */
	private ISymbolPackage getSymbolPackage(){
		dvtLogger.trace(getClass().getName(), "getSymbolPackage()", null, "getSymbolPackage() invoked");
		
		if (symbolPackage == null || symbolsSourceChanged) {
			if (cpuName == null) {
				if (outFilePaths!=null && outFilePaths.length() !=0) {
					// The out file paths form one comma-separated string.
					symbolPackage = SymbolManager.get().getSymbolPackage(outFilePaths.split(SYMBOL_FILE_DELIMETER), null);
				}
			} else {
				IDECPU cpu = IDEAdapterManager.getCurrentIDE().getCPUByName(cpuName);
				symbolPackage = SymbolManager.get().getSymbolPackage((String[])null, cpu);
			}
		}
		dvtLogger.trace(getClass().getName(), "getSymbolPackage()", null, "getSymbolPackage() exiting");
		return symbolPackage;
	}

	// (re)opens the disassembly on the first symbol file of the symbol package
	public void loadDisassembly() {	


		if (tiDisassembly==null) {
			nsnDebug("before loadDisassembly ");
			tiDisassembly = new TIDisassembly();
			nsnDebug("AFTER loadDisassembly ");
		}
		
		tiDisassembly.disassemblyClose();		
		if (getSymbolPackage()!=null && getSymbolPackage().getSymbolFiles()!=null && getSymbolPackage().getSymbolFiles().length>0
				&& getSymbolPackage().getSymbolFiles()[0]!=null && getSymbolPackage().getSymbolFiles()[0].getSymbolFileName()!=null && getSymbolPackage().getSymbolFiles()[0].getSymbolFileName().length()!=0 ) {
		
			String returnedError = tiDisassembly.disassemblyOpen(getSymbolPackage().getSymbolFiles()[0].getSymbolFileName(), getSymbolPackage().getSymbolFiles()[0], family4Dissassembly, subFamily4Dissassembly, revision4Dissassembly);
			// log the error
			if (returnedError!=null) {
				Logger.error(returnedError, getName() );
			}
		}

		tiDisassemblyClosed = false;
	}
	
	/**
	 * Counts decodable instructions in the inclusive range from startAddress to endAddress. A null
	 * bound gives 0.
	 */
	protected long getInstructionCount(BigInteger startAddress, BigInteger endAddress) {
	
		if (startAddress==null || endAddress==null) {
			return 0;
		} else if (tiDisassemblyClosed){
			// reopen that disassembly as it has been closed 
			loadDisassembly();

			tiDisassemblyClosed = false;
		}
		
		int numberOfInstructions = 0;
		int minimumOpCodeSizeInBytes= tiDisassembly.getMinOpCodeSize();
		int numberOfOpcode;
		
		for (BigInteger address = startAddress; address.compareTo(endAddress) <= 0;) {

			numberOfOpcode = tiDisassembly.getNumOfOpCodes(address);
			
			if (numberOfOpcode >0) {
				
				// increment number of instructions
				if (isGoodInstruction(address)) {
					numberOfInstructions++;
				}
				// Steps by the instruction's byte length. An instruction rejected by
				// isGoodInstruction is stepped over but not counted.
				address = address.add(BigInteger.valueOf(minimumOpCodeSizeInBytes*numberOfOpcode));
				
				continue;
			} else {
				// not a valid instruction, move to the next byte
				address = address.add(BigInteger.ONE);
			}
		}

		return numberOfInstructions;
	}
	
	private boolean isGoodInstruction(BigInteger address) {

        // check if that is a good instruction
        String disassemblyText = tiDisassembly.disassemblyAddr(address);
        // No disassembly text counts as not an instruction, in the same way as .fphead.
        if (disassemblyText ==null || disassemblyText.contains(FPHEAD_01)) {
        	// if .fphead don't consider that sample as far as the code coverage is concerned
        	return false;
        }
        return true;
        
	}
	
	/**
	 * Indicate if the function is a TI function that needs to be
	 * filtered out and not shown when displayed in the table
	 * @param functionName
	 * @return true the TI function should be filtered out, false otherwise.
	 */
	private boolean isFilteredTILibrary(String functionName) {
	
		// Prefix match on the full signature. Used only when library code is hidden.
		if(functionName!=null && (functionName.startsWith(XDC_FUNCTION_FILTER_01)
		                       || functionName.startsWith(XDC_FUNCTION_FILTER_02)
		                       || functionName.startsWith(XDC_FUNCTION_FILTER_03)
		                       || functionName.startsWith(XDC_FUNCTION_FILTER_04)
		                       || functionName.startsWith(UIA_FUNCTION_FILTER_01)
		                       || functionName.startsWith(SYSBIOS_FUNCTION_FILTER_01)                 		                       
		                       )
			) {
			return true;
		}
		return false;
	}

	@Override
	public int getNumInputs() {
		return 1;
	}
	
	public long getInsructionCount() {
		return instructionCount;
	}
	
	/**
	 * @return the cpuName
	 */
	public String getCpuName() {
		return cpuName;
	}

	/**
	 * @param cpuName the cpuName to set
	 */
	public void setCpuName(String cpuName) {
		// The source-changed flag is raised only on a real change, including between null and a
		// value.
		if (cpuName==null) {
			if(this.cpuName==null) return;
		} else if (cpuName.equals(this.cpuName)) {
			return;
		}
		this.cpuName = cpuName;
		symbolsSourceChanged=true;
	}

	/**
	 * @return the outFilePaths
	 */
	public String getOutFilePaths() {
		return outFilePaths;
	}

	/**
	 * @param outFilePaths the outFilePaths to set
	 */
	public void setOutFilePaths(String outFilePaths) {
		if (outFilePaths==null) {
			if(this.outFilePaths==null) return;
		} else if (outFilePaths.equals(this.outFilePaths)) {
			return;
		}
		this.outFilePaths = outFilePaths;
		symbolsSourceChanged=true;
	}

	/**
	 * @return the showTILibrary
	 */
	public boolean isShowTILibrary() {
		return showLibrary;
	}

	/**
	 * @param showTILibrary the showTILibrary to set
	 */
	public void setShowTILibrary(boolean showTILibrary) {
		// A change rebuilds the maps, because the library filters are applied while they are
		// filled.
		if(showLibrary!=showTILibrary) {
			showLibrary = showTILibrary;
			symbolsSourceChanged=true;
		}
	}

	/**
	 * @return the merge
	 */
	public boolean isMerge() {
		return merge;
	}

	/**
	 * @param merge the merge to set
	 */
	public void setMerge(boolean merge) {
		// Takes effect at the next createSectionInfos and does not trigger a symbol reload.
		this.merge = merge;
	}

	/**
	 * @return the optimizedCode
	 */
	public boolean isOptimizedCode() {
		return optimizedCode;
	}

	/**
	 * @param optimizedCode the optimizedCode to set
	 */
	public void setOptimizedCode(boolean optimizedCode) {
		this.optimizedCode = optimizedCode;
	}

	/**
	 * Release most resources used
	 */
	@Override
	public void onDetached(){
		// After this processDiscontinuity finds no section list and returns early. A new configure
		// is needed to rebuild the maps.
		super.onDetached();
		tiDisassembly.disassemblyClose();
        file2LineInfoMap=null;
        functionInfoMap=null;
        fileInfoMap=null;
        functionInfoMap4Unknowns=null;
        codeSectionInfoList=null;
	}

    private void printTaskDuration(String taskName)
    {
        dvtLogger.logInfo(getClass().getName(), "printTaskDuration()", null, taskName+" took (ms)="+(endTime - startTime));
    }

    
    private void printTimeMessage(String msg) {
    	nsnDebug("-----"+new Date().toString()+"  "+msg);
    }
    
    private void setEndTime() {
    	 endTime = System.currentTimeMillis();
    }
 
    private void setStartTime() {
    	 startTime = System.currentTimeMillis();
    }

    // debug output, disabled
    private void nsnDebug(String infoText)
    {
    }
    
	// for debug usage only
	private void printMemoryUsage(String title) {
		long heapSize = Runtime.getRuntime().totalMemory();
		long freeHeapSize = Runtime.getRuntime().freeMemory();
	
		// Get maximum size of heap in bytes. The heap cannot grow beyond this size.
		long heapMaxSize = Runtime.getRuntime().maxMemory();
		nsnDebug("-----"+title +"  "+"heapSize/freeHeap/heapMaxSize="+heapSize/1000+"/"+freeHeapSize/1000+"/"+heapMaxSize/1000);
	}

    
    
    private void printFunctionLineInfo(ISymbol symbol) {
		
		ISymbol.FunctionLineInfo[] functionLineInfoList = symbol.getFunctionLineInfo();

		nsnDebug("\n\n"+ "------Function: "+symbol.getSymbolName() + "----(filename/linenumber/column/lineAddress\n");

		for (ISymbol.FunctionLineInfo flinfo : functionLineInfoList) {
			nsnDebug("functionLineInfo: "+ 
					            flinfo.getFileName() + " / " + 
					            flinfo.getLineNumber() +  " / " + 
					            flinfo.getColummNumber() + " / " + 
					            flinfo.getLineAddress() +  " / " );
		}
	}

    private void printDuplicateFunctionDetails(FunctionInfo functionInfo, String functionName, BigInteger startAddress, BigInteger endAddress) {

		long instructionsCount = getInstructionCount(functionInfo.startAddress,functionInfo.endAddress);
    	nsnDebug("duplicate--- "+ functionName+" startAddress="+startAddress+" / "+ functionInfo.startAddress+" endAddress="+endAddress+" / "+functionInfo.endAddress + " instructionsCount="+instructionsCount + " fileName="+functionInfo.fileName);				
	}

}
