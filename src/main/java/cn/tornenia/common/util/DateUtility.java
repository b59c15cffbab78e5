/*
 * Turns dates and epoch-second timestamps into display strings, parses date strings back to epoch
 * seconds, and builds relative-time labels in several styles. The relative-time methods read the
 * current time from SysInfo.getCurrentTime() as seconds and cut both now and the target to local
 * midnight with setTimeToMidnight. They turn the gap into whole days with millisecondsToDays, then
 * pick a label by day count and, on the same day, by elapsed seconds. Each formatter is built
 * fresh per call, except in formatLongDate, which keeps one static instance across calls.
 */
package cn.tornenia.common.util;

import cn.tornenia.common.SysInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期操作
 */
public class DateUtility
{
	private final static String Tag = "DateUtility";

	/**
	 * Pattern constants for callers; inside this class only PATTERN1 is used, by format(Date).
	 */
	public static final String PATTERN1 = "yyyy-MM-dd HH:mm:ss";
	public static final String PATTERN2 = "MM-dd HH:mm:ss";
	public static final String PATTERN3 = "MM-dd HH:mm";
	public static final String PATTERN4 = "yyyy-MM-dd EEE HH:mm";
	public static final String PATTERN5 = "yyyy年MM月dd日 EEE HH:mm";
	public static final String PATTERN6 = "yyyy年MM月dd日";

