/*
 * Builds the list of weeks in a year as start and end month/day pairs, using one
 * java.util.Calendar from the default locale and time zone. The week count comes from the
 * WEEK_OF_YEAR of December 31. The loop then steps through week numbers, setting WEEK_OF_YEAR and
 * DAY_OF_WEEK to find each week's first and last day. The first range starts on January 1, and the
 * last range usually ends on December 31. The same calendar is reused throughout, so each set call
 * is resolved against the fields left by earlier steps.
 */
package com.arcsoft.photoshow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeekItem {
	/**
	 * Months are 1-based because they are Calendar.MONTH plus one; days are days of the month.
	 */
	public static class WeekRange {
		public int miStartMonth;
		public int miStartDay;
		public int miEndMonth;
		public int miEndDay;
	};
	
	/**
	 * Serves two purposes: it turns the 0-based Calendar month into a 1-based month, and it turns
	 * the 0-based loop index into a 1-based week number.
	 */
	private final static int WEEK_INCREMENT_FOR_MONTH = 1;
	private final static String WEEK_FIRSTMONTH_FIRSTDAY = "0101";
	private final static String WEEK_FORMAT_DATE = "yyyyMMdd";
	private final static String TAG = "GetWeekRangeFromYear"; 
	
	private final static int WEEK_LAST_DAY_DECEMBER =31;
	private final static int WEEK_LAST_WEEK_DAY_DECEMBER = 24;
	private final static int WEEK_LAST_WEEK_IN_YEAR =1;
	private final static int WEEK_FIRST_DAY_IN_MONTH = 1;

	// Splits the given year into week ranges (start/end month and day of each week).
    public static WeekRange[] GetWeekRangeFromYear(int nYear) {

		// Zero-pads the year and appends month and day, so 2011 becomes "20110101", which the
		// yyyyMMdd pattern then parses.
		String strDate = String.format("%04d",nYear);
		strDate += WEEK_FIRSTMONTH_FIRSTDAY;
		SimpleDateFormat  sdf = new SimpleDateFormat(WEEK_FORMAT_DATE);
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		ArcLog.i(TAG, "strDate = " + strDate);
		
		// The default locale sets getFirstDayOfWeek and the week-numbering rules, so the same year
		// can give different ranges on different devices.
		java.util.Calendar mcalendar = Calendar.getInstance();
		mcalendar.setTime(date);
		mcalendar.get(Calendar.MILLISECOND);
		mcalendar.set(Calendar.MILLISECOND,0);
		mcalendar.get(Calendar.MILLISECOND);
		
		mcalendar.set(Calendar.MONTH,Calendar.DECEMBER);
		mcalendar.get(Calendar.MONTH);
		mcalendar.set(Calendar.DAY_OF_MONTH,WEEK_LAST_DAY_DECEMBER);
		// With Sunday-first weeks and first-week rules where January 1 is always in week 1,
		// December 31 2011 (a Saturday) falls in week 53, so nWeekCount is 53.
		int nWeekCount = mcalendar.get(Calendar.WEEK_OF_YEAR);
		// Read here, before December 24 replaces the date, so that the check below still sees
		// December 31's weekday.
		int nDayWeek = mcalendar.get(Calendar.DAY_OF_WEEK);
		// If December 31 already counts as week 1 of the next year, the week of December 24 is
		// used instead. One is added unless December 31 is a Sunday that ends a week, so week 51
		// becomes 52.
		if ( WEEK_LAST_WEEK_IN_YEAR == nWeekCount )
		{
			mcalendar.set(Calendar.MONTH,Calendar.DECEMBER);
			mcalendar.get(Calendar.MONTH);
			mcalendar.set(Calendar.DAY_OF_MONTH,WEEK_LAST_WEEK_DAY_DECEMBER);
			nWeekCount = mcalendar.get(Calendar.WEEK_OF_YEAR);
			
			if ( Calendar.SUNDAY != nDayWeek || Calendar.SUNDAY == mcalendar.getFirstDayOfWeek())
			{
				nWeekCount++;
			} 
		}
		
		// Sunday-first weeks end on Saturday; any other start day is treated as a week that ends
		// on Sunday.
		boolean mbSunday = false;
		if(Calendar.SUNDAY == mcalendar.getFirstDayOfWeek())
		  {
			mbSunday = true;
		  }
		
		int i;
		ArrayList<WeekRange> ListWeek = new ArrayList<WeekRange>();
		// Index i stands for week i+1. Week 1 and the last week have their own branches because
		// they are cut at the year's edges.
		for (i = 0; i < nWeekCount; i++) {
			
			
			mcalendar.get(Calendar.YEAR);
			WeekRange stWeekRange = new WeekRange();
			if( 0 == i )
			{
				mcalendar.set(Calendar.MONTH,Calendar.JANUARY);
				mcalendar.get(Calendar.MONTH);
				mcalendar.set(Calendar.DAY_OF_MONTH,WEEK_FIRST_DAY_IN_MONTH);
				int nDayofWeek = mcalendar.get(Calendar.DAY_OF_WEEK);
				// When January 1 is a Sunday that ends a week, this branch adds two entries: 1/1
				// to 1/1, then 1/2 to 1/8. The array then holds nWeekCount + 1 ranges.
				if( Calendar.SUNDAY == nDayofWeek && !mbSunday)
				{
					stWeekRange.miStartMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
					stWeekRange.miStartDay = WEEK_FIRST_DAY_IN_MONTH;
					stWeekRange.miEndMonth = stWeekRange.miStartMonth;
					stWeekRange.miEndDay = stWeekRange.miStartDay;
					ListWeek.add(stWeekRange);
					stWeekRange = new WeekRange();
					stWeekRange.miStartMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
					stWeekRange.miStartDay = 2;
					stWeekRange.miEndMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
					stWeekRange.miEndDay = 8;
				}
				else
				{
					// For 2011 with Sunday-first weeks, week 1 resolves to Saturday January 1, so
					// the first range is 1/1 to 1/1. The next week (i=1) gives Sunday 1/2 to
					// Saturday 1/8.
					mcalendar.set(Calendar.WEEK_OF_YEAR,i+WEEK_INCREMENT_FOR_MONTH);
					stWeekRange.miStartMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
					stWeekRange.miStartDay = WEEK_FIRST_DAY_IN_MONTH;
					if ( mbSunday )
						mcalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
					else
						mcalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					stWeekRange.miEndMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
					stWeekRange.miEndDay = mcalendar.get(Calendar.DATE);
				}
			}
			else if( i == (nWeekCount - 1 ))
			{
				mcalendar.set(Calendar.MONTH,Calendar.DECEMBER);
				mcalendar.get(Calendar.MONTH);
				mcalendar.set(Calendar.DAY_OF_MONTH,WEEK_LAST_DAY_DECEMBER);
				int nDayofWeek = mcalendar.get(Calendar.DAY_OF_WEEK);
				// WEEK_OF_YEAR is set after the day of month, and DAY_OF_WEEK is set next.
				// Calendar resolves the date from these two most recent fields rather than from
				// December 31.
				mcalendar.set(Calendar.WEEK_OF_YEAR,i+WEEK_INCREMENT_FOR_MONTH);
				mcalendar.get(Calendar.WEEK_OF_YEAR);
				mcalendar.set(Calendar.DAY_OF_WEEK, mcalendar.getFirstDayOfWeek());
				// In the 2011 example, week 53 starts on Sunday December 25, so the last range is
				// 12/25 to 12/31.
				int nday = mcalendar.get(Calendar.DAY_OF_MONTH);
				// If December 31 is a Monday that starts a week, the last range is a single day,
				// starting and ending at the day found for this week.
				if( Calendar.MONDAY == nDayofWeek && !mbSunday)
				{
					stWeekRange.miStartMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
					stWeekRange.miStartDay = nday;
					stWeekRange.miEndMonth = stWeekRange.miStartMonth;
					stWeekRange.miEndDay = stWeekRange.miStartDay;
				}
				else
				{
					stWeekRange.miStartMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
					stWeekRange.miStartDay = nday;
					stWeekRange.miEndMonth =  mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
					stWeekRange.miEndDay = WEEK_LAST_DAY_DECEMBER;
				}
			}
			else
			{
				// The get call after each set forces the fields to be recomputed before
				// DAY_OF_WEEK moves the date within that week.
				mcalendar.set(Calendar.WEEK_OF_YEAR,i+WEEK_INCREMENT_FOR_MONTH);
				mcalendar.get(Calendar.WEEK_OF_YEAR);
				mcalendar.set(Calendar.DAY_OF_WEEK, mcalendar.getFirstDayOfWeek());
				stWeekRange.miStartMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
				stWeekRange.miStartDay = mcalendar.get(Calendar.DATE);
				if ( mbSunday )
			      mcalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				else
				  mcalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				
				stWeekRange.miEndMonth = mcalendar.get(Calendar.MONTH) + WEEK_INCREMENT_FOR_MONTH;
				stWeekRange.miEndDay = mcalendar.get(Calendar.DATE);
			}

			ListWeek.add(stWeekRange);
		}

		int nWeekSize = ListWeek.size();
		WeekRange[] arrWeek = new WeekRange[nWeekSize];
		for(i=0; i< nWeekSize; i++) {
			arrWeek[i] = ListWeek.get(i);
		}
		
		return arrWeek;

	}
}
