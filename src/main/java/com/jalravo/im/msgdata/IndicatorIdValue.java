package com.jalravo.im.msgdata;

/**
 * One indicator of an offline message: its id and value.
 */
public class IndicatorIdValue
{
	public short mIndicatorId;
	public String mValue;
}