	public static String format(Date date)
	{
		// A fresh formatter per call uses the default locale and time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN1);
		String strDate = simpleDateFormat.format(date);
		return strDate;
	}
	
	
	
	
	public static String format(Date date,String format)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		String strDate = simpleDateFormat.format(date);
		return strDate;
	}

	/**
	 * 格式化日期
	 *
	 * @param lDate
	 * @param iType 0:yyyy-MM-dd
	 *              1:yyyy-MM-dd HH
	 *              2:yyyy-MM-dd HH:mm
	 *              3:yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getStrDate(long lDate, int iType)
	{
		// lDate is in seconds; multiplying by 1000 gives the millisecond epoch Date needs, e.g.
		// 1700000000 becomes 1700000000000.
		Date date = new Date(lDate * 1000);

		SimpleDateFormat simpleDateFormat = null;
		// iType must be 0–3; any other value leaves the formatter null before the format call
		// below.
		switch(iType)
		{
			case 0 : simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");break;
			case 1 : simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");break;
			case 2 : simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");break;
			case 3 : simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");break;
		}
		String strDate = simpleDateFormat.format(date);

		return strDate;
	}

	/**
	 * 格式化日期
	 *
	 * @param lDate
	 * @return
	 */
	public static String getStrDate(long lDate)
	{
		return getStrDate(lDate, 3);
	}


	/**
	 * 格式化Long型日期
	 *
	 * @param lDate     原始日期
	 * @param formatStr 格式化成的样式
	 */
	static SimpleDateFormat simpleDateFormat;
	public static String formatLongDate(long lDate, String formatStr)
	{
		// Unlike the other overloads, lDate is already in milliseconds and is not scaled.
		Date date = new Date(lDate);
		// The static formatter is reused while the requested pattern equals its current one and
		// rebuilt otherwise. A null formatStr keeps whatever pattern was last cached. The cache is
		// shared by every caller of this method.
		if (null == simpleDateFormat
				|| (formatStr != null && !formatStr.equals(simpleDateFormat.toPattern())))
		{
			simpleDateFormat = new SimpleDateFormat(formatStr);
		}
		String strDate = simpleDateFormat.format(date);
		return (strDate);
	}

	/**
	 * 格式化日期
	 *
	 * @param
	 * @return
	 */
	public static String getStrDate(long lDate, String strFormate)
	{
		// Seconds input, scaled to milliseconds like getStrDate(long, int).
		Date date = new Date(lDate * 1000);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strFormate);
		String strDate = simpleDateFormat.format(date);
		return strDate;
	}

	/**
	 * 格式化日期
	 *
	 * @param
	 * @return
	 */
	public static String getStrDate(Date date, String strFormate)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strFormate);
		String strDate = simpleDateFormat.format(date);
		return strDate;
	}

	/**
	 * 获取本年年份
	 *
	 * @return
	 */
	public static String getCurrentYear()
	{
		String strFormat = "yyyy";
		SimpleDateFormat df = new SimpleDateFormat(strFormat);
		String s = df.format(new Date());
		return (s);
	}

	/**
	 * 获得当前日期
	 *
	 * @return
	 */
	public static String getCurrentDate()
	{
		String strFormat = "yyyy-MM-dd";
		SimpleDateFormat df = new SimpleDateFormat(strFormat);
		String s = df.format(new Date());
		return (s);
	}

	/**
	 * 获得当前日期时间
	 *
	 * @return
	 */
	public static String getCurrentDateTime()
	{
		String strFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(strFormat);
		String s = df.format(new Date());
		return (s);
	}

	/**
	 * 得到日期的长整形
	 *
	 * @param strDate
	 * @return
	 */
	public static long getLongDate(String strDate)
	{
		// valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException otherwise; the
		// result is local midnight of that day, returned in seconds.
		java.sql.Date date = java.sql.Date.valueOf(strDate);
		return (date.getTime() / 1000);
	}

	/**
	 * @param strDate
	 * @param iType   0:输入格式yyyy-MM-dd
	 *                1:输入格式yyyyMMdd
	 * @return
	 */
	public static long getLongDate(String strDate, int iType)
	{
		long retDate = 0;

		// Type 0 delegates to the yyyy-MM-dd parser, and type 1 parses yyyyMMdd with a parse
		// failure mapped to 0. Any other type also returns 0.
		switch(iType)
		{
			case 0 : retDate = getLongDate(strDate);;break;
			case 1 : {

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

				try {
					Date date = simpleDateFormat.parse(strDate);
					retDate = date.getTime() / 1000;
				} catch (ParseException e) {
					retDate = 0;
				}
			}
			break;
		}

		return retDate;
	}

	/**
	 * 计算两个日期之间的时间差（时间到此日）
	 * @param now 今日
	 * @param returnDate 还款日期
	 * @return 两个日期之间的天数差值
	 */
	public static int daysBetween(Date now, Date returnDate)
	{
		// Both dates are cut to local midnight before subtracting, so only calendar days count:
		// now 5 Mar 10:00 and returnDate 3 Mar 22:00 give 2. The result is positive when
		// returnDate is earlier and negative when it is later.
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(now);
		cReturnDate.setTime(returnDate);
		// 重置日期的时分秒
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		//两个日期之间经过的毫秒数
		long intervalMs = todayMs - returnMs;
		return millisecondsToDays(intervalMs);
	}
	
	
	/**
	 * 把传入日期离现在日期的时间差计算出来
	 *               
	 * @param returnDate
	 *            传入日期
	 * @return 定义的日期类型
	 */
	public static String getDefineTime(Date returnDate)
	{
		String defineTime = null;
		// The target is kept in seconds for the same-day elapsed-time check, while the day count
		// compares midnights; SysInfo.getCurrentTime() is treated as seconds, hence the ×1000.
		long ReturnSeconds = returnDate.getTime()/1000;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime()*1000));//当前时间
		cReturnDate.setTime(returnDate);
		// 重置日期的时分秒
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		// Same-day labels: under 60 s (a future time included) gives 刚刚, and 60–599 s gives whole
		// minutes, e.g. 125 s → 2分钟前. From 600 s to the end of the day it gives HH:mm.
		if (days == 0)// 当天
		{
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond < 60)// 小于1分钟
			{
				defineTime = "刚刚";
			} else if (itercalSecond >= 60 && itercalSecond < 600)// 大于1分钟小于10分钟
			{
				defineTime = (int) itercalSecond / 60 + "分钟前";
			} else if (itercalSecond >= 600 && itercalSecond < 24 * 60 * 60)// 大于10分钟小于24小时
			{
				defineTime = format(new Date(ReturnSeconds*1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2)// 昨天
		{
			defineTime = "昨天";
		} else if (days >= 2 && days < 365)// 昨天后到1年前
		{
			// Two to 364 days back shows MM-dd; 365 or more days back, or a target on a later day
			// than now, takes the yyyy-MM-dd branch.
			defineTime = format(new Date(ReturnSeconds*1000), "MM-dd");
		} else
		{// 超过一年显示年
			defineTime = format(new Date(ReturnSeconds*1000), "yyyy-MM-dd");
		}
		return defineTime;
	}
	

	/**
	 * 
	 * 聊天时显示的时间
	 *               
	 * @param ReturnSeconds
	 *            传入的秒数
	 * @return 定义的日期类型
	 */
	public static String getDefineTimeInChat(long ReturnSeconds)
	{
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime()*1000));//当前时间
		cReturnDate.setTime(new Date(ReturnSeconds*1000));
		// 重置日期的时分秒
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		// Chat thresholds differ from getDefineTime: up to 60 s is 刚刚, and 61–3599 s gives whole
		// minutes, e.g. 150 s → 2分钟前. From one hour on it shows 今天 with HH:mm.
		if (days == 0)// 当天
		{
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond <= 60)// 1分钟内
			{
				defineTime = "刚刚";
			} else if (itercalSecond > 60 && itercalSecond < 60*60)// 大于1分钟小于60分钟
			{
				defineTime = (int) itercalSecond / 60 + "分钟前";
			} else if (itercalSecond >= 60*60 && itercalSecond < 24 * 60 * 60)// 大于1小时小于24小时
			{
				defineTime = "今天" + format(new Date(ReturnSeconds*1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2)// 昨天
		{
			defineTime = "昨天" +" "+ format(new Date(ReturnSeconds*1000), "HH:mm");
		} else if (days >= 2 && days <= 7)// 昨天后到一周
		{
			// Two to seven days back shows weekday and time; older targets, or ones on a later day
			// than now, get the full year-month-day form.
			defineTime = format(new Date(ReturnSeconds*1000), "EEE HH:mm");
		} else
		{
			defineTime = format(new Date(ReturnSeconds*1000), "yyyy年MM月dd日  HH:mm");
		}
		return defineTime;
	}
	
	/**
	 * 
	 * 消息列表时间显示格式：今天显示今天HH:mm，一年内显示MM-dd，一年以上显示yy-MM-dd
	 */
	public static String getDefineTimeInMsgList(long ReturnSeconds)
	{
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime()*1000));//当前时间
		cReturnDate.setTime(new Date(ReturnSeconds*1000));
		// 重置日期的时分秒
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		// Any day 1–365 back shows MM-dd; beyond that, or on a later day than now, the
		// two-digit-year form is used.
		if (days == 0)// 当天
			defineTime = "今天" + format(new Date(ReturnSeconds*1000), "HH:mm");
		else if(days >=1 && days <= 365)	//一年内的消息显示MM-dd
			defineTime = format(new Date(ReturnSeconds*1000), "MM-dd");
		else
			defineTime = format(new Date(ReturnSeconds*1000), "yy-MM-dd");
				
		return defineTime;
	}

	/**
	 * 
	 * 动态列表显示的时间
	 *               
	 * @param ReturnSeconds
	 *            传入日期
	 * @return 定义的日期类型
	 */
	public static String getDefineTimeInDynamic(long ReturnSeconds)
	{
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime()*1000));//当前时间
		cReturnDate.setTime(new Date(ReturnSeconds*1000));
		// 重置日期的时分秒
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		if (days == 0)// 当天
		{
			// Splits at 60 s and one hour, e.g. 3000 s → 50分钟前 and 4000 s → HH:mm.
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond < 60)// 小于1分钟
			{
				defineTime = "刚刚";
			} else if (itercalSecond >= 60 && itercalSecond < 60*60)// 大于1分钟小于60分钟
			{
				defineTime = (int) itercalSecond / 60 + "分钟前";
			} else if (itercalSecond >= 60*60 && itercalSecond < 24 * 60 * 60)// 大于1小时小于24小时
			{
				defineTime = format(new Date(ReturnSeconds*1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2)// 昨天
		{
			defineTime = "昨天" +" "+ format(new Date(ReturnSeconds*1000), "HH:mm");
		} else if (days >= 2 && days < 365)// 昨天后到1年前
		{
			// Within the year the label drops the year but keeps the time; 365 or more days back,
			// or a later-day target, adds the year.
			defineTime = format(new Date(ReturnSeconds*1000), "MM月dd日 HH:mm");
		} else
		{
			defineTime = format(new Date(ReturnSeconds*1000), "yyyy年MM月dd日  HH:mm");
		}
		return defineTime;
	}
	
	
	/**
	 * 把传入日期离现在日期的时间差计算出来
	 *               
	 * @param ReturnSeconds
	 *            传入日期
	 * @return 定义的日期类型
	 */
	public static String getDefineTime(long ReturnSeconds)
	{
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime()*1000));//当前时间
		cReturnDate.setTime(new Date(ReturnSeconds*1000));
		// 重置日期的时分秒
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		// Same thresholds and outputs as getDefineTime(Date), with the target given directly as
		// epoch seconds.
		if (days == 0)// 当天
		{
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond < 60)// 小于1分钟
			{
				defineTime = "刚刚";
			} else if (itercalSecond >= 60 && itercalSecond < 600)// 大于1分钟小于10分钟
			{
				defineTime = (int) itercalSecond / 60 + "分钟前";
			} else if (itercalSecond >= 600 && itercalSecond < 24 * 60 * 60)// 大于10分钟小于24小时
			{
				defineTime = format(new Date(ReturnSeconds*1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2)// 昨天
		{
			defineTime = "昨天";
		} else if (days >= 2 && days < 365)// 昨天后到1年前
		{
			defineTime = format(new Date(ReturnSeconds*1000), "MM-dd");
		} else
		{// 超过一年显示年
			defineTime = format(new Date(ReturnSeconds*1000), "yyyy-MM-dd");
		}
		return defineTime;
	}
	
	
	public static String getDefineTimeInUserBy(long Returnmillis)
	{
		String defineTime = null;
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		long nowMs = SysInfo.getCurrentTime()*1000;
		cNow.setTime(new Date(nowMs));//当前时间
		// Returnmillis is multiplied by 1000 like the other seconds inputs, so it is treated as
		// epoch seconds.
		cReturnDate.setTime(new Date(Returnmillis*1000));
		// 重置日期的时分秒
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		if (days == 0)// 当天
		{
			long itercalSecond = SysInfo.getCurrentTime() - Returnmillis;
			// On the same day, up to 3600 s is 1小时内 and 3601–86400 s gives whole hours. The long
			// division already truncates before floor, e.g. 7300 s → 2小时前.
			if (itercalSecond <= 3600)// 一小时内
			{
				defineTime = "1小时内";
			} else if (itercalSecond > 3600 && itercalSecond <= 24 * 60 * 60)// 一小时后到24小时
			{
				defineTime = (int) Math.floor(itercalSecond / 3600) + "小时前";
			} 
		} else if (days >= 1 && days <= 7)// 一天后到一周
		{
			// Days 1–7 give N天前 and more than 7 gives 1周前; a target on a later day than now
			// matches no branch, so null is returned.
			defineTime = (int) (days) + "天前";
		} else if (days > 7)// 一个星期后
		{
			defineTime = "1周前";
		}
		return defineTime;
	}
	
	/**
	 * 返回群成员列表的最后登录时间显示
	 */
	public static String getDefineTimeGroupMemberSort(long Returnmillis)
	{
		String s;
		// Zero stands for no recorded time and is shown like any time 30 or more days old.
		if (Returnmillis == 0){
			s = "30天前";
		}else{
			Calendar cNow = Calendar.getInstance();
			Calendar cReturnDate = Calendar.getInstance();
			long nowMs = SysInfo.getCurrentTime()*1000;
			cNow.setTime(new Date(nowMs));//当前时间
			cReturnDate.setTime(new Date(Returnmillis*1000));
			// 重置日期的时分秒
			setTimeToMidnight(cNow);
			setTimeToMidnight(cReturnDate);

			// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
			long todayMs = cNow.getTimeInMillis();
			long returnMs = cReturnDate.getTimeInMillis();
			long days = millisecondsToDays(todayMs - returnMs);
			// On the same day, seconds choose 刚刚 below 60, whole minutes below 3600 and whole
			// hours otherwise, e.g. 4000 s → 1小时前.
			if ( days >=0 && days < 1){
				long itercalSecond = SysInfo.getCurrentTime() - Returnmillis;
				if (itercalSecond < 60){
					//小于1分钟
					s = "刚刚";
				}else if(itercalSecond < 3600){
					//大于等于1分钟,小于1个小时
					int n = (int)Math.floor(itercalSecond / 60);
					String s1 = String.valueOf(n);
					s = new StringBuilder(s1).append("分钟前").toString();
				}else{
					//大于等于1个小时
					int n = (int)Math.floor(itercalSecond / 3600);
					String s1 = String.valueOf(n);
					s = new StringBuilder(s1).append("小时前").toString();
				}
			}else{
				// Days 1–29 show N天前, and 30 or more collapse to 30天前.
				if ( days < 30 ) {
					//小于30天
					int n = (int)days;
					String s1 = String.valueOf(n);
					s = new StringBuilder(s1).append("天前").toString();
				}else{
					//大于等于30天
					s = "30天前";
				}
			}
		}
		return s;
	}
	
	
	/**
	 * 
	 * 刷新列表的时间显示:
	 * 1分钟内显示1分钟前；
	 * 大于1分钟小于1小时显示X分钟前；
	 * 大于1小时小于24小时显示今天HH:MM；
	 * 昨天显示昨天 HH:MM；
	 * 2到7天显示具体周  HH:MM；
	 * 大于7天小于365天显示X天前；
	 * 365天以上显示X年前。
	 * @param ReturnSeconds
	 *            传入日期
	 * @return 定义的日期类型
	 */
	public static String getDefineTimeInRefresh(long ReturnSeconds)
	{
		// Starts empty, so a same-day time in the future (negative elapsed seconds) falls through
		// every branch and returns an empty string.
		String defineTime = "";
		Calendar cNow = Calendar.getInstance();
		Calendar cReturnDate = Calendar.getInstance();
		cNow.setTime(new Date(SysInfo.getCurrentTime()*1000));//当前时间
		cReturnDate.setTime(new Date(ReturnSeconds*1000));
		// 重置日期的时分秒
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		// 获取日期的毫秒值(GMT时间1970年1月1日后经过的毫秒数)
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long days = millisecondsToDays(todayMs - returnMs);
		if (days == 0)// 当天
		{
			long itercalSecond = SysInfo.getCurrentTime() - ReturnSeconds;
			if (itercalSecond>=0 && itercalSecond <= 60)// 1分钟内
			{
				defineTime = "1分钟前" ;
			}else if(itercalSecond > 60 && itercalSecond < 60*60)// 大于1分钟小于60分钟
			{
				// The integer division runs before ceil, so minutes are truncated: 119 s → 1分钟前,
				// 150 s → 2分钟前.
				defineTime = (int) Math.ceil(itercalSecond / 60) + "分钟前" ;
			} else if (itercalSecond >= 60*60 && itercalSecond < 24 * 60 * 60)// 大于1小时小于24小时
			{
				defineTime ="今天" + format(new Date(ReturnSeconds*1000), "HH:mm");
			}
		} else if (days >= 1 && days < 2)// 昨天
		{
			defineTime = "昨天" +" "+ format(new Date(ReturnSeconds*1000), "HH:mm");
		} else if (days >= 2 && days <=7)// 昨天后到一周
		{
			defineTime = format(new Date(ReturnSeconds*1000), "EEE HH:mm");
		} else if(days > 7 && days < 365){
			// Eight to 364 days back shows the raw day count, e.g. 30天前.
			defineTime = days + "天前" ;
		}else{
			// Whole years by integer division, e.g. 800 days → 2年前.
			defineTime = (int)Math.floor(days) / 365 + "年前" ;
		}
		return defineTime;
	}
	
	
	/**
	 * 计算距结束时间剩余的秒数
	 * @param longEndTime 结束时间（秒）
	 */
	public static long getEndTimeInRaiseFund(Long longEndTime){
		// Uses the device clock, not SysInfo.getCurrentTime(), in seconds: an end 1000 s ahead
		// returns 1000, a past end returns 0. longEndTime is unboxed here, so it must not be null.
		long currentTime = System.currentTimeMillis() / 1000;
		long time = longEndTime - currentTime;
		
		if(time <= 0){//若当前时间已经超过结束时间则统一为0
			time = 0;
		}
		
		return time;
	}
	
	private static int millisecondsToDays(long intervalMs)
	{
		// Truncates toward zero to whole days at 86,400,000 ms each, e.g. 172800000 → 2; that
		// product fits in an int.
		return (int) (intervalMs / (1000 * 86400));
	}
	/**
	 * Changes the given calendar in place; each caller truncates both calendars before reading
	 * getTimeInMillis.
	 */
	private static void setTimeToMidnight(Calendar calendar)
	{
		// Clears hour, minute, second and millisecond so that instants on the same calendar day
		// map to the same midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

}
