/*
 * Formats and parses date-time strings, mostly with the pattern yyyy-MM-dd HH:mm:ss, and compares
 * such strings with each other or with the current time. Each method builds its own
 * SimpleDateFormat, so results follow the device's default locale and time zone, and no formatter
 * is shared between calls. Parse failures are printed and turned into a fallback value (0, false
 * or an empty string) instead of being thrown. getDayOfWeek maps a Calendar weekday to app string
 * resources through a Context.
 */
package net.dorlevik.etrip.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.dorlevik.etrip.R;

/**
 * 日期工具类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * Lazily created shared instance handed out by getInstance; the static methods below keep no
	 * state in it.
	 */
	private static DateUtil tools = null;

	static public DateUtil getInstance() {
		if (tools == null) {
			tools = new DateUtil();
		}
		return tools;
	}

	/** 获取当前时间 格式 "yyyy-MM-dd HH:mm:ss" */
	public static String getTimeLong() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		String dateStr = formatter.format(curDate);
		return dateStr;
	}
	
	/**
	 * 获得对应字符串日期的long值
	 * @param datestr
	 * @return
	 */
	public static long getTime(String datestr){
	   // The result is milliseconds since the epoch, read in the default time zone; a string that
	   // fails to parse yields 0, the same value as the epoch itself, so callers cannot tell the
	   // two apart.
	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   Date date;
	try {
		date = formatter.parse(datestr);
		return date.getTime();
	} catch (ParseException e) {
		e.printStackTrace();
	}
	   
		return 0;
	   
	}

	/** 获取当前时间 格式 "HH:mm:ss" */
	public static String getTimeShort() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date();
		String dateStr = formatter.format(curDate);
		return dateStr;
	}

	/** 获取当前日期是星期几<br> */
	public static String getWeek() {
		String Week = "";
		// EEEE gives the full weekday name in the default locale, so the text changes with the
		// device language.
		SimpleDateFormat format = new SimpleDateFormat("EEEE");
		Week = format.format(new Date(System.currentTimeMillis()));
		return Week;
	}

	/** yyyy/MM/dd */
	public static String getDate() {
		String date = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		date = format.format(new Date(System.currentTimeMillis()));
		return date;
	}

	/**
	 * 判断给定时间date1是否比date2小,yyyy-MM-dd HH:mm:ss
	 * 
	 * @return boolean 前面时间date1小
	 */
	public static boolean compareTwoStringDate(String tempdate1,
			String tempdate2) {
		boolean result = false;
		Date date1 = null;
		Date date2 = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// DateFormat.parse(String) may stop before the end of the text, so extra characters
			// after the seconds do not make the comparison fail.
			date1 = format.parse(tempdate1);
			date2 = format.parse(tempdate2);
		} catch (ParseException e) {
			e.printStackTrace();
			return result;
		}
		// Both strings must match yyyy-MM-dd HH:mm:ss, else the answer is false. before() is
		// strict, so equal times give false.
		result = date1.before(date2);
		return result;
	}

	/**
	 * 和当前时间比较，用于行程结束与当前时间比较
	 * 
	 * @param tempDate
	 *            yyyy-MM-dd HH:mm:ss格式
	 * @return
	 */
	public static boolean compareToCurTime(String tempDate) {
		boolean result;
		Date tempdate = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			tempdate = format.parse(tempDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		// True only when tempDate parses and is more than 19 minutes after now. With now at
		// 10:00:00, 10:19:00 gives false and 10:19:01 gives true.
		result = tempdate.after(new Date(System.currentTimeMillis() + 19 * 60
				* 1000));
		return result;
	}

	/**
	 * 获取当前日期是星期几(中文)
	 * @param calendar
	 * @return
	 */
	public static String getDayOfWeek(Context context, Calendar calendar) {
		String dayStr = "";
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) and each value has a case, so the
		// result is one of the seven resource strings read through the given Context.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		switch (day) {
		case Calendar.SUNDAY:
			dayStr = context.getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			dayStr = context.getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			dayStr = context.getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			dayStr = context.getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			dayStr = context.getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			dayStr = context.getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			dayStr = context.getString(R.string.saturday);
			break;
		}

		return dayStr;
	}

	/**
	 * 将 0 变为 00
	 * @param d
	 * @return
	 */
	public static String get2DigitString(int d) {
		// Pads to at least two digits without cutting longer numbers: 5 gives "05", 12 gives "12",
		// 123 gives "123".
		return String.format(Locale.getDefault(), "%02d", d);
	}
	
	/**
	 * 将String的日期改成别的格式
	 * @param dateStr 
	 * @param inFormat 日期text的格式，比如要把“20121010”转成“2012/10/10”，那么inFormat就是“yyyyMMdd”，outFormat就是“yyyy/MM/dd”
	 * @param outFormat 
	 */
	public static String formatDate(String dateStr, String inFormat, String outFormat){
		// Both patterns are compiled outside the try, so a malformed inFormat or outFormat throws
		// to the caller, while a date string that does not match inFormat is caught and gives an
		// empty string.
		SimpleDateFormat sdFormat = new SimpleDateFormat(inFormat);
		SimpleDateFormat sdFormat2 = new SimpleDateFormat(outFormat);
		try {
			return sdFormat2.format(sdFormat.parse(dateStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}
	
	/**
	 * 获得对应String的long值
	 * 
	 * @param datestr 字符串时间
	 * @param pattern 样式
	 */
	public static long getTime(String datestr, String pattern) {
		// The constructor is outside the try, so an invalid pattern throws, while unparsable text
		// returns 0; for example "2012/10/10" with "yyyy/MM/dd" gives midnight of that day in the
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date date;
		try {
			date = formatter.parse(datestr);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;

	}
	
	
	public static String getDate(Date date,String format) {
	    // Returns the date rendered with the given pattern, or an empty string if formatting
	    // throws.
	    SimpleDateFormat sdFormat = new SimpleDateFormat(format);
	    try {
			return sdFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return "";
	  }

}
