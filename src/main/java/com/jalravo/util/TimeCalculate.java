/*
 * Formats the current date and time in several patterns, counts days or hours between date
 * strings, and converts between Unix milliseconds and a tick count of 10,000 ticks per millisecond
 * offset by TICKS_AT_EPOCH. The tick methods subtract the offset, divide down to milliseconds and
 * format the result, with the tick-based date and time methods (except TicksToTime()) working in
 * GMT; TimeHelper passes its adjusted tick estimate into them. The other helpers do calendar
 * arithmetic on yyyyMMdd, yyyy-MM-dd or slash-separated strings, and the only mutable state is the
 * lazily created instance.
 */
package com.jalravo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间计算类
 * 
 * 
 */
public class TimeCalculate {

	private final static long TICKS_PER_DAY = 864000L;
	/**
	 * Subtracting this from a tick value and dividing by TICKS_PER_MILLISECOND gives Unix epoch
	 * milliseconds; CalTick does the reverse.
	 */
	private final static long TICKS_AT_EPOCH = 621355968000000000L;

	// 一毫秒的Tick数
	private final static long TICKS_PER_MILLISECOND = 10000;

	private static TimeCalculate _instance;

	private TimeCalculate() {

	}

	public static synchronized TimeCalculate getInstance() {
		if (_instance == null) {
			_instance = new TimeCalculate();
		}
		return _instance;
	}

	public String getCurrentDate() {//"yyyy-MM-dd"
		return AssistFunc.getCurDate("yyyy-MM-dd");
	}

	public String getCurrentDate2() {//"yyyyMMdd"
		return AssistFunc.getCurDate("yyyyMMdd");
	}

	public String getCurrentTimeHH() {//"HH:mm"
		return AssistFunc.getCurDate("HH:mm");
	}

	/**
	 * 获取当前时间
	 */
	public static String getFormatTime(String pattern){

		SimpleDateFormat sdf =new SimpleDateFormat(pattern, Locale.getDefault());
		return sdf.format(new Date());//new Date()为获取当前系统时间

	}

	public String getCurrentTime() {
		return AssistFunc.getCurDate("HHmmss");//"HHmmss"
	}

	public String getCurrentDateTime() {//"yyyy-MM-dd HH:mm:ss"
		return AssistFunc.getCurDate("yyyy-MM-dd HH:mm:ss");
	}

	public String getCurrentDateTimeNoFormat() {
		return AssistFunc.getCurDate("yyyyMMdd HHmmss");
	}

