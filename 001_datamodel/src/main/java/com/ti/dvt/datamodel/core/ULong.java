package com.ti.dvt.datamodel.core;

import java.math.BigInteger;

/**
 * 64-bit field, held in a long's bits. bigIntegerValue and the static conversions read the bits as
 * unsigned; toString, floatValue and doubleValue give the long's value, so signed data stored with
 * setLong keeps its sign.
 */
public class ULong extends Numeric {

	private static final BigInteger TWO_TO_64 = BigInteger.ONE.shiftLeft(64);

	private long value = 0;

	public ULong() {
	}

	public ULong(long value) {
		this.value = value;
	}

	/** A null value leaves the field uninitialised. */
	public ULong(BigInteger value) {
		setBigInt(value);
	}

	public void setLong(long value) {
		this.value = value;
		setValid();
	}

	/** A null value makes the field uninitialised. */
	public void setBigInt(BigInteger value) {
		if (value == null)
			setUninitialized();
		else
			setLong(bigIntegerToLong(value));
	}

	public BigInteger bigIntegerValue() {
		return longToBigInteger(value);
	}

	/** The long's bits read as unsigned, e.g. -1 gives 2^64 - 1. */
	public static BigInteger longToBigInteger(long value) {
		BigInteger result = BigInteger.valueOf(value);
		return (value < 0) ? result.add(TWO_TO_64) : result;
	}

	/** The low 64 bits of the value. */
	public static long bigIntegerToLong(BigInteger value) {
		return value.longValue();
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	public float floatValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public String toString() {
		return Long.toString(value);
	}
}
