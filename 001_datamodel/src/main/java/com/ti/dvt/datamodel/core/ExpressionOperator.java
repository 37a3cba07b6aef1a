package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;

import org.w3c.dom.Element;

/**
 * An operator that evaluates an expression on each input record and adds the result, as turned
 * into output data by getFieldData, as one field of the output record.
 */
public abstract class ExpressionOperator {

	protected ExpressionParser evaluator = new ExpressionParser();
	protected DataModel m_dm = null;

	private String name = "Result";
	private IDataProcessor dp = null;
	private int resultField = -1;

	/** The class of the output field for an expression result of the given class. */
	public abstract Class getFieldType(Class expressionReturnType) throws DataModel.ConfigurationException;

	/** The output data for an expression result. */
	public abstract IDataField getFieldData(IDataField expressionResult, IDataField[] inputData);

	/** Parses the expression against the input format and adds the result field to the output. */
	public void configure(IChannelDescriptor inputFmt, DataModel dm, IChannelDescriptor outputFmt) throws DataModel.ConfigurationException {
		m_dm = dm;
		try {
			evaluator.parseExpression(inputFmt, dm);
		} catch (ParseException e) {
			DataModel.ConfigurationException c = new DataModel.ConfigurationException(e.getMessage());
			c.setDataProcessor(dp);
			throw c;
		}
		resultField = outputFmt.fieldCount();
		outputFmt.addField(getName(), getFieldType(evaluator.getResultType()));
	}

	public boolean processInput(IDataField[] inputData, IDataField[] outputData) {
		outputData[resultField] = getFieldData(evaluator.evaluate(inputData), inputData);
		return true;
	}

	/** Reads the expression from the element's "expression" attribute, when it has one. */
	public void readFromXML(Element root) {
		if (root != null && root.hasAttribute("expression"))
			evaluator.setExpression(root.getAttribute("expression"));
	}

	public void reset() {
	}

	public void setDp(IDataProcessor dp) {
		this.dp = dp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
