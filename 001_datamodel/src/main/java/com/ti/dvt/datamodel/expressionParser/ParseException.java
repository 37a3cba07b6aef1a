/*
 * Checked error ExpressionParser raises when an expression cannot be parsed.
 */
package com.ti.dvt.datamodel.expressionParser;

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