	// 计算开始时间到结束时间相距多少天
	@SuppressWarnings("deprecation")
	public int CalculateDays(String beginDate, String endDate) {
		boolean isEndMoerThanBefin = true;
		 
		 // Times are cut off only when both strings exceed 10 characters, so "2024-01-05 08:00:00"
		 // becomes "2024-01-05".
		 if(beginDate.length()>10&&endDate.length()>10)
		{
			 beginDate = beginDate.substring(0, 10);
			 endDate = endDate.substring(0, 10);			 
		}
		SimpleDateFormat format; 
		// The pattern is chosen from beginDate alone, so both strings are parsed with the same
		// style.
		if (beginDate.indexOf("-") == -1) {
			format = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
		} else {
			format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		}
		Calendar d1 = new GregorianCalendar();
		Calendar d2 = new GregorianCalendar();
		try {
			java.util.Date bDate = format.parse(beginDate);
			java.util.Date eDate = format.parse(endDate);
			int yearBegin = bDate.getYear();
			int yearEnd = eDate.getYear();
			// Ordering uses the year only; within one year the subtraction below already gives a
			// negative count when the end is earlier.
			if (yearBegin > yearEnd) {
				isEndMoerThanBefin = false;
				d1.setTime(eDate);
				d2.setTime(bDate);
			} else {
				isEndMoerThanBefin = true;
				d1.setTime(bDate);
				d2.setTime(eDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Day-of-year difference plus the actual length of each year from d1's year up to y2:
		// 2023-12-30 to 2024-01-02 gives 2 - 364 = -362, plus 365 for 2023, which is 3.
		int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
 		int y2 = d2.get(Calendar.YEAR);
		if (d1.get(Calendar.YEAR) != y2) {
			d1 = (Calendar) d1.clone();
			do {
				days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);// 得到当年的实际天数
				d1.add(Calendar.YEAR, 1);
			} while (d1.get(Calendar.YEAR) != y2);

		}
		// Inputs swapped above get the negated count, so a later beginDate yields a negative
		// result.
		if (!isEndMoerThanBefin) {
			days *= -1;
		}
		return days;
	}
	//根据格式，计算两个日期最近时间 
	@SuppressWarnings("deprecation")
	public int CalculateDays(String beginDate, String endDate, String formatStr) {
		
		String formartDateStr="yyyyMMdd"; 
		String formartDateStr2="yyyy-MM-dd";
		// A non-empty formatStr replaces both patterns, so the '-' test then picks the same one;
		// unlike the two-argument version, nothing is truncated to 10 characters.
		if(formatStr!=null&&formatStr.length()>0)
		{
			formartDateStr2=formatStr;
			formartDateStr=formatStr;
		}
		boolean isEndMoerThanBefin = true;
		SimpleDateFormat format;
		 
		if (beginDate.indexOf("-") == -1) {
			format = new SimpleDateFormat(formartDateStr,Locale.getDefault());
		} else {
			format = new SimpleDateFormat(formartDateStr2,Locale.getDefault());
		}
		Calendar d1 = new GregorianCalendar();
		Calendar d2 = new GregorianCalendar();
		try {
			java.util.Date bDate = format.parse(beginDate);
			java.util.Date eDate = format.parse(endDate);
			int yearBegin = bDate.getYear();
			int yearEnd = eDate.getYear();
			if (yearBegin > yearEnd) {
				isEndMoerThanBefin = false;
				d1.setTime(eDate);
				d2.setTime(bDate);
			} else {
				isEndMoerThanBefin = true;
				d1.setTime(bDate);
				d2.setTime(eDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
 		int y2 = d2.get(Calendar.YEAR);
		if (d1.get(Calendar.YEAR) != y2) {
			d1 = (Calendar) d1.clone();
			do {
				days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);// 得到当年的实际天数
				d1.add(Calendar.YEAR, 1);
			} while (d1.get(Calendar.YEAR) != y2);

		}
		if (!isEndMoerThanBefin) {
			days *= -1;
		}
		return days;
	}
	//计算两个时间相差的小时数        
    public double calculateTimes(String beginTime,String endTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		double result = 0 ;
		java.util.Date start;
		try {
		    start = sdf.parse(beginTime);
		    java.util.Date end = sdf.parse(endTime);  
		    long cha = end.getTime() - start.getTime();
		    // Milliseconds to hours rounded to two decimals: 80 minutes is 1.3333 hours, 133.33
		    // rounds to 133, giving 1.33; a parse failure leaves 0.
		    result = cha * 1.0 / (1000 * 60 * 60);
		    result = Math.round(result*100)/100.0;
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
    }

	public int ComToday(String date) {
		// Positive when date is after today, negative when before and 0 for today.
		return CalculateDays(getCurrentDate(), date);
	}

	public String getDateFormate(String formate, String date) {
		String[] dateStrs = date.split("/");
		// Only the "yyyy/mm" pattern (any case) is rewritten, padding the month: "2024/3" becomes
		// "2024/03", and anything after a second slash is dropped; other patterns return date
		// unchanged.
		if ("yyyy/mm".equalsIgnoreCase(formate) && dateStrs.length > 1) {
			String s = dateStrs[1].length() == 2 ? dateStrs[1]
					: ("0" + dateStrs[1]);
			date = dateStrs[0] + "/" + s;
		}
		return date;
	}

	public String getDayOfMonth(String lastDate, String date) {
		String[] lastDateStrs = lastDate.split("/");
		String[] dateStrs = date.split("/");
		// Both strings need year, month and day parts; months are compared after zero padding and
		// the year is ignored, so lastDate "2024/3/1" with date "2024/03/15" gives "15", while
		// date "2024/4/2" gives "04/2".
		if (lastDateStrs.length > 2 && dateStrs.length > 2) {
			String lastMonth;
			if (lastDateStrs[1].length() == 2) {
				lastMonth = lastDateStrs[1];
			} else {
				lastMonth = "0" + lastDateStrs[1];
			}
			String thisMonth;
			if (dateStrs[1].length() == 2) {
				thisMonth = dateStrs[1];
			} else {
				thisMonth = "0" + dateStrs[1];
			}
			if (lastMonth != null && lastMonth.equals(thisMonth)) {
				date = dateStrs[2];
			} else {
				date = thisMonth + "/" + dateStrs[2];
			}
		}
		return date;
	}

	@SuppressWarnings("deprecation")
	public String daysIntToString(int _days) {
		
		// Today is shifted by (days - whole days since local 2000-01-01), which lands on
		// 2000-01-01 plus _days - 36526 days: 36526 formats as 2000-01-01 and 36527 as 2000-01-02.
		int days = _days-36526;
		SimpleDateFormat format; 
 		format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());		 
		Date datefrom = new Date(100,0,1);
 		Date dateto=new Date();
		long count=(dateto.getTime()-datefrom.getTime())/(1000*60*60*24);
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.DATE, days-(int)count);
		
		Date myDate = ca.getTime();
 		String myString = format.format(myDate);
 		// A result in year 2079 is shown as "--".
 		if (myString.substring(0, myString.indexOf("-")).equals("2079")){
 			myString="--";
 		}
 			
		return myString;
	}

	/**
	 * mon is zero-based (1 is February, indexing mons) and only the next day-of-month is returned:
	 * leap-year February 28 gives 29, February 29 gives 1, and a month's last day gives 1; mon
	 * outside 0–11 throws ArrayIndexOutOfBoundsException.
	 */
	public int GetTomorrowDate(int year, int mon, int day) {
		int[] mons = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		Calendar calendar = Calendar.getInstance();
		boolean mIsLeapYear = ((GregorianCalendar) calendar).isLeapYear(year);
		if (mIsLeapYear && mon == 1 && day == 28) {
			return 29;
		}
		if (mIsLeapYear && mon == 1 && day == 29) {
			return 1;
		}
		if (day == mons[mon]) {
			return 1;
		}
		return day + 1;
	}

	public long CalTick(long tick) {
		// Unix milliseconds to ticks: 1 ms becomes TICKS_AT_EPOCH + 10,000.
		return TICKS_AT_EPOCH + (tick * TICKS_PER_MILLISECOND);
	}

	public String TicksToDate() {
		// Ignores ticks and formats today's date in GMT.
		long tick = System.currentTimeMillis();
 		TimeZone tz = TimeZone.getTimeZone("GMT");
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
		format.setTimeZone(tz);
  		Date myDate = new Date(tick);
 		String myString = format.format(myDate);
		return myString;
	}

	public String TicksToDate(long ticks) {
		ticks = ticks - TICKS_AT_EPOCH;
		long l = ticks / TICKS_PER_MILLISECOND;
 		long tic= l;
 		TimeZone tz = TimeZone.getTimeZone("GMT");
 		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
		format.setTimeZone(tz);
		
 		Date myDate = new Date(tic);
 		String myString = format.format(myDate);
		return myString;
	}

	public String TicksToDate(long ticks, String formatStr) {
		ticks = ticks - TICKS_AT_EPOCH;
		long l = ticks / TICKS_PER_MILLISECOND;
 		long tic= l;
 		TimeZone tz = TimeZone.getTimeZone("GMT");
 		
		SimpleDateFormat format = new SimpleDateFormat(formatStr,Locale.getDefault());
		format.setTimeZone(tz);
		
 		Date myDate = new Date(tic);
 		String myString = format.format(myDate);
		return myString;
	}

	public String TicksToTime() {
		// Unlike the tick overloads, this formats the current time in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	public String TicksToTime(long tickss) {
 		long ticks = (tickss - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND;

		// Reduces to seconds within the GMT day and splits by hand: 3725 s gives hour 1, remainder
		// 125, second 5 and minute 2, so "010205".
		ticks = (ticks / 1000) % 86400;
		int hour = (int) (ticks / 3600);
		int minute = (int) (ticks % 3600);
		int second = minute % 60;
		minute /= 60;
		return "" + (hour < 10 ? ("0" + hour) : hour)
				+ (minute < 10 ? ("0" + minute) : minute)
				+ (second < 10 ? ("0" + second) : second);
	}

	public String TicksToTime(long ticks, String formatStr) {

		
		// A caller pattern such as "HH:mm:ss.SSS" keeps the milliseconds that the HHmmss overload
		// drops.
		long tic= (ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND;
 		TimeZone tz = TimeZone.getTimeZone("GMT");
		
		SimpleDateFormat format = new SimpleDateFormat(formatStr,Locale.getDefault());
		format.setTimeZone(tz);
		
 		Date myDate = new Date(tic);
 		String myString = format.format(myDate);
		return myString;		
	}

	public String DateFrom(String date, int d_value) {
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		String returnValue = null;
		// Adds d_value days by carrying whole months: 20240130 plus 3 gives d_day 33, over 31, so
		// February 2 and "20240202"; December carries into January of the next year, February
		// follows the Gregorian leap rule, and the loop runs only for d_value > 0.
		int d_day = d_value + day;
		boolean calOver = false;
		while (d_value > 0 && !calOver) {
			if (month == 1 || month == 3 || month == 5 || month == 7
					|| month == 8 || month == 10) {
				if (d_day > 31) {
					d_day = d_day - 31;
					month++;
				} else {
					calOver = true;
				}
			} else if (month == 2 || month == 12) {
				if (month == 12) {
					if (d_day > 31) {
						d_day = d_day - 31;
						month = 1;
						year++;
					} else {
						calOver = true;
					}
				} else {
					if ((year % 100 != 0 && year % 4 == 0) || year % 400 == 0) {
						if (d_day > 29) {
							d_day = d_day - 29;
							month++;
						} else {
							calOver = true;
						}
					} else {
						if (d_day > 28) {
							d_day = d_day - 28;
							month++;
						} else {
							calOver = true;
						}
					}
				}
			} else {
				if (d_day > 30) {
					d_day = d_day - 30;
					month++;
				} else {
					calOver = true;
				}
			}
		}
		returnValue = "" + year + (month < 10 ? ("0" + month) : month)
				+ (d_day < 10 ? ("0" + d_day) : d_day);
		return returnValue;
	}

	// 根据日期向前推移指定月份
	public String monthFrom(String date, int num) {
		String s = "";
		// Moves back num months (forward if negative); Calendar clamps the day, so 20240331 with 1
		// gives 20240229, and null or input not 8 characters long returns "".
		if (date != null && date.length() == 8) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",
					Locale.getDefault());
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			int year = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6));
			int day = Integer.parseInt(date.substring(6, 8));
			// Calendar的月份从0开始
			calendar.set(year, month - 1, day);
			calendar.add(Calendar.MONTH, -num);
			s = format.format(calendar.getTime());
		}
		return s;
	}
}
