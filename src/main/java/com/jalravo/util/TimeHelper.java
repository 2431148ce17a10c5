/*
 * Keeps a tick value given to setTicks together with the local clock reading at that moment, and
 * estimates the current tick count as ticks plus the milliseconds elapsed since, times 10,000. The
 * date and time getters pass that estimate to TimeCalculate, which formats it in GMT, so setTicks
 * must be called first for the output to follow the supplied clock. getTime, getFormatTime and
 * getYesterdayFormatTime use the local clock and default time zone instead.
 */
package com.jalravo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间助手类
 * 
 * 
 */
public class TimeHelper {
	private long ticks;
	// 只需要从Ticks加上(当前时间-offset时间)即可
	private long offsetTicks;

	// 一毫秒的Tick数
	private final static long TICKS_PER_MILLISECOND = 10000;

	private static TimeHelper _instance;

	private TimeHelper() {
	}

	public static TimeHelper getInstance() {
		if (_instance == null) {
			_instance = new TimeHelper();
		}
		return _instance;
	}

	public void setTicks(long ticks) {
		this.ticks = ticks;
		offsetTicks = System.currentTimeMillis();
	}

	public String getDate() {
		return TimeCalculate.getInstance().TicksToDate(
				ticks + (System.currentTimeMillis() - offsetTicks)
						* TICKS_PER_MILLISECOND);
	}

	public String getDate(String format) {
		return TimeCalculate.getInstance().TicksToDate(
				ticks + (System.currentTimeMillis() - offsetTicks)
						* TICKS_PER_MILLISECOND, format);
	}

	public String getTime() {
		return TimeCalculate.getInstance().TicksToTime();
	}

	public String getTimeEx() { 
		StringBuffer sb = new StringBuffer();
		String disTime = TimeCalculate.getInstance().TicksToTime(ticks + (System.currentTimeMillis() - offsetTicks)
				* TICKS_PER_MILLISECOND, "HH:mm:ss.SSS");
		sb.append(disTime);
		return sb.toString();
	}
	
	public String getTimeEx(String pend) {
		StringBuffer sb = new StringBuffer();
		String disTime = TimeCalculate.getInstance().TicksToTime(ticks + (System.currentTimeMillis() - offsetTicks)
				* TICKS_PER_MILLISECOND, pend);
		sb.append(disTime);
		return sb.toString();
	}
	 

	
	/**
	 *  获取当前时间
	 */
	public String getFormatTime(String pattern){
 		SimpleDateFormat sdf =new SimpleDateFormat(pattern,Locale.getDefault());
		return sdf.format(new Date());//new Date()为获取当前系统时间
 		
	}
	/**
	 * 获取昨天的时间
	 */
	public String getYesterdayFormatTime(String pattern){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date d = cal.getTime();
        SimpleDateFormat sp = new SimpleDateFormat(pattern,Locale.getDefault());
        return sp.format(d);
 		
	}

}
