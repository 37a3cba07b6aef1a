package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.ULong;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression over the fields of a record: field names of the input format and numbers
 * (decimal or 0x hex), joined by + and -.
 */
public class ExpressionParser {

	/** One operand: a field index, or -1 with a constant. */
	private static class Term {
		final boolean negative;
		final int field;
		final long constant;

		Term(boolean negative, int field, long constant) {
			this.negative = negative;
			this.field = field;
			this.constant = constant;
		}
	}

	private String expression = null;
	private List<Term> terms = null;
	private Class<?> resultType = ULong.class;

	public void setExpression(String expression) {
		this.expression = expression;
		terms = null;
	}

	public String getExpression() {
		return expression;
	}

	public void parseExpression(IChannelDescriptor format, DataModel dm) throws ParseException {
		terms = null;
		if (expression == null)
			throw new ParseException("No expression");
		List<Term> parsed = new ArrayList<Term>();
		boolean negative = false;
		int start = 0;
		for (int i = 0; i <= expression.length(); i++) {
			char c = (i < expression.length()) ? expression.charAt(i) : '+';
			if (c != '+' && c != '-')
				continue;
			parsed.add(parseTerm(expression.substring(start, i).trim(), negative, format));
			negative = (c == '-');
			start = i + 1;
		}
		Term first = parsed.get(0);
		resultType = (parsed.size() == 1 && first.field >= 0 && !first.negative) ? format.getFieldClass(first.field) : ULong.class;
		if (resultType == ULong.class)
			for (Term term : parsed)
				if (term.field >= 0 && !Numeric.class.isAssignableFrom(format.getFieldClass(term.field)))
					throw new ParseException("Field " + term.field + " of '" + expression + "' is not numeric");
		terms = parsed;
	}

	private static Term parseTerm(String text, boolean negative, IChannelDescriptor format) throws ParseException {
		if (text.length() == 0)
			throw new ParseException("Missing operand");
		try {
			if (text.startsWith("0x") || text.startsWith("0X"))
				return new Term(negative, -1, Long.parseUnsignedLong(text.substring(2), 16));
			if (Character.isDigit(text.charAt(0)))
				return new Term(negative, -1, Long.parseUnsignedLong(text));
		} catch (NumberFormatException e) {
			throw new ParseException("Bad number " + text);
		}
		try {
			return new Term(negative, format.findField(text), 0);
		} catch (RuntimeException e) {
			throw new ParseException("Unknown field " + text);
		}
	}

	/** The class of what evaluate gives: the field's class for a lone field, else ULong. */
	public Class<?> getResultType() {
		return resultType;
	}

	/**
	 * A lone field gives the record's field itself; a sum gives a new ULong, uninitialised when an
	 * operand is. Null while no expression is parsed.
	 */
	public IDataField evaluate(IDataField[] record) {
		if (terms == null)
			return null;
		if (terms.size() == 1 && terms.get(0).field >= 0 && !terms.get(0).negative)
			return record[terms.get(0).field];
		ULong result = new ULong();
		long sum = 0;
		for (Term term : terms) {
			long value = term.constant;
			if (term.field >= 0) {
				Numeric operand = (Numeric) record[term.field];
				if (!operand.isValidNumber()) {
					result.setUninitialized();
					return result;
				}
				value = operand.longValue();
			}
			sum += term.negative ? -value : value;
		}
		result.setLong(sum);
		return result;
	}
}
