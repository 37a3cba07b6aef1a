package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.core.proxybuffer.IFieldSelecter;
import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolManager;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.dvt.tidisassembly.TIDisassembly;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Looks up addresses in a symbol table
 */
public class SymbolicOperator extends ExpressionOperator
                              implements ISymbolPackage.ISymbolPackageEventListener,
                                         IFieldSelecter
{
    /**
     * Disassembly is always opened from the symbol file at this index.
     */
    final static private int DISASSEMBLY_SYMBOL_INDEX = 0;

    final static private String SYMBOL_FIELD = "Symbol";
    final static private String FILENAME_FIELD = "Filename";
    final static private String FUNCTION_FIELD = "Function";
    final static private String LINE_NUMBER_FIELD = "Line Number";
    final static private String COLUMN_NUMBER_FIELD = "Column Number";
    final static private String START_ADDRESS_FIELD = "Start Address";
    final static private String END_ADDRESS_FIELD = "End Address";
    final static private String SOURCE_FIELD = "Source";
    final static private String DISASSEMBLY_FIELD = "Disassembly";
    final static private String SECTION_FIELD = "Section";
    final static private String SECTION_STRING_DATA_FIELD = "Section String Data";
    final static private String LIBRARY_FIELD = "Library";
    final static private String BITSIZE_FIELD                   = "Bit Size";
    final static private String FUNCTION_START_FIELD            = "Function Start";
    /**
     * Filenames.
     * This may be anything that can be recognized by the underlying platform
     */
    private String[]        m_aFileNames = null;
    /**
     * Passed with the file names and CPU whenever the symbol package is requested.
     */
    private BigInteger[]    m_aCodeOffsets = null;
    private BigInteger[]    m_aDataOffsets = null;
    private IDECPU          m_IDECPU = null;
    private ISymbolPackage  m_symbolPackage = null;
    private TIDisassembly   m_tiDisassembly;

    private String          m_sSourcePath = null;

    /**
     * Output field indexes set by configure. -1 means the field is not in the output.
     */
    private int m_iSymbolField = -1;
    private int m_iFilenameField = -1;
    private int m_iFunctionField = -1;
    private int m_iLineField = -1;
    private int m_iColumnField = -1;
    private int m_iStartAddressField = -1;
    private int m_iEndAddressField = -1;
    private int m_iSectionField = -1;
    private int m_iDisassemblyField = -1;
    private int m_iSourceField = -1;
    private int m_iSectionStringDataField = -1;
    private int m_iLibraryField = -1;
    private int m_iBitSizeField                 = -1;
    private int m_iFunctionStartField           = -1;

    /**
     * Should this operator have fields for all read data?
     */
    private boolean m_bDisplayAllFields = false;
    /**
     * Use an exact match
     */
    private boolean m_bExactMatch = false;
    /**
     * Prioritize function match
     */
    private boolean m_bFunctionPriority = true;
    /**
     * Prioritize global match
     */
    private boolean m_bGlobalPriority = false;
    /**
     * Output the address if no symbol is found!
     */
    private boolean m_bNoSymbolFoundAddress = false;
    /**
     * Print Address in HEX if it's value is printed natively.
     */
    private boolean m_bNoSymbolFoundAddressHEX = true;
    /**
     * Should the symbol field be included
     */
    private boolean m_bSymbol = false;
    /**
     * Should the filename field be included
     */
    private boolean m_bFilename = false;
    /**
     * Should the function field be included
     */
    private boolean m_bFunction = false;
    /**
     * Should the line number field be included
     */
    private boolean m_bLineNumber = false;
    /**
     * Should the column number field be included
     */
    private boolean m_bColumnNumber = false;
    /**
     * Should the start address field be included
     */
    private boolean m_bStartAddress = false;
    /**
     * Should the end address field be included
     */
    private boolean m_bEndAddress = false;
    /**
     * Should the disassembly field be included
     */
    private boolean m_bDisassembly = false;
    /**
     * Should the source field be included
     */
    private boolean m_bSource = false;
    /**
     * Should the section field be included
     */
    private boolean m_bSection = false;
    /**
     * Should the section string data field be included
     */
    private boolean m_bSectionStringData = false;
    /**
     * Should the library field be included
     */
    private boolean m_bLibrary = false;
    /**
     * Should the function name field contain the full signature
     */
    private boolean m_bFullSignature = false;
    /**
     * Should the bit size field be included
     */
    private boolean m_bBitSize                  = false;
    /**
     * Should the function start field be included
     */
    private boolean m_bFunctionStart            = false;
    /**
     * Should the symbol field be looked up
     */
    private boolean m_bLookupSymbol = true;
    /**
     * Should the filename field be looked up
     */
    private boolean m_bLookupFilename = true;
    /**
     * Should the function field be looked up
     */
    private boolean m_bLookupFunction = true;
    /**
     * Should the line number field be looked up
     */
    private boolean m_bLookupLineNumber = true;
    /**
     * Should the column number field be looked up
     */
    private boolean m_bLookupColumnNumber = true;
    /**
     * Should the start address field be looked up
     */
    private boolean m_bLookupStartAddress = true;
    /**
     * Should the end address field be looked up
     */
    private boolean m_bLookupEndAddress = true;
    /**
     * Should the disassembly field be looked up
     */
    private boolean m_bLookupDisassembly = true;
    /**
     * Should the source field be looked up
     */
    private boolean m_bLookupSource = true;
    /**
     * Should the section field be looked up
     */
    private boolean m_bLookupSection = true;
    /**
     * Should the section string data field be looked up
     */
    private boolean m_bLookupSectionStringData = true;
    /**
     * Should the library field be looked up
     */
    private boolean m_bLookupLibrary = true;
    /**
     * Should the bit size field be looked up
     */
    private boolean m_bLookupBitSize                = true;
    /**
     * Should the function start field be looked up
     */
    private boolean m_bLookupFunctionStart          = true;

    /**
     * This is the last symbol saved.
     */
    private ISymbol m_Symbol = null;
    private ISymbol m_Function = null;
    private ISymbol.FunctionLineInfo m_functionLineInfo = null;
    /**
     * One-element arrays that getLexicalScopes fills. A null element means no cached range.
     */
    private BigInteger[] m_nStartAddress = null;
    private BigInteger[] m_nEndAddress = null;
    private String  m_sSourceCode = null;
    private String  m_sSourceFile = null;
    /**
     * Last line number read or shown for m_sSourceFile.
     */
    private long    m_nSourceLine = 0;
    /**
     * Reader for m_sSourceFile. It is owned by m_fileReaderDB, which closes it.
     */
    private BufferedReader  m_fileReader = null;
    private String  m_sDisassemblyCode = null;
    private String  m_sSectionName = null;
    private String  m_sSectionStringData = null;
    private boolean m_isLibrary = false;
    private int     m_BitSize                   = 0;
    /**
     * 1 at a function's first address, otherwise 0.
     */
    private long    m_nFunctionStart            = 0;
    /**
     * Device family
     */
    private int m_nFamily = 0;
    /**
     * Device subFamily
     */
    private int m_nSubFamily = 0;
    /**
     * Device revision
     */
    private int m_nRevision = 0;
    /**
     * Generate Fake function
     */
    private boolean m_bGenerateFunction = false;
    private String m_sUserFunctions = null;
    private Element m_userFunctionsNode = null;
    
    private IDataProcessor m_dp;
    
    /**
     * Last address passed to lookupSymbol, kept even when it was not a valid number.
     */
    private IDataField     m_nAddress = null;

    /**
     * Database of mapped full path file names
     */
    private HashMap<String, String>            m_fullPathFileDB = null;
    /**
     * Database of opened file readers
     */
    private HashMap<String, BufferedReader>    m_fileReaderDB = null;
    /**
     * Database of opened source files
     */
    private HashMap<String, HashMap<Long, String>>   m_fileSourceDB = null;

    private ExpressionParser m_loadAddressEvaluator;
    /**
     * Load address evaluated for the current record. It is null or invalid when none is given.
     */
    private IDataField m_nLoadAddress;

	/**
	 * Set when the inner expression fails to parse. processInput then skips everything.
	 */
	private boolean skipProcessing;


	/**
	 * null selects all fields. An empty array means no recognized field was selected.
	 */
	private String[] selectedFields;
    
    
    public SymbolicOperator()
    {
        // One-element arrays so getLexicalScopes can write the bounds in place.
        m_nStartAddress = new BigInteger[1];
        m_nEndAddress = new BigInteger[1];
        m_nStartAddress[0] = null;
        m_nEndAddress[0] = null;
        m_fullPathFileDB = new HashMap<String, String>();
        m_fileReaderDB   = new HashMap<String, BufferedReader>();
        m_fileSourceDB   = new HashMap<String, HashMap<Long, String>>() ;
        m_tiDisassembly = new TIDisassembly();
        m_loadAddressEvaluator = new ExpressionParser();
    }

    /**
     * Called when the operator is detached
     */
    public void onDetached()
    {
        // Do final cleanup...
        try
        {
            // Runs reset, closing source readers and detaching from the symbol package.
            finalize();
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        reset();
        super.finalize();
    }

    /**
     * @see com.ti.dvt.symbolmanager.ISymbolPackage.ISymbolPackageEventListener#onSymbolPackageEvent(int,
     *      com.ti.dvt.symbolmanager.ISymbolPackage)
     */
    public void onSymbolPackageEvent(int event, ISymbolPackage symbolpkg)
    {
        // Close any opened files & reset anything else related to symbols/source

        m_fullPathFileDB.clear();
        // Forgotten with the readers, so the next lookup opens the file again.
        m_sSourceFile = null;
        
        // Closes every reader opened for a source file. Close errors are ignored because the
        // reader is dropped either way.
        BufferedReader fileReader = null;
        Collection<BufferedReader> fileReaders = m_fileReaderDB.values();
        Iterator<BufferedReader> fileReadersIterator =  fileReaders.iterator();
        while (fileReadersIterator.hasNext())
        {
            fileReader = fileReadersIterator.next();
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch (IOException e)
                {
                }
                fileReader = null;
            }
        }
        m_fileReaderDB.clear();
        
        // Per-file line caches are emptied along with the map, so no line text outlives the symbol
        // package that located it.
        HashMap<Long, String> fileCache = null;
        Collection<HashMap<Long, String>> fileCaches = m_fileSourceDB.values();
        Iterator<HashMap<Long, String>> fileCachesIterator =  fileCaches.iterator();
        while (fileCachesIterator.hasNext())
        {
            fileCache = fileCachesIterator.next();
            if (fileCache != null) fileCache.clear();
        }
        m_fileSourceDB.clear();
        /*
         * load disassembly from the new symbol object
         */
        loadDisassembly();
    }

    /**
     * Initialize disassembly 
     * 
     */
    public void loadDisassembly()
    {
        // Only loads while the Disassembly field is enabled. setDisassembly calls this again when
        // the field is turned on.
        if (isDisassembly())
        {
        	// Closed first so a reload never keeps the previously opened file.
        	m_tiDisassembly.disassemblyClose();
            
        	/*
        	 * check symbol object and make sure we can load from the first symbol file.
        	 */
        	if ((m_symbolPackage != null) && 
            	(m_symbolPackage.getSymbolFiles() != null) &&
            	(m_symbolPackage.getSymbolFiles().length > 0) && 
            	(m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX] != null) &&
            	(m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX].getSymbolFileName() != null) &&
            	(m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX].getSymbolFileName().length() != 0))
            {
            	/*
            	 * for family 320, subfamilies 60-69 are passed with the
            	 * tens digit in the upper nibble
            	 */
            	int _nSubFamily = m_nSubFamily;
            	if ((m_nFamily == 320) && (m_nSubFamily >= 60) && (m_nSubFamily < 70))
            	{
            		// Subfamilies 60 to 69 of family 320 are re-encoded with the tens digit in the
            		// upper nibble and the units in the lower. For example, 64 becomes (6 << 4) +
            		// 4 = 100, which is 0x64.
            		_nSubFamily = ((m_nSubFamily / 10) << 4) + (m_nSubFamily%10);
            	}
            	// Disassembly always comes from the first symbol file of the package.
            	String sError = m_tiDisassembly.disassemblyOpen(m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX].getSymbolFileName(), 
            													m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX],
            													m_nFamily, 
            													_nSubFamily, 
            													m_nRevision);
            	// Open errors are logged, not thrown, and disassembly stays unavailable.
            	if (sError != null)
            	{
            		Logger.error(sError, getName());
            	}
            }
            else
        	{
            	/*
            	 * if there is no file then get the DSP info from the IDE and try
            	 * to load disassembly from corefiles or symbol files loaded
            	 * by the IDE.
            	 */
            	if (m_IDECPU != null)
            	{
            		// Without a usable first symbol file, disassembly is opened through the IDE
            		// CPU. With neither, it stays closed.
            		String sError = m_tiDisassembly.disassemblyOpen(m_IDECPU);
                	if (sError != null)
                	{
                		Logger.error(sError, getName());
                	}
            	}
           	}
        }
    }

    /**
     * Get the type of the field at runtime
     *
     * @param expressionReturnType the type of the result of the evaluator
     * @return the type of the field at runtime
     * @throws com.ti.dvt.datamodel.core.DataModel.ConfigurationException if the specified return type is not valid
     */
    public Class getFieldType(Class expressionReturnType) throws DataModel.ConfigurationException
    {
        // Only numeric expression results can be addresses. Anything else fails configuration,
        // tagged with this processor.
        if (!(Number.class.isAssignableFrom(expressionReturnType)))
        {
            DataModel.ConfigurationException c = new DataModel.ConfigurationException("Type for symbolic is not numeric.");
            c.setDataProcessor(m_dp);
            throw c;
        }
        return expressionReturnType;
    }

    /**
     * The format of the incoming data will be passed and the format of the resulting data
     * the implementing type must decide what the data will become
     *
     * @param inputFmt the descriptor of the incoming channel
     * @param dm the data model
     * @param outputFmt the descriptor of the resulting channel
     * @throws com.ti.dvt.datamodel.core.DataModel.ConfigurationException if the specified inputFmt is not valid, indicates that input data formaat is OK but                                 does not meet the operators requirements
     */
    public void configure(IChannelDescriptor inputFmt, DataModel dm, IChannelDescriptor outputFmt) throws DataModel.ConfigurationException
    {
    	// A parse error in the inner expression is not a configuration error. Processing is
    	// switched off, and configure returns before super.configure and before any output field
    	// is added.
    	this.skipProcessing = false;
    	
    	// If there is an inner expression
    	try
		{
			evaluator.parseExpression(inputFmt, dm);
		}
    	catch (ParseException e1) {
    		skipProcessing = true;
    		return;
		}
    	
        super.configure(inputFmt,dm,outputFmt);

        // Re-applied after super.configure, since setUserFunctions only reads the file once m_dm
        // is set.
        setUserFunctions(m_sUserFunctions);
        
        // New fields are appended after the existing ones in this fixed order, and each index is
        // recorded for processInput. For example, with only Symbol and Line Number enabled on a
        // 3-field output, Symbol gets 3 and Line Number gets 4.
        int iFieldOfs = outputFmt.fieldCount();

        // An empty load address expression is not parsed.
        if ((m_loadAddressEvaluator.getExpression() != null) && (m_loadAddressEvaluator.getExpression().length() > 0))
        {
            // Parse expression
            try
            {
                m_loadAddressEvaluator.parseExpression(inputFmt, dm);
            }
            catch (ParseException e)
            {
                // Unlike the inner expression, a bad load address expression fails configuration.
                DataModel.ConfigurationException c = new DataModel.ConfigurationException(e.getMessage());
                c.setDataProcessor(getDp());
                throw c;
            }
        }

        // Display-all adds every field. An index of -1 marks a field absent from the output.
        if (isSymbol() || isDisplayAllFields())
        {
            m_iSymbolField = iFieldOfs++;
            outputFmt.addField(SYMBOL_FIELD,Label.class);
        }
        else
            m_iSymbolField = -1;

        if (isFilename() || isDisplayAllFields())
        {
            m_iFilenameField = iFieldOfs++;
            outputFmt.addField(FILENAME_FIELD,Label.class);
        }
        else
            m_iFilenameField = -1;

        if (isFunction() || isDisplayAllFields())
        {
            m_iFunctionField = iFieldOfs++;
            outputFmt.addField(FUNCTION_FIELD,Label.class);
        }
        else
            m_iFunctionField = -1;

        if (isLineNumber() || isDisplayAllFields())
        {
            m_iLineField = iFieldOfs++;
            outputFmt.addField(LINE_NUMBER_FIELD,UInteger.class);
        }
        else
            m_iLineField = -1;

        if (isColumnNumber() || isDisplayAllFields())
        {
            m_iColumnField = iFieldOfs++;
            outputFmt.addField(COLUMN_NUMBER_FIELD,UInteger.class);
        }
        else
            m_iColumnField = -1;

        if (isStartAddress() || isDisplayAllFields())
        {
            m_iStartAddressField = iFieldOfs++;
            outputFmt.addField(START_ADDRESS_FIELD,ULong.class);
        }
        else
            m_iStartAddressField = -1;

        if (isEndAddress() || isDisplayAllFields())
        {
            m_iEndAddressField = iFieldOfs++;
            outputFmt.addField(END_ADDRESS_FIELD,ULong.class);
        }
        else
            m_iEndAddressField = -1;

        if (isSource() || isDisplayAllFields())
        {
            m_iSourceField = iFieldOfs++;
            outputFmt.addField(SOURCE_FIELD,Label.class);
        }
        else
            m_iSourceField = -1;

        if (isDisassembly() || isDisplayAllFields())
        {
            m_iDisassemblyField = iFieldOfs++;
            outputFmt.addField(DISASSEMBLY_FIELD,Label.class);
        }
        else
            m_iDisassemblyField = -1;

        if (isSection() || isDisplayAllFields())
        {
            m_iSectionField = iFieldOfs++;
            outputFmt.addField(SECTION_FIELD,Label.class);
        }
        else
            m_iSectionField = -1;

        if (isSectionStringData() || isDisplayAllFields())
        {
            m_iSectionStringDataField = iFieldOfs++;
            outputFmt.addField(SECTION_STRING_DATA_FIELD,Label.class);
        }
        else
            m_iSectionStringDataField = -1;

        if (isLibrary() || isDisplayAllFields())
        {
            m_iLibraryField = iFieldOfs++;
            outputFmt.addField(LIBRARY_FIELD,BooleanFlag.class);
        }
        else
            m_iLibraryField = -1;

        if (isBitSize() || isDisplayAllFields())
        {
            m_iBitSizeField = iFieldOfs++;
            outputFmt.addField(BITSIZE_FIELD,UInteger.class);
        }
        else
            m_iBitSizeField = -1;

        if (isFunctionStart() || isDisplayAllFields())
        {
            m_iFunctionStartField = iFieldOfs++;
            outputFmt.addField(FUNCTION_START_FIELD,ULong.class);
        }
        else
            m_iFunctionStartField = -1;
    }

    /**
     * Derived classes must implement this method to convert input data to output data
     *
     * @param inputData array of input fields
     * @param outputData array of output fields
     *
     * @return true if there is output data available
     */
    public boolean processInput(IDataField inputData[], IDataField outputData[])
    {
    	// When the inner expression failed to parse, this returns true and leaves the output
    	// untouched.
    	if (this.skipProcessing)
    		return true;
    	
    	// A non-null empty selection means no field was requested, so no lookup runs.
    	if ( getSelectedFields() != null && getSelectedFields().length == 0 )
    		return true;
    	
        // The symbol package is obtained here when setSymbolPackage found none or reset released
        // it.
        if (m_symbolPackage == null)
        {
            ISymbolManager manager = SymbolManager.get();

            // The CPU is re-resolved by name through the current IDE before the package is
            // requested.
            if (m_IDECPU != null)
                m_IDECPU = IDEAdapterManager.getCurrentIDE().getCPUByName(m_IDECPU.toString());

            m_symbolPackage = manager.getSymbolPackage(m_aFileNames,m_aCodeOffsets,m_aDataOffsets,m_IDECPU);

            if (m_symbolPackage != null)
            {
                // Clears file caches and reloads disassembly before listening for later package
                // events.
                onSymbolPackageEvent(0,m_symbolPackage);
                m_symbolPackage.addEventListener(this);
                m_symbolPackage.setGenFunction(isGenerateFunction());
                m_symbolPackage.setFunctionsNode(m_userFunctionsNode);
            }
        }

        // lookupSymbol reads m_nLoadAddress, so it is updated before super.processInput handles
        // this record.
        m_nLoadAddress = m_loadAddressEvaluator.evaluate(inputData);
        
        super.processInput(inputData,outputData);

        String sSectionNameAtAddress = null;
        
        // Each isLookup test implies its include flag, and configure adds a field whenever that
        // flag is set, so the field index is valid here. This holds only while the include flags
        // keep the values they had at configure.
        if (isLookupSymbol())
        {
            // Section names are looked up by address only when there is no symbol, its name is
            // empty, or its name starts with "$".
            if (((m_Symbol == null) ||
                  ((m_Symbol != null) && (m_Symbol.getSymbolName() != null) && (m_Symbol.getSymbolName().length() == 0)) ||
                  ((m_Symbol != null) && (m_Symbol.getSymbolName() != null) && (m_Symbol.getSymbolName().startsWith("$"))))&&
                (m_symbolPackage != null))
            {
                sSectionNameAtAddress = m_symbolPackage.getSectionNameByAddress(ULong.longToBigInteger( ((Numeric)this.m_nAddress).longValue()), true);
            }
            
            // Symbol text priority: the symbol name, unless it is empty, or starts with "$" while
            // a section name was found. Next comes the section name, then the raw address if
            // enabled, otherwise null.
            if ((m_Symbol != null) && 
            	(((m_Symbol == null) || (m_Symbol.getSymbolName() == null) || (m_Symbol.getSymbolName().length() != 0))) && 
            	!((m_Symbol != null) && (m_Symbol.getSymbolName() != null) && (m_Symbol.getSymbolName().startsWith("$")) &&
            	  (sSectionNameAtAddress != null) && (sSectionNameAtAddress.length() > 0)))
            {
                ((Label)outputData[m_iSymbolField]).setText(m_Symbol.getSymbolName());
            }
            else if ((sSectionNameAtAddress != null) && (sSectionNameAtAddress.length() > 0))
            {
                ((Label)outputData[m_iSymbolField]).setText(sSectionNameAtAddress);
            }
            else if ((m_bNoSymbolFoundAddress) && (((Numeric)this.m_nAddress).isValidNumber()))
            {
                if (m_bNoSymbolFoundAddressHEX)
                	((Label)outputData[m_iSymbolField]).setText("0x" + Integer.toHexString(((Numeric)this.m_nAddress).intValue()));
                else
                    ((Label)outputData[m_iSymbolField]).setText(this.m_nAddress.toString());
            }
            else
                ((Label)outputData[m_iSymbolField]).setText(null);
        }
        else if (m_iSymbolField >= 0)
            ((Label)outputData[m_iSymbolField]).setText(null);

        if (isLookupFilename())
        {
            if ((m_functionLineInfo != null) && 
                ((m_functionLineInfo.getFileName() != null)) &&
                (m_functionLineInfo.getFileName().length() != 0))
            {
            	String sFile = m_functionLineInfo.getFileName();
            	if (m_fullPathFileDB.containsKey(sFile))
            	    sFile = m_fullPathFileDB.get(sFile);
                ((Label)outputData[m_iFilenameField]).setText(sFile);
            }
            else
                ((Label)outputData[m_iFilenameField]).setText(null);
        }
        else if (m_iFilenameField >= 0)
            ((Label)outputData[m_iFilenameField]).setText(null);

        if (isLookupFunction())
        {
            if (!m_bFullSignature)
            {
                if ((m_Function != null) &&
                    ((m_Function == null) || (m_Function.getSymbolName() == null) || (m_Function.getSymbolName().length() != 0)))
                {
                    ((Label)outputData[m_iFunctionField]).setText(m_Function.getSymbolName());
                }
                else
                    ((Label)outputData[m_iFunctionField]).setText(null);
            }
            else
            {
                if ((m_Function != null) &&
                    ((m_Function == null) || (m_Function.getFullSignature() == null) || (m_Function.getFullSignature().length() != 0)))
                {
                    ((Label)outputData[m_iFunctionField]).setText(m_Function.getFullSignature());
                }
                else
                    ((Label)outputData[m_iFunctionField]).setText(null);
            }
        }
        else if (m_iFunctionField >= 0)
            ((Label)outputData[m_iFunctionField]).setText(null);
        
        if (isLookupLineNumber())
        {
            if ((m_functionLineInfo != null) &&
                ((m_functionLineInfo.getFileName() != null)) &&
                (m_functionLineInfo.getFileName().length() != 0))
            {
                ((UInteger)outputData[m_iLineField]).setInteger((int)m_functionLineInfo.getLineNumber());
            }
            else
                ((UInteger)outputData[m_iLineField]).setUninitialized();
        }
        else if (m_iLineField >= 0)
            ((UInteger)outputData[m_iLineField]).setUninitialized();
        
        if (isLookupColumnNumber())
        {
            if ((m_functionLineInfo != null) &&
                ((m_functionLineInfo.getFileName() != null)) &&
                (m_functionLineInfo.getFileName().length() != 0))
            {
                ((UInteger)outputData[m_iColumnField]).setInteger((int) m_functionLineInfo.getColummNumber());
            }
            else
                ((UInteger)outputData[m_iColumnField]).setUninitialized();
        }
        else if (m_iColumnField >= 0)
            ((UInteger)outputData[m_iColumnField]).setUninitialized();
        
        if (isLookupStartAddress())
        {
            if (m_Function != null)
            {
                // If the output field is a UInteger, only the low 32 bits of the address are
                // written.
                if (outputData[m_iStartAddressField] instanceof ULong)
                   ((ULong)outputData[m_iStartAddressField]).setBigInt(m_nStartAddress[0]);
                else {
                    ((UInteger)outputData[m_iStartAddressField]).setInteger(m_nStartAddress[0].intValue());
                }
            }
            else
                ((Numeric)outputData[m_iStartAddressField]).setUninitialized();
        }
        else if (m_iStartAddressField >= 0)
            ((Numeric)outputData[m_iStartAddressField]).setUninitialized();
        
        if (isLookupEndAddress())
        {
            if (m_Function != null)
            {
                if (outputData[m_iEndAddressField] instanceof ULong)
                    ((ULong)outputData[m_iEndAddressField]).setBigInt(m_nEndAddress[0]);
                else {
                    ((UInteger)outputData[m_iEndAddressField]).setInteger(m_nEndAddress[0].intValue());
                }
            }
            else
                ((Numeric)outputData[m_iEndAddressField]).setUninitialized();
        }
        else if (m_iEndAddressField >= 0)
            ((Numeric)outputData[m_iEndAddressField]).setUninitialized();

        if (isLookupSource())
        {
            // Empty text is stored as null, so the Label receives null rather than "".
            if (m_sSourceCode != null && m_sSourceCode.length() == 0)
                m_sSourceCode = null;
            ((Label)outputData[m_iSourceField]).setText(m_sSourceCode);
        }
        else if (m_iSourceField >= 0)
            ((Label)outputData[m_iSourceField]).setText(null);

        if (isLookupDisassembly())
        {
            if (m_sDisassemblyCode != null && m_sDisassemblyCode.length() == 0)
                m_sDisassemblyCode = null;
            ((Label)outputData[m_iDisassemblyField]).setText(m_sDisassemblyCode);
        }
        else if (m_iDisassemblyField >= 0)
            ((Label)outputData[m_iDisassemblyField]).setText(null);

        if (isLookupSection())
        {
            if (m_sSectionName != null && m_sSectionName.length() == 0)
                m_sSectionName = null;
            ((Label)outputData[m_iSectionField]).setText(m_sSectionName);
        }
        else if (m_iSectionField >= 0)
           ((Label)outputData[m_iSectionField]).setText(null);

        if (isLookupSectionStringData())
        {
            if (m_sSectionStringData != null && m_sSectionStringData.length() == 0)
                m_sSectionStringData = null;
            ((Label)outputData[m_iSectionStringDataField]).setText(m_sSectionStringData);
        }
        else if (m_iSectionStringDataField >= 0)
           ((Label)outputData[m_iSectionStringDataField]).setText(null);

        if (isLookupLibrary())
            ((BooleanFlag)outputData[m_iLibraryField]).setFlag(m_isLibrary);
        else if (m_iLibraryField >= 0)
           ((BooleanFlag)outputData[m_iLibraryField]).setUninitialized();

        if (isLookupBitSize())
            ((UInteger)outputData[m_iBitSizeField]).setInteger(m_BitSize);
        else if (m_iBitSizeField >= 0)
           ((UInteger)outputData[m_iBitSizeField]).setUninitialized();

        // Written as 1 at a function's first address and 0 elsewhere.
        if (isLookupFunctionStart())
            ((ULong)outputData[m_iFunctionStartField]).setLong(m_nFunctionStart);
        else if (m_iFunctionStartField >= 0)
           ((ULong)outputData[m_iFunctionStartField]).setUninitialized();

        return true;
    }

    /**
     * Looks up the symbol information for the expression result
     */
    public IDataField getFieldData(IDataField expressionResult, IDataField[] inputData)
    {
        // Update the symbol
        return lookupSymbol(expressionResult);
    }

    /**
     * Construct this operator data processor from an XML element
     */
    public void readFromXML(Element root)
    {
    	super.readFromXML (root);
    	if ( root == null )
    		return;
    	
        // Only these include flags are reset. Every other setting keeps the value it had before
        // this call.
        setSymbol(false);
        setFilename(false);
        setLineNumber(false);
        setColumnNumber(false);
        setStartAddress(false);
        setEndAddress(false);
        setSection(false);
        setDisassembly(false);
        setDisplayAllFields(false);
        // Starts with no file names, using only the CPU named by the cpuID attribute.
        setSymbolPackage(null,root.getAttribute("cpuID"));

        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling() )
            if (child instanceof Element )
            {
                String name = ((Element)child).getTagName();

                // The "function" element turns on the Symbol field, not the Function field.
                if (name.equals("function"))
                    setSymbol(true);
                else if (name.equals("file"))
                    setFilename(true);
                else if (name.equals("line"))
                    setLineNumber(true);
                else if (name.equals("column"))
                    setColumnNumber(true);
                else if (name.equals("start"))
                    setStartAddress(true);
                else if (name.equals("end"))
                    setEndAddress(true);
                else if (name.equals("section"))
                    setSection(true);
                else if (name.equals("disassembly"))
                    setDisassembly(true);
                else if (name.equals("displayallfields"))
                    setDisplayAllFields(true);
                else if (name.equals("symbol"))
                    setName(root.getAttribute("name"));
            }
    }

    /**
     * Helper method to lookup the symbol for the specific location
     * @param location the location to lookup
     */
    private IDataField lookupSymbol(IDataField location)
    {
        if (location == null)
            return null;

        // Saved before validation so processInput can still test and print the raw address when
        // the lookup stops early.
        m_nAddress = location;
        
        Numeric numLocation = (Numeric)location;
        if (numLocation == null || !(numLocation.isValidNumber()))
            return null;

        BigInteger xLocation = ULong.longToBigInteger(numLocation.longValue());
        if (xLocation == null)
            return null;

        BigInteger xLoadLocation = null;
        if ((m_nLoadAddress != null) &&
        	(((Numeric)m_nLoadAddress).isValidNumber()))
        {
            xLoadLocation = ULong.longToBigInteger(((Numeric)m_nLoadAddress).longValue());
            // A load address equal to the run address is treated as no load address, so lookups
            // use xLocation alone.
            if((xLoadLocation != null) && (xLoadLocation.compareTo(xLocation) == 0))
            	xLoadLocation = null;
        }
        
        // Without symbol files, every cached lookup result is cleared so nothing from an earlier
        // package is output.
        if ((!(numLocation.isValidNumber())) ||
            (m_symbolPackage == null) ||
            (m_symbolPackage.getSymbolFiles() == null) ||
            (m_symbolPackage.getSymbolFiles().length == 0))
        {
            m_Symbol = null;
            m_Function = null;
            m_functionLineInfo = null;
            m_sSourceCode = null;
            m_sSectionName = null;
            m_sSectionStringData = null;
            m_isLibrary = false;
            m_nFunctionStart = 0;
        }
        else
        {
            // This is an optimization for finding the function names & other useful information
            // Check boundaries of last saved function
            BigInteger _nStartAddress = (m_nStartAddress[0]!=null) ? m_nStartAddress[0] : BigInteger.ZERO;
            BigInteger _nEndAddress = (m_nEndAddress[0]!=null) ? m_nEndAddress[0] : BigInteger.ZERO;
            
            // Reuse test for the cached symbol. With function priority, it is kept while the
            // address lies in [start, end). With exact match or without function priority, it is
            // kept only when the address equals both the symbol's address and the cached start.
            // Any miss repeats the lookup.
            if ((isLookupSymbol()) && (
                 (m_Symbol == null) ||
                 ((m_bFunctionPriority) && ((xLocation.compareTo(_nStartAddress) < 0) || (xLocation.compareTo(_nEndAddress) >= 0)))  ||
                 (((m_bExactMatch) || (!m_bFunctionPriority)) && ((m_Symbol.getAddress() == null) || (m_Symbol.getAddress().compareTo(xLocation) != 0))) ||
                 (((m_bExactMatch) || (!m_bFunctionPriority)) && (_nStartAddress.compareTo(xLocation) != 0))
               ))
            {
                // Retrieve the symbol for the specified address
                m_Symbol = null;

                // With function priority, the function found becomes both the symbol and the
                // function, and its range refreshes the cached bounds.
                if (m_bFunctionPriority)
                {
                    m_Symbol = m_symbolPackage.getFunctionSymbolByAddress(xLocation, xLoadLocation, m_bExactMatch);
                    m_Function = m_Symbol;

                    // getLexicalScopes writes into the one-element bound arrays. A function
                    // without location ranges clears them, so the range test misses next time.
                    if ((m_Function != null) && (m_Function.getNumLocationRanges() > 0))
                        m_Function.getLexicalScopes(m_nStartAddress,m_nEndAddress);
                    else
                    {
                        m_nStartAddress[0] = null;
                        m_nEndAddress[0] = null;
                        _nStartAddress = BigInteger.ZERO;
                        _nEndAddress = BigInteger.ZERO;
                    }
                }
                if (m_Symbol == null)
                {
                    if (m_bGlobalPriority && (m_Symbol != null) &&
                        !(m_Symbol.isGlobal())) m_Symbol = null;
                    if (m_Symbol == null)
                    {
                        // Falls back to the best symbol by address when no function matched or
                        // function priority is off.
                        m_Symbol = m_symbolPackage.getBestSymbolByAddress(xLocation, m_bExactMatch, m_bGlobalPriority);
                    }
                }
            }

            if ((isLookupFunction()) ||
                (isLookupFilename()) ||
                (isLookupLineNumber()) ||
                (isLookupColumnNumber()) ||
                (isLookupSource()))
            {
                // The range is half-open. With start 0x100 and end 0x180, 0x17F reuses the cached
                // function and 0x180 looks it up again.
                if ((m_Function == null) ||
                    (xLocation.compareTo(_nStartAddress) < 0) ||
                    (xLocation.compareTo(_nEndAddress) >= 0))
                {
                    m_Function = m_symbolPackage.getFunctionSymbolByAddress(xLocation, xLoadLocation, false);

                    if ((m_Function != null) && (m_Function.getNumLocationRanges() > 0))
                        m_Function.getLexicalScopes(m_nStartAddress,m_nEndAddress);
                    else
                    {
                        m_nStartAddress[0] = null;
                        m_nEndAddress[0] = null;
                        _nStartAddress = BigInteger.ZERO;
                        _nEndAddress = BigInteger.ZERO;
                    }
                }

                // Line info is refreshed for every address, even inside the cached function,
                // because the line varies within a function.
                if ((m_Function != null) &&
                    (isLookupFilename() ||
                     isLookupLineNumber() ||
                     isLookupColumnNumber() ||
                     isLookupSource()))
                    m_functionLineInfo = m_Function.getFunctionLineInfoNearAddress(xLocation);
                else if (m_Function == null)
                    m_functionLineInfo = null;

                // If the low address of the location range is the address, then it is at the beginning of a function
                if (isLookupFunctionStart() &&
                    ((xLoadLocation == null) ? 
                    	xLocation.equals(m_nStartAddress[0]) : 
                    	xLoadLocation.equals(m_nStartAddress[0])))
                    m_nFunctionStart = 1;
                else
                    m_nFunctionStart = 0;
            }
            else if (!isLookupSymbol() || !m_bFunctionPriority || (m_Function != m_Symbol))
            {
                // The cached function boundaries no longer belong to the current symbol
                m_nStartAddress[0] = null;
                m_nEndAddress[0] = null;
                _nStartAddress = BigInteger.ZERO;
                _nEndAddress = BigInteger.ZERO;
            }
            
            // Cleared so that an address without line information or a failed read never shows
            // text from an earlier address.
            m_sSourceCode = null;
            if (isLookupSource() && m_functionLineInfo != null)
            {
                String sFile = m_functionLineInfo.getFileName();
                long nLineNumber = m_functionLineInfo.getLineNumber();
                HashMap<Long, String> fileCache = null;
                if (sFile != null)
                {
                	if (sFile != null)
                	{
                	    if (m_fullPathFileDB.containsKey(sFile))
                	    {
                		    /*
                		     * the file name was already resolved, so use the
                		     * cached full path instead of asking the IDE again.
                		     */
                	    	sFile = m_fullPathFileDB.get(sFile);
                	    }
                	    else
                	    {
                	    	/*
                	    	 * first look in IDE and ask the IDE for the current mapping
                	    	 */
                	    	ArrayList<String> fullPaths = new ArrayList<String>();
                	    	if (m_IDECPU != null)
                	    	{
                	            StringBuffer sSourcePathName = new StringBuffer();
                	            // The IDE writes the mapped path into the buffer.
                	            m_IDECPU.getSourcePathName(sFile, sSourcePathName);
		                	    String idePath = sSourcePathName.toString();
		
		                	    // An IDE mapping only counts when the mapped path exists on disk.
		                	    // Otherwise the search paths are tried.
		                	    if ((new File(idePath)).exists())
		                	    {
		                	        fullPaths.add(idePath);
		                	    }
                	    	}
                    		/*
                    		 * if we don't have a path from IDE then use the user specified path
                    		 * using source path option. they can specify multiple paths 
                    		 * separated by the platform path separator.
                    		 */
                    	    if (fullPaths.size() == 0)
                    	    {
                        		String[] searchPaths = null;
                    	    	// Several paths may be given, separated by File.pathSeparator: ":"
                    	    	// on Unix-like systems, ";" on Windows.
                    	    	if (m_sSourcePath != null)
                    	    	    searchPaths = m_sSourcePath.split(File.pathSeparator);
                    		    /*
                    		     * resolve file path by searching the file system.
                    		     */
                    		    SymbolManager.resolvePathName(sFile, fullPaths, searchPaths);
                    	    }
                	        if (fullPaths.size() > 0)
                	        {
                	            // The first candidate wins. Later lookups of the same short name
                	            // use this full path directly.
                	            m_fullPathFileDB.put(sFile, fullPaths.get(0));
                	            sFile = fullPaths.get(0);
                	        }
                	        else
                	        {
                	            /*
                	             * we were unable to get full path for the file, 
                	             * so we will use the short name itself from now on.
                	             * so add it to our cache database.
                	             */
                	            m_fullPathFileDB.put(sFile, sFile);
    	            	    }
                	    }
                	}
                	
                	// The source cache is keyed by the resolved path, so it is consulted only
                	// after resolution.
                	if (m_fileSourceDB.containsKey(sFile))
                	{
                		fileCache = m_fileSourceDB.get(sFile);
                		// A null cache entry marks a file already found missing or unreadable.
                		// Clearing sFile stops any new open attempt and leads to the not-found
                		// text.
                		if (fileCache == null)
                		{
                			sFile = null; // Found in the cache, however, there's no file, therefore don't try again!
                		}
                	}
                	
                    // Switching files reuses a reader opened earlier for this path, which keeps
                    // its position. Otherwise a new reader is opened, starting before line 1.
                    if ((sFile != null) && (!sFile.equals(m_sSourceFile)))
                    {
                        // See if we can find the specified source file
                        m_sSourceFile = sFile;
                        
                        if (m_fileReaderDB.containsKey(sFile))
                            m_fileReader = m_fileReaderDB.get(sFile);
                        else
                        {
                            File file = new File(sFile);
                            if ((!file.exists()) || (!file.canRead()))
                        	{
                        		// The failure is remembered as a null cache entry, so later
                        		// lookups of this file skip the file system.
                        		m_fileSourceDB.put(sFile, null);
                        		sFile = null;
                        	}
                        	else
                        	{
                                try
                                {
                                    m_fileReader = new BufferedReader(new FileReader(sFile));
                                    // A new reader has consumed no lines yet.
                                    m_nSourceLine = 0;
                                    m_fileReaderDB.put(sFile, m_fileReader);
                                }
                                catch (FileNotFoundException e)
                                {
                            		// Same rule as a missing file: a null entry stops later open
                            		// attempts.
                            		m_fileSourceDB.put(sFile, null);
                                    sFile = null;
                                }
                            }
                        }
                    }
                    if (sFile == null)
                    {
                        // Source file not found
                        m_sSourceCode = "<Source file not found>";
                        m_nSourceLine = nLineNumber;
                    }
                }
                // A repeat of the same file and line is answered from the line cache.
                if (sFile != null)
                {
                    if (fileCache != null)
                    {
                    	// We may have read the same line in the past, so try the cache instead of the file
                    	m_sSourceCode = fileCache.get(nLineNumber);
                    }
                    if (m_sSourceCode == null)
                    {
                        // Read the lines from the file until a match is found
                        if (fileCache == null)
                        {
                        	// Create hash map if not already created
                        	fileCache = new HashMap<Long, String>();
                        	m_fileSourceDB.put(sFile, fileCache);
                        }
                        
                        // The cache holds lines 1 to n in order, exactly the lines this file's
                        // reader has already consumed, so its size is the reader's current line.
                        // With 10 cached lines and line 15 requested, reading resumes at line 11
                        // and lines 11 to 15 are stored.
                        m_nSourceLine = fileCache.size();
                        
                        try
                        {
                            // A reader only moves forward. A positive line below the reader
                            // position that is missing from the cache cannot be read again, so
                            // this throws. It is not an IOException and leaves this method
                            // uncaught.
                            if ((m_nSourceLine > nLineNumber) &&
                               (nLineNumber > 0))
                            {
                                throw new RuntimeException("Source code lookup error");
                            }
                            String sSourceCode = null;
                            // Each pass reads the next line and caches it under its 1-based
                            // number. A requested line of 0 or below reads nothing.
                            while(++m_nSourceLine <= nLineNumber)
                            {
                                sSourceCode = m_fileReader.readLine();
                                if (sSourceCode == null)
                                {
                                    // The file ended before the requested line, so the message
                                    // replaces the source text. Lines read so far stay cached, and
                                    // the reader stays at end of file.
                                    m_sSourceCode = "<Source file out of sync, line " + nLineNumber + " not found>";
                                    m_nSourceLine = nLineNumber;
                                    break;
                                }
                                
                                fileCache.put(m_nSourceLine, sSourceCode);
                            }
                            // After the loop, sSourceCode holds the requested line unless the
                            // out-of-sync message was already set.
                            if (m_sSourceCode == null) m_sSourceCode = sSourceCode;
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Records the line now shown.
                    m_nSourceLine = nLineNumber;
                }
            }
            if (isLookupSection())
            {
                m_sSectionName = m_symbolPackage.getSectionNameByAddress(xLocation, false);
            }
            if (isLookupSectionStringData())
            {
                m_sSectionStringData = m_symbolPackage.getSectionStringDataByAddress(xLocation);
            }
            if(isLookupLibrary())
            {
            	// The library flag comes from the symbol if there is one, else from the function,
            	// else it is false.
            	if(m_Symbol != null)
            	{
            		m_isLibrary = m_Symbol.isLibrary();
            	}
            	else if(m_Function != null)
            	{
            		m_isLibrary = m_Function.isLibrary();
            	}
            	else
            	{
            		m_isLibrary = false;
            	}
            }
            if(isLookupBitSize() && (m_Symbol != null))
            {
                m_BitSize = m_Symbol.getBitSize();
            }
        }
        // Disassembly is looked up for every valid address, independent of the symbol package. An
        // exception from the disassembler leaves the previous text in place.
        if ((numLocation.isValidNumber()) &&
            (isLookupDisassembly()))
        {
            try
            {
            	m_sDisassemblyCode = m_tiDisassembly.disassemblyAddr(xLocation, xLoadLocation);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            m_sDisassemblyCode = null;
        }


        return location;
    }

    /**
     * Set the data processor
     * (just so we can have a reference for error handling)
     */
    public void setDp(IDataProcessor dp)
    {
        super.setDp(dp);
        m_dp = dp;
    }

    /**
     * Get the data processor
     * (just so we can have a reference for error handling)
     */
    public IDataProcessor getDp()
    {
        return m_dp;
    }

    /**
     * Set the symbol package for this symbolic operator
     * @param aFileNames Array of filenames for this symbol package
     */
    public void setSymbolPackage(String[] aFileNames, String sIDECPU)
    {
        m_aFileNames = aFileNames;
        m_IDECPU = null;

        // The CPU is resolved by name through the current IDE. A null name leaves no CPU.
        if (sIDECPU != null)
            m_IDECPU = IDEAdapterManager.getCurrentIDE().getCPUByName(sIDECPU);

        ISymbolManager manager = SymbolManager.get();

        if (manager != null)
        {
            // The previous package is kept, so listeners move only when the manager returns a
            // different package.
            ISymbolPackage symbolPackage = m_symbolPackage;

            m_symbolPackage = manager.getSymbolPackage(m_aFileNames,m_aCodeOffsets,m_aDataOffsets,m_IDECPU);

            if ((m_symbolPackage != null) && (m_symbolPackage != symbolPackage))
            {
                // Event 0 clears source caches and reloads disassembly for the new package.
                onSymbolPackageEvent(0,m_symbolPackage);
                m_symbolPackage.addEventListener(this);
                m_symbolPackage.setGenFunction(isGenerateFunction());
                m_symbolPackage.setFunctionsNode(m_userFunctionsNode);
                // The new package is registered before the old listener is removed.
                if (symbolPackage != null)
                    symbolPackage.removeEventListener(this);
            }
        }
    }
    
    /**
     * Specify load address
     */
    public void setLoadAddress(String sLoadAddress)
    {
        // The expression is parsed in configure and evaluated per record in processInput.
        m_loadAddressEvaluator.setExpression(sLoadAddress);
    }

    /**
     * Retrieve load address
     */
    public String getLoadAddress()
    {
        return m_loadAddressEvaluator.getExpression();
    }

    /**
     * Specify search paths for non-absolute paths of source files
     */
    public void setSourcePath(String sSourcePath)
    {
        m_sSourcePath = sSourcePath;
    }

    /**
     * Specify code offsets
     */
    public void setCodeOffsets(BigInteger[] aCodeOffsets)
    {
        m_aCodeOffsets = aCodeOffsets;
        // Offsets are part of the package request, so the package is requested again.
        setSymbolPackage(m_aFileNames, m_IDECPU != null ? m_IDECPU.toString() : null);
    }

    /**
     * Specify data offsets
     */
    public void setDataOffsets(BigInteger[] aDataOffsets)
    {
        m_aDataOffsets = aDataOffsets;
        // Same as code offsets: the package is requested again.
        setSymbolPackage(m_aFileNames, m_IDECPU != null ? m_IDECPU.toString() : null);
    }

    /**
     * Should this operator have fields for all read data?
     */
    public void setDisplayAllFields(boolean bDisplayAllFields)
    {
        m_bDisplayAllFields = bDisplayAllFields;
    }

    /**
     * Should this operator have fields for all read data?
     */
    public boolean isDisplayAllFields()
    {
        return m_bDisplayAllFields;
    }

    /**
     * Prioritize function match
     */
    public void setFunctionPriority(boolean bFunctionPriority)
    {
        m_bFunctionPriority = bFunctionPriority;
    }

    /**
     * Prioritize function match
     */
    public boolean isFunctionPriority()
    {
        return m_bFunctionPriority;
    }

    /**
     * Use an exact match
     */
    public void setExactMatch(boolean bExactMatch)
    {
        m_bExactMatch = bExactMatch;
    }

    /**
     * Use an exact match
     */
    public boolean isExactMatch()
    {
        return m_bExactMatch;
    }

    /**
     * Prioritize global match
     */
    public void setGlobalPriority(boolean bGlobalPriority)
    {
        m_bGlobalPriority = bGlobalPriority;
    }

    /**
     * Prioritize global match
     */
    public boolean isGlobalPriority()
    {
        return m_bGlobalPriority;
    }

    /**
     * Output the address if no symbol is found!
     */
    public void setNoSymbolFoundAddress(boolean bNoSymbolFoundAddress)
    {
        m_bNoSymbolFoundAddress = bNoSymbolFoundAddress;
    }

    /**
     * Output the address if no symbol is found!
     */
    public boolean isNoSymbolFoundAddress()
    {
        return m_bNoSymbolFoundAddress;
    }

    /**
     * Print the address in HEX if no symbol is found!
     */
    public void setNoSymbolFoundAddressHEX(boolean bNoSymbolFoundAddressHEX)
    {
    	m_bNoSymbolFoundAddressHEX = bNoSymbolFoundAddressHEX;
    }

    /**
     * Get whether the address if no symbol is found should be displayed in HEX!
     */
    public boolean isNoSymbolFoundAddressHEX()
    {
        return m_bNoSymbolFoundAddressHEX;
    }

    /**
     * Should the symbol field be included
     */
    public void setSymbol(boolean bSymbol)
    {
        m_bSymbol = bSymbol;
    }

    /**
     * Should the symbol field be included
     */
    public boolean isSymbol()
    {
        return m_bSymbol;
    }

    /**
     * Should the filename field be included
     */
    public void setFilename(boolean bFilename)
    {
        m_bFilename = bFilename;
    }

    /**
     * Should the filename field be included
     */
    public boolean isFilename()
    {
        return m_bFilename;
    }

    /**
     * Should the function field be included
     */
    public void setFunction(boolean bFunction)
    {
        m_bFunction = bFunction;
    }

    /**
     * Should the function field be included
     */
    public boolean isFunction()
    {
        return m_bFunction;
    }

    /**
     * Should the line number field be included
     */
    public void setLineNumber(boolean bLineNumber)
    {
        m_bLineNumber = bLineNumber;
    }

    /**
     * Should the line number field be included
     */
    public boolean isLineNumber()
    {
        return m_bLineNumber;
    }

    /**
     * Should the column number field be included
     */
    public void setColumnNumber(boolean bColumnNumber)
    {
        m_bColumnNumber = bColumnNumber;
    }

    /**
     * Should the column number field be included
     */
    public boolean isColumnNumber()
    {
        return m_bColumnNumber;
    }

    /**
     * Should the start address field be included
     */
    public void setStartAddress(boolean bStartAddress)
    {
        m_bStartAddress = bStartAddress;
    }

    /**
     * Should the start address field be included
     */
    public boolean isStartAddress()
    {
        return m_bStartAddress;
    }

    /**
     * Should the end address field be included
     */
    public void setEndAddress(boolean bEndAddress)
    {
        m_bEndAddress = bEndAddress;
    }

    /**
     * Should the end address field be included
     */
    public boolean isEndAddress()
    {
        return m_bEndAddress;
    }

    /**
     * Should the source field be included
     */
    public void setSource(boolean bSource)
    {
        m_bSource = bSource;
    }

    /**
     * Should the source field be included
     */
    public boolean isSource()
    {
        return m_bSource;
    }

    /**
     * Should the disassembly field be included
     */
    public void setDisassembly(boolean bDisassembly)
    {
        // Need to load the disassembly if leaving disassembly off
    	// and going to disassembly
        if ((!m_bDisassembly) && (bDisassembly))
        {
        	m_bDisassembly = bDisassembly;
            loadDisassembly();
        }
    	else
        {
        	m_bDisassembly = bDisassembly;
        }
    }

    /**
     * Should the disassembly field be included
     */
    public boolean isDisassembly()
    {
        return m_bDisassembly;
    }

    /**
     * Should the section field be included
     */
    public void setSection(boolean bSection)
    {
        m_bSection = bSection;
    }

    /**
     * Should the section field be included
     */
    public boolean isSection()
    {
        return m_bSection;
    }

    /**
     * Should the section string data field be included
     */
    public void setSectionStringData(boolean bSectionStringData)
    {
        m_bSectionStringData = bSectionStringData;
    }

    /**
     * Should the section string data field be included
     */
    public boolean isSectionStringData()
    {
        return m_bSectionStringData;
    }

    /**
     * Should the library field be included
     */
    public void setLibrary(boolean bLibrary)
    {
        m_bLibrary = bLibrary;
    }

    /**
     * Should the library field be included
     */
    public boolean isLibrary()
    {
        return m_bLibrary;
    }

    /**
     * Should the function name field contain the full signature
     */
    public void setFullSignature(boolean bFullSignature)
    {
        m_bFullSignature = bFullSignature;
    }

    /**
     * Should the function name field contain the full signature
     */
    public boolean isFullSignature()
    {
        return m_bFullSignature;
    }

    /**
     * Should the bit size field be included
     */
    public void setBitSize(boolean bBitSize)
    {
        m_bBitSize = bBitSize;
    }

    /**
     * Should the bit size field be included
     */
    public boolean isBitSize()
    {
        return m_bBitSize;
    }

    /**
     * Should the function start field be included
     */
    public void setFunctionStart(boolean bFunctionStart)
    {
        m_bFunctionStart = bFunctionStart;
    }

    /**
     * Should the function start field be included
     */
    public boolean isFunctionStart()
    {
        return m_bFunctionStart;
    }

    public void setFamily(int nFamily)
    {
        m_nFamily = nFamily;
    }

    public int getFamily()
    {
        return m_nFamily;
    }

    public void setSubFamily(int nSubFamily)
    {
        m_nSubFamily = nSubFamily;
    }

    public int getSubFamily()
    {
        return m_nSubFamily;
    }

    public void setRevision(int nRevision)
    {
        m_nRevision = nRevision;
    }

    public int getRevision()
    {
        return m_nRevision;
    }

    /**
     * Generate fake functions so that all matched symbols have
     * a function associated with them.
     */
    public void setGenerateFunction(boolean bGenerateFunction)
    {
        m_bGenerateFunction = bGenerateFunction;
        // The flag is passed to a package only when the package changes in setSymbolPackage.
        setSymbolPackage(m_aFileNames, m_IDECPU != null ? m_IDECPU.toString() : null);
    }

    /**
     * Generate fake functions so that all matched symbols have
     * a function associated with them.
     */
    public boolean isGenerateFunction()
    {
        return m_bGenerateFunction;
    }

    /**
     * Set User Functions file path
     */
    public void setUserFunctions(String sUserFunctions)
    {
        // The parsed node is dropped first. On an invalid file it stays null, and the package is
        // not requested again.
        m_userFunctionsNode = null;
        String oldUserFunctions = m_sUserFunctions;
        m_sUserFunctions = sUserFunctions;
        // Before configure, m_dm is null and the path is only stored.
        if ((m_dm != null) && (m_sUserFunctions != null) && (m_sUserFunctions.length() != 0))
        {
            String absUserFunctions = DataModel.findAbsoluteFileName(sUserFunctions, m_dm, getName());

            if (absUserFunctions != null && absUserFunctions.length() != 0) {
                Document document = com.ti.dvt.datamodel.core.XMLParser.getDocument(absUserFunctions);
                if (document == null)
                {
                    Logger.error("XML Config file " + m_sUserFunctions + " is invalid", getName());
                    return;
                }
                
                m_userFunctionsNode = document.getDocumentElement();
            }

            // The package is requested again with the current file names and CPU.
            setSymbolPackage(m_aFileNames, m_IDECPU != null ? m_IDECPU.toString() : null);
        }

        else if(m_sUserFunctions != oldUserFunctions)
        {
            setSymbolPackage(m_aFileNames, m_IDECPU != null ? m_IDECPU.toString() : null);
        }    

    }


    public String getUserFunctions()
    {
        return m_sUserFunctions;
    }

    /**
     * Should the symbol field be finally looked up
     */
    private boolean isLookupSymbol()
    {
        if ((m_bSymbol) &&
            (m_bLookupSymbol))
            return true;
        return false;
    }

    /**
     * Should the filename field be finally looked up
     */
    private boolean isLookupFilename()
    {
        if ((m_bFilename) &&
            (m_bLookupFilename))
            return true;
        return false;
    }

    /**
     * Should the function field be finally looked up
     */
    private boolean isLookupFunction()
    {
        if ((m_bFunction) &&
            (m_bLookupFunction))
            return true;
        return false;
    }

    /**
     * Should the line number field be finally looked up
     */
    private boolean isLookupLineNumber()
    {
        if ((m_bLineNumber) &&
            (m_bLookupLineNumber))
            return true;
        return false;
    }

    /**
     * Should the column number field be finally looked up
     */
    private boolean isLookupColumnNumber()
    {
        if ((m_bColumnNumber) &&
            (m_bLookupColumnNumber))
            return true;
        return false;
    }

    /**
     * Should the start address field be finally looked up
     */
    private boolean isLookupStartAddress()
    {
        if ((m_bStartAddress) &&
            (m_bLookupStartAddress))
            return true;
        return false;
    }

    /**
     * Should the end address field be finally looked up
     */
    private boolean isLookupEndAddress()
    {
        if ((m_bEndAddress) &&
            (m_bLookupEndAddress))
            return true;
        return false;
    }

    /**
     * Should the disassembly field be finally looked up
     */
    private boolean isLookupDisassembly()
    {
        if ((m_bDisassembly) &&
            (m_bLookupDisassembly))
            return true;
        return false;
    }

    /**
     * Should the source field be finally looked up
     */
    private boolean isLookupSource()
    {
        if ((m_bSource) &&
            (m_bLookupSource))
            return true;
        return false;
    }

    /**
     * Should the section field be finally looked up
     */
    private boolean isLookupSection()
    {
        if ((m_bSection) &&
         (m_bLookupSection))
         return true;

        return false;
    }

    /**
     * Should the section string data field be finally looked up
     */
    private boolean isLookupSectionStringData()
    {
        if ((m_bSectionStringData) &&
         (m_bLookupSectionStringData))
         return true;

        return false;
    }

    /**
     * Should the library field be finally looked up
     */
    private boolean isLookupLibrary()
    {
        if ((m_bLibrary) &&
         (m_bLookupLibrary))
         return true;

        return false;
    }

    /**
     * Should the bit size field be finally looked up
     */
    private boolean isLookupBitSize()
    {
        if ((m_bBitSize) &&
         (m_bLookupBitSize))
         return true;

        return false;
    }

    /**
     * Should the function start field be finally looked up
     */
    private boolean isLookupFunctionStart()
    {
        if ((m_bFunctionStart) &&
         (m_bLookupFunctionStart))
         return true;

        return false;
    }

    /**
     * Reset operator: drop cached lookups, close source files and release the symbol package
     */
    public void reset()
    {
        // Drops cached lookups, closes readers and detaches from the package. The next
        // processInput obtains a package again.
        m_Symbol = null;
        m_Function = null;
        m_functionLineInfo = null;
        m_sSectionName = null;
        m_sSourceCode = null;
        m_sSourceFile = null;
        m_sDisassemblyCode = null;

        m_fullPathFileDB.clear();
        
        BufferedReader fileReader = null;
        Collection<BufferedReader> fileReaders = m_fileReaderDB.values();
        Iterator<BufferedReader> fileReadersIterator =  fileReaders.iterator();
        while (fileReadersIterator.hasNext())
        {
            fileReader = fileReadersIterator.next();
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch (IOException e)
                {
                }
                fileReader = null;
            }
        }
        m_fileReaderDB.clear();
        
        HashMap<Long, String> fileCache = null;
        Collection<HashMap<Long, String>> fileCaches = m_fileSourceDB.values();
        Iterator<HashMap<Long, String>> fileCachesIterator =  fileCaches.iterator();
        while (fileCachesIterator.hasNext())
        {
            fileCache = fileCachesIterator.next();
            if (fileCache != null) fileCache.clear();
        }
        m_fileSourceDB.clear();

        if (m_symbolPackage != null)
        {
            m_symbolPackage.removeEventListener(this);
            m_symbolPackage = null;
        }
        
        // Disassembly is reopened only by loadDisassembly.
        m_tiDisassembly.disassemblyClose();
    }

    @Override
	public boolean selectFields(String[] fields) {

		if ( fields != null ) {
			 // For a non-null list, all lookups start off and each recognized name turns one on.
			 // Unknown names are ignored, and a repeated name is listed twice.
			 m_bLookupSymbol = false;
			 m_bLookupFilename = false;
			 m_bLookupFunction = false;
			 m_bLookupLineNumber = false;
			 m_bLookupColumnNumber = false;
			 m_bLookupStartAddress = false;
			 m_bLookupEndAddress = false;
			 m_bLookupDisassembly = false;
			 m_bLookupSource = false;
			 m_bLookupSection = false;
			 m_bLookupSectionStringData = false;
			 m_bLookupLibrary = false;
			 m_bLookupBitSize  = false;
			 m_bLookupFunctionStart = false;
			
			 ArrayList<String> selectedFieldsList = new ArrayList<String>(0);

			 for (String field : fields) {
				 if ( field.equals(SYMBOL_FIELD) ) {
					 m_bLookupSymbol = true;
					 selectedFieldsList.add( SYMBOL_FIELD );
				 }
				 else if ( field.equals( FILENAME_FIELD) ) {
					 m_bLookupFilename = true;
					 selectedFieldsList.add( FILENAME_FIELD );
				 }
				 else if ( field.equals( FUNCTION_FIELD ) ) {
					 m_bLookupFunction = true;
					 selectedFieldsList.add(  FUNCTION_FIELD );
				 }
				 else if ( field.equals( LINE_NUMBER_FIELD ) ) {
					 m_bLookupLineNumber = true;
					 selectedFieldsList.add( LINE_NUMBER_FIELD);
				 }
				 else if ( field.equals( COLUMN_NUMBER_FIELD ) ) {
					 m_bLookupColumnNumber = true;
					 selectedFieldsList.add(COLUMN_NUMBER_FIELD);
				 }
				 else if ( field.equals( START_ADDRESS_FIELD ) ) {
					 m_bLookupStartAddress = true;
					 selectedFieldsList.add( START_ADDRESS_FIELD );
				 }
				 else if ( field.equals( END_ADDRESS_FIELD ) ) {
					 m_bLookupEndAddress = true;
					 selectedFieldsList.add( END_ADDRESS_FIELD );
				 }
				 else if ( field.equals( SOURCE_FIELD ) ) {
					 m_bLookupSource = true;
					 selectedFieldsList.add( SOURCE_FIELD );
				 }
				 else if ( field.equals( DISASSEMBLY_FIELD ) ) { 
					 m_bLookupDisassembly = true;
					 selectedFieldsList.add( DISASSEMBLY_FIELD );
				 }
				 else if ( field.equals( SECTION_FIELD ) ) { 
					 m_bLookupSection = true;
					 selectedFieldsList.add( SECTION_FIELD );
					 
				 }
				 else if ( field.equals( SECTION_STRING_DATA_FIELD ) ) { 
					 m_bLookupSectionStringData = true;
					 selectedFieldsList.add( SECTION_STRING_DATA_FIELD );
					 
				 }
				 else if ( field.equals( LIBRARY_FIELD ) ) { 
					 m_bLookupLibrary = true;
					 selectedFieldsList.add( LIBRARY_FIELD );
					 
				 }
				 else if ( field.equals( BITSIZE_FIELD ) ) { 
					 m_bLookupBitSize = true;
					 selectedFieldsList.add( BITSIZE_FIELD );
					 
				 }
				 else if ( field.equals( FUNCTION_START_FIELD ) ) { 
					 m_bLookupFunctionStart = true;
					 selectedFieldsList.add( FUNCTION_START_FIELD );
					 
				 }
			 }
			 
			 selectedFields = selectedFieldsList.toArray(new String[] {});
		}
		else {
			 // A null list selects every field and clears the selection record.
			 m_bLookupSymbol = true;
			 m_bLookupFilename = true;
			 m_bLookupFunction = true;
			 m_bLookupLineNumber = true;
			 m_bLookupColumnNumber = true;
			 m_bLookupStartAddress = true;
			 m_bLookupEndAddress = true;
			 m_bLookupDisassembly = true;
			 m_bLookupSource = true;
			 m_bLookupSection = true;
			 m_bLookupSectionStringData = true;
			 m_bLookupLibrary = true;
			 m_bLookupBitSize = true;
			 m_bLookupFunctionStart = true;
		
			 selectedFields = null;
		}
		 
		// Returns false when a list was given but none of its names matched. processInput then
		// does nothing.
		if ( selectedFields != null && selectedFields.length <= 0 ) {
			return false;
		}

		return true;
	}

	@Override
	public String[] getSelectedFields() {
		return this.selectedFields;
	}
}
