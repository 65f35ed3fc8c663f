package com.ixleria.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class for representing all time based <code>utils</code>
 *
 */
public abstract class TimeUtils {
	
	private static Log log = LogFactory.getLog(TimeUtils.class);

	// CONSTANTS
	public final static String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
	/**
	 * This gives an unpadded 1-12 hour with AM/PM, as in "7:05 PM".
	 */
	public static final String DEFAULT_TIME_FORMAT = "h:mm a";
	
	/**
	 * Index 0 is empty so the Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 index the array
	 * directly. Loops over it start at 1, so "" never counts as a day name.
	 */
	public static final String[] DAYS = new String[] {"", 
		"Sunday",
		"Monday",
		"Tuesday",
		"Wednesday",
		"Thursday",
		"Friday",
		"Saturday"
	};
	
	/**
	 * Indexed by the zero-based Calendar.MONTH.
	 */
	public static String[] MONTHES = new String[] {"January", "February", "March", "April", "May", "June",
												"July", "August", "September", "October", "November", "December"};
												
	private static Hashtable months = null;
	private static Hashtable daysOfWeek = null;       
       
	private static String hourKey = "hour";
    private static String minuteKey = "minute";
    private static String ampmKey = "ampm";

	/**
	 * Returns a <code>Date</code> on with a specified number of years, months and days added or subtracted from the default <code>Date</code>.  
	 * Negative numbers may be supplied to subtract time from the <code>Date</code>.
	 * @param _date the current <code>Date</code>
	 * @param _years The number of years to add to the passed in date.
	 * @param _months The number of months to add to the passed in date
	 * @param _days The number of days to add to the passed in date
	 * @return A new <code>Date</code> with the additional specified time added.
	 */
	public static Date addToDate(Date _date, int _years, int _months, int _days) {

		// Calendar.add clamps the day of month, and years, months and days are added in that
		// order. Jan 30 plus one month and one day gives Feb 28, then Mar 1, in a common year.
		// Adding the day first would end on Feb 28. Feb 29 plus one year gives Feb 28.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(_date);

		calendar.add(Calendar.YEAR, _years);
		calendar.add(Calendar.MONTH, _months);
		calendar.add(Calendar.DAY_OF_MONTH, _days);

		return calendar.getTime();
	}

	/**
	 * Subtracts a specified amount of time from a passed in <code>Time</code>.  Note that the <i>_seconds</i> or any other arguments may be supplied
	 * negative numbers.  This is used to add/subtract time from the supplied <code>Time</code>.
	 * @param _date The base <code>Time</code> which has <i>_time</i> added or subtracted from it.
	 * @param _hours The number of hours as an int which will be added or subtracted from <i>_date</i>
	 * @param _minutes The number of minutes as an int which will be added or subtracted from <i>_date</i>
	 * @param _seconds  The number of seconds as an int which will be added or subtracted from <i>_date</i>
	 * @return A new <code>Time</code> with the specified time added.
	 */
	public static Date addToTime(Date _date, int _hours, int _minutes, int _seconds) {

		// Overflow carries into the date: 23:30 plus one hour is 00:30 of the next day.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(_date);

		calendar.add(Calendar.HOUR, _hours);
		calendar.add(Calendar.MINUTE, _minutes);
		calendar.add(Calendar.SECOND, _seconds);

		return calendar.getTime();
	}
	
	/**
	 * Returns a <code>java.sql.Date</code> on with a specified number of years, months and days added or subtracted from the default <code>java.sql.Date</code>.  
	 * Negative numbers may be supplied to subtract time from the <code>Date</code>.
	 * @param _date the current <code>java.sql.Date</code>
	 * @param _years The number of years to add to the passed in date.
	 * @param _months The number of months to add to the passed in date
	 * @param _days The number of days to add to the passed in date
	 * @return A new <code>java.sql.Date</code> with the specified time added.
	 */
	public static java.sql.Date addToSQLDate(java.sql.Date _date, int _years, int _months, int _days){
		return toSQLDate(addToDate(_date, _years, _months, _days));
	} 
	
	public static List getAllDatesBetween(Date _startDate, Date _endDate) {

		ArrayList list = new ArrayList();

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(_startDate);

		GregorianCalendar end = new GregorianCalendar();
		end.setTime(_endDate);

		// The start is always included. Each later entry keeps the start's time of day. The loop
		// stops at the first entry not before _endDate, which can fall up to a day past it when
		// the end's time of day is earlier. If _startDate is not before _endDate, the list holds
		// only the start.
		list.add(cal.getTime());

		while (cal.before(end)) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			list.add(cal.getTime());
		}

		return list;
	}

	/**
	 * Uses the past in <code>Date</code> and gets the date before the passed in <i>_dayofWeek</i>.  A <code>RuntimeException</code> is thrown
	 * if the passed in <i>_dayOfWeek</i> is not one of the days of the week.
	 * @param _date The <code>Date</code>to use when getting the previous date.
	 * @param _dayOfWeek The day of week to get the previous date.
	 * @return The previous date before the passed in <code>date</code> where the day of week of the new previous date is the same as the passed in <i>_dayOfWeek</i>)
	 */
	public static Date getDateBefore(Date _date, String _dayOfWeek) {

		// This counts forward from _dayOfWeek to the date's own weekday, so subtracting the count
		// lands on the latest such weekday on or before _date. From a Wednesday with "Monday" the
		// count is 2. The same weekday gives 0 and returns the same instant. An invalid name
		// throws RuntimeException.
		int numberOfDays = numberOfDaysBefore(_dayOfWeek, getDayOfWeek(_date));

		return addToDate(_date, 0, 0, -numberOfDays);
	}

	/**
	 * Returns the number of days between the two dates starting from and including <b>_dayFrom</b> and starting from <b>_dayTo (excluding _dayTo</b>.
	 * @param _dayFrom: This will be included in the count
	 * @param _dayTo: This will NOT be included in the count
	 * @return
	 */
	public static int numberOfDaysAfter(String _dayFrom, String _dayTo) {

		// The arguments are swapped, so this counts from _dayTo forward to _dayFrom. Monday then
		// Wednesday gives 5.
		return numberOfDaysBefore(_dayTo, _dayFrom);
	}

	/**
	 * Returns the number of days between the passed in <i>_dayFrom</i> argument and the passed in <i>_dayTo</i>.  <b>Note: </b> if <i>_dayFrom</i> and
	 * <i>_dayTo</i> of the args are equal then a <CODE>0</CODE> is returned.  If either of these args are invalid
	 * then a <code>RuntimeException</code> is thrown.
	 * @param _dayFrom The day of the first day of the week.
	 * @param _dayTo The day of the second day of the week.
	 * @return The number of days <b>until</b> the day of the week  is reached.  This assume that the first day has not yet occured.
	 * @exception RuntimeException Thrown if either of the passed in String args are invalid.
	 */
	public static int numberOfDaysBefore(String _dayFrom, String _dayTo) {

		// isDayNameValid rejects null, so a null name also ends in the exception below.
		if (isDayNameValid(_dayFrom) && isDayNameValid(_dayTo)) {
			int counter = 0;
			boolean startCounting = false;
			boolean dayToFound = false;

			// Counting starts at _dayFrom and stops at _dayTo. Friday to Monday counts Friday and
			// Saturday here, then the wrap loop counts Sunday, giving 3.
			for (int i = 1; i < DAYS.length; i++) {
				String currentDay = DAYS[i];
				if (currentDay.equals(_dayFrom)) {
					startCounting = true;
				}

				if (startCounting) {

					// Break out of the loop if the _dayTo is found.
					if (currentDay.equals(_dayTo)) {
						dayToFound = true;
						break;
					}
					counter++;
				}
			}

			// _dayTo lies earlier in the week than _dayFrom, so counting continues from Sunday to
			// wrap around.
			if (!dayToFound) {
				for (int j = 1; j < DAYS.length; j++) {
					if (DAYS[j].equals(_dayTo)) {
						break;
					}
					counter++;
				}
			}

			return counter;
		} else {

			StringBuffer buf = new StringBuffer();
			buf.append("The passed in String '").append(_dayFrom).append("' or '");
			buf.append(_dayTo).append("' is an invalid day String.");
			log.error(buf.toString());
			throw new RuntimeException(buf.toString());
		}
	}

	/**
	 * Returns a boolean which is <code>true</code> if <i>_dayName</i> is one of the days in the week otherwise a <code>false</code> is returned.
	 * @param _dayName
	 * @return <code>true</code> if _dayName is one of the days in the week otherwise it returns a <code>false</code>
	 */
	public static boolean isDayNameValid(String _dayName) {

		boolean isValid = false;

		if (_dayName != null) {
			for (int i = 1; i < DAYS.length; i++) {
				if (DAYS[i].equals(_dayName)) {
					return true;
				}
			}
		}

		return isValid;
	}

	/**
	 * Returns a <code>java.sql.Date</code> based on the passed in <i>date</i>.
	 * @param _date
	 * @return java.sql.Date
	 */
	public static java.sql.Date toSQLDate(Date _date) {
		java.sql.Date sqlDate = new java.sql.Date(_date.getTime());
		return sqlDate;
	}

	/**
	 * Returns a <code>java.sql.Time</code> based on the passed in <i>date</i>.
	 * @param _date
	 * @return A <code>java.sql.Time</code>
	 */
	public static Time toSQLTime(Date _date) {
		Time sqlTime = new Time(_date.getTime());
		return sqlTime;
	}

	/**
	 * Returns a <code>java.sql.Date</code> created from the current date,
	 * @return The current date in the <code>java.sql.Date</code> format.
	 */
	public static java.sql.Date getCurrentSQLDate() {
		return (toSQLDate(new Date()));
	}

	/**
	 * Returns a <code>java.sql.Time</code> based on the current date returned from <code>java.util.Date</code>
	 * @return The current Time in the <code>java.sql.Time</code> format.
	 */
	public static Time getCurrentTime() {
		return new Time((new Date()).getTime());
	}

	/**
	 * Returns a <code>Timestamp</code> based on the current date returned from <code>java.util.Date</code>
	 * @return The current Time as a <code>java.sql.Timestamp</code> object.
	 */
	public static Timestamp getCurrentTimeStamp() {
		return new Timestamp((new Date()).getTime());
	}

	/**
	 * Returns a <code>String</code> which contains all the months in calendar format.  Each month is
	 * surrounded with <OPTION> .. </OPTION> html tags.
	 *
	 * @param _currentMonth - the month to be selected
	 * @return  Returns a <code>String</code> with every month in an <OPTION>..</OPTION> html value.
	 */
	public static String getCalendarMonthsDropDown(String _currentMonth) {
        // initialize the months
		initializeMonths();
		String monthSelected 	= "";
		String _monthKey 		= "";
		
		if ((_currentMonth != null) && !_currentMonth.equals("")) {
			// _currentMonth is one-based ("1" to "12") and becomes the zero-based table key, so
			// "1" looks up "00", January. A non-numeric value throws NumberFormatException. A
			// number outside 1-12 finds no key, and nothing is selected.
			Integer integer = new Integer(_currentMonth);
		    int monthKeyInt = integer.intValue() -1;
			String key;
			
			if(monthKeyInt < 10) {
			    key = "0" + new Integer(monthKeyInt).toString();
			}
			else {
			    key = new Integer(monthKeyInt).toString();	
			}
			Object selectedMonth = months.get(key);
			if (selectedMonth == null) {
				monthSelected = "";
			}
			else {
				monthSelected = months.get(key).toString();
			}
			
		}
		else {
	        // With no month given, the current month is preselected.
	        monthSelected   = getMonthName(new Date());
		}

	    String month  = "";
		String monthNumber = "";
	    StringBuffer buffer = new StringBuffer();
		// Build the schedule displays
		for (int i = 0; i < 12; i++) {
            
			if(i < 10) {
				_monthKey       = "0" + i;
			 }
			 else {
				_monthKey       =  new Integer(i).toString();
			 }
			month       = months.get(_monthKey).toString();
			monthNumber = new Integer (i+1).toString();
			
			if (monthNumber.length() != 2) {
				monthNumber =  "0" + monthNumber;
			}

            buffer.append("<OPTION value=\"").append(monthNumber).append("\"");

			// Selection matches by month name, while the option values are the one-based two-digit
			// numbers "01" to "12".
			if(month.equalsIgnoreCase(monthSelected)) {
					buffer.append(" SELECTED");
			}
			buffer.append(">");
			buffer.append(month).append("</OPTION>");
		}
		return buffer.toString();
				    
	}

	/**
	 * Gets the days 1 thru 31 in html form
	 * @param _day
	 * @return String - HTML list of the days
	 */

	public static String getCalendarDaysDropDown(String _day) {
        StringBuffer buffer = new StringBuffer(100);
        String daysHTML = "";
	    String day      = "";
		if ((_day != null) && (_day.length() > 0)) {
		    day  = _day;
        } 
		if(day.equals("")) { 
			day = getCurrentDay();
		}
		
		for (int i = 1; i < 32; i++) {
			
			if(i < 10) {
				daysHTML = "0" + new Integer(i).toString();
			 }
			 else {
				daysHTML = new Integer(i).toString();
			 }

            buffer.append("<OPTION value=\"").append(daysHTML).append("\"");

			// This is matched as text, so _day must have two digits: "05" selects the fifth, "5"
			// selects nothing. A null or empty _day selects today.
			if(daysHTML.equalsIgnoreCase(day)) {					
			    buffer.append(" SELECTED");
			}

			buffer.append(">").append(daysHTML);
			buffer.append("</OPTION>");
		}

		return   buffer.toString();

	}

	/**
	 * Gets the year starting from the current year - 1 to the current year + 1.
	 * @param _currentYear
	 * @return String the drop down int HTML
	 */

	public static String getCalendarYearsDropDown(String _currentYear) {
        StringBuffer buffer = new StringBuffer(100);
		// Offsets -1, 0 and 1 give three options around the current year. A null or blank
		// _currentYear selects the current year.
		for (int i = -1;  i < 2; i++) {

		    if ((_currentYear == null) || (_currentYear.trim().equals(""))) {
		       _currentYear = getCurrentYear();
		     }

            buffer.append("<OPTION value=\"").append(getCurrentYear(i)).append("\"");

			if((_currentYear != null) && (_currentYear.equalsIgnoreCase(getCurrentYear(i)))) {
					buffer.append(" SELECTED");
			}
			buffer.append(">");
			buffer.append(getCurrentYear(i));
			buffer.append("</OPTION>");
		}
   
		 return buffer.toString();

	}
	
	/**
	 * Returns the current day in the format "DD"
	 *
	 * @return The current day 01-31
	 */

	public static String getCurrentDay() {
		GregorianCalendar cal = new GregorianCalendar();
		String day = new Integer(cal.get(Calendar.DAY_OF_MONTH)).toString();
		// The two-digit form matches the "01"-"31" option values of getCalendarDaysDropDown.
		if(day.length()!=2){
			day =  "0" + day;
		}
 
		return day;
 
	}

	/**
	 * Returns the current month in the format "MM"
	 *
	 * @return The current month 01-12
	 */

	public static String getCurrentMonth() {
		GregorianCalendar cal = new GregorianCalendar();
		String month = new Integer(cal.get(Calendar.MONTH) + 1).toString();
		if(month.length()!=2){
			month =  "0" + month;
		}
 
		return month;
 
	}

	/**
	 * Returns the current year in format "YYYY"
	 *
	 * @return The current year in format YYYY
	 */

	public static String getCurrentYear() {
		GregorianCalendar cal = new GregorianCalendar();
		return new Integer(cal.get(Calendar.YEAR)).toString();
	}

	/**
	 * Returns the current year minus(-) or plus (+) _yearOffSet
	 *
	 * @param _yearOffset  For current year minus 1 pass in -1
	 * 					   For current year plus 1 pass in 1
	 * @return The current year plus or minus the _yearOffSet
	 */

	public static String getCurrentYear(int _yearOffset){
		GregorianCalendar cal = new GregorianCalendar();
		return  (new Integer(cal.get(Calendar.YEAR) + _yearOffset)).toString();

	}

	/**
	 * The <code>initializeDaysOfWeek()</code> method is used to initialize the days of the week
	 * within a hash table.
	 */

	public static void initializeDaysOfWeek(){

		// if the hashtable does not exist or it is empty
		// then initialize the hastable and store the
		// days in the hash table

		if((daysOfWeek == null) || (daysOfWeek.size() == 0)) {

			// Keys "1" to "7" are the Calendar.DAY_OF_WEEK values as strings.
			daysOfWeek  = new Hashtable();
			daysOfWeek.put((new Integer(1)).toString(), "Sunday");
			daysOfWeek.put((new Integer(2)).toString(), "Monday");
			daysOfWeek.put((new Integer(3)).toString(), "Tuesday");
			daysOfWeek.put((new Integer(4)).toString(), "Wednesday");
            daysOfWeek.put((new Integer(5)).toString(), "Thursday");
			daysOfWeek.put((new Integer(6)).toString(), "Friday");
			daysOfWeek.put((new Integer(7)).toString(), "Saturday");
		}
}

/**
	 * The <code>initializeMonths()</code> method is used to initialize the months
	 * within a hash table.
	 */

	public static synchronized void initializeMonths(){

		// if the hashtable does not exist or it is empty
		// then initialize the hastable and store the
		// months in the hash table

		if((months == null) || (months.size() == 0)) {

			months = new Hashtable();
			// Keys are the zero-based month number padded to two digits. Both loops in
			// getCalendarMonthsDropDown build keys the same way, so the formats must stay in step.
			months.put("00", "January");
			months.put("01", "February");
			months.put("02", "March");
			months.put("03", "April");
			months.put("04", "May");
			months.put("05", "June");
			months.put("06", "July");
			months.put("07", "August");
			months.put("08", "September");
            months.put("09", "October");
			months.put("10", "November");
			months.put("11", "December");

		}

}
	/**
	 * Returns the current time.  The passed in value is not used.
	 * @return  A <code>java.sql.Time</code> for the current date
	 */
	public static Time getTime(long _addTime){
		Date date = new Date(System.currentTimeMillis());
		return new Time(date.getTime());
	}

	/**
	 * Returns a <code>java.sql.Time</code> object based on the parameters passed in.
	 * @param _hour
	 * @param _minute
	 * @param _second
	 * @param _am
	 * @return <code>Time</code>
	 */
	public static final Time getTime(int _hour, int _minute, int _second, boolean _am) {
		// Only the hour, minute, second and AM/PM fields are set, so the date and the milliseconds
		// come from the current moment.
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR, _hour);
		cal.set(Calendar.MINUTE, _minute);
		cal.set(Calendar.SECOND, _second);
		// Calendar.HOUR holds 0-11, so a value of 12 spills into the other half of the day.
		// Flipping the flag offsets that: 12 with _am false gives noon, and 12 with _am true lands
		// on midnight.
		if (_hour == 12) {
			_am = !_am;
		}
		if(_am) {
			cal.set(Calendar.AM_PM, Calendar.AM);
		} else {
			cal.set(Calendar.AM_PM, Calendar.PM);
		}
		return new Time(cal.getTime().getTime());
	}

	/**
	 * Returns a <code>java.sql.Time</code> object based on the parameters passed in.
	 * The _second key is defaulted to zero
	 * @param _hour
	 * @param _minute
	 * @param _isAM boolean if not 'AM' then it is 'PM'
	 * @return <code>Time</code>
	 */
	public static final Time getTime(int _hour, int _minute, boolean _isAM) {
		return getTime(_hour, _minute, 0, _isAM);
	}

	/**
	 * Returns the value of the given <code>Calendar</code> field for the passed in <code>Date</code>.
	 * @param _date
	 * @param _calendarInt The <code>Calendar</code> field
	 * @return int The value of the field
	 */
	public static final int get(Date _date, int _calendarInt) {

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(_date);

		return cal.get(_calendarInt);
	}

	/**
	 * Returns a value between 1 and 12 which represents the hour of the passed
	 * in <code>Time</code>.
	 * @param _date
	 * @return int Hours as an int
	 */
	public static final int getHours(Date _date) {
		// Calendar.HOUR is 0-11, so midnight and noon both read 0 and are shown as 12. Use getAMPM
		// to tell them apart.
		int hour = get(_date, Calendar.HOUR);
		if (hour == 0) {
			hour = 12;
		}
		return hour;
	}

	public static final int getMinutes(Date _date) {
		return get(_date, Calendar.MINUTE);
	}

	/**
	 * Returns a value of AM or PM if the passed in date represents
	 * a date which occurs during that time frame.  If the value
	 * can not be determined <code>null</code> is returned.
	 * @param date
	 * @return A <code>String</code> denoting the AM or PM of the <code>Date</code>.
	 */
	public static final String getAMPM(Date _date) {
		String ampm = null;
		switch (get(_date, Calendar.AM_PM)) {

			case Calendar.AM :
				ampm = "AM";
				break;
			case Calendar.PM :
				ampm = "PM";
				break;
		}

		return ampm;
	}

	/**
	 * Calculate the number of hours worked when presented with a start Time and stop <code>Time</code>  Calculate the number of hours
	 * between a start and end date in a decimal format. For example, if 3:30 hours have elapsed, a decimal value of 3.5 is returned.
	 * @param _startTime The time the employee started to work
	 * @param _stopTime The time the employee stopped to work
	 * @return The number of hours worked.
	 */
	public static double calculateHoursBetween(Time _startTime, Time _stopTime) {

		// set the start time
		GregorianCalendar startCal = new GregorianCalendar();
		startCal.setTime(_startTime);
		// Only hour of day and minute are used, so seconds are ignored, and both times are read in
		// the default time zone. 9:45 to 11:15 gives 2 hours minus 30/60, which is 1.5. A stop
		// earlier in the day than the start gives a negative result.
		double startHour = new Integer(startCal.get(Calendar.HOUR_OF_DAY)).doubleValue();
		int fractionalStartHour = startCal.get(Calendar.MINUTE);

		// setup the stop time
		GregorianCalendar stopCal = new GregorianCalendar();
		stopCal.setTime(_stopTime);

		double stopHour = new Integer(stopCal.get(Calendar.HOUR_OF_DAY)).doubleValue();
		int fractionalEndHour = stopCal.get(Calendar.MINUTE);

		double timeWorked = (stopHour - startHour) + convertMinuteToHours(fractionalEndHour - fractionalStartHour);
		 
		return timeWorked;
	}
		
	/**
	 * Convert from a amount of time in minutes to hours.
	 * For example 2 would be converted 0.03333
	 * @param _minutes The number of minutes.
	 * @return The equvalent number of hours. (min/60)
	 */
	public static double convertMinuteToHours(int _minutes){
      return new Integer(_minutes).doubleValue() / 60;
	}

	/**
	 * Convert from the decimal format to hours
	 * This assumes the minutes is less than 60
	 * @param _hours
	 * @return int
	 */
	public static int convertDecimalHourToHour(double _hours){
      // This floors, so 2.75 gives 2.
      return (new Double(Math.floor(_hours))).intValue();
	}

	/**
	 * Convert from the decimal format to minutes.
	 * 
	 * @param _hours
	 * @return int
	 */
	public static int convertDecimalHourToMinute(double _hours){         
		               
		// Get the whole number.
		int number = (new Double(Math.floor(_hours))).intValue();
		// The remainder is the minute.
		long minute = (Math.round((_hours - number) * 60)); 
		
		// The minutes are rounded: 2.5 gives floor 2 and 0.5 * 60 = 30.
		return (new Long(minute)).intValue();
		
		              
	}
	
	
	/**
	 * Converts the decimal format for the passed in double.  A negative value is prefixed with "-".
	 * 
	 * Returns a String value of the double.  The parameter represents an amount of
	 * time during a workday.  This format will be returned <b>H</b>h:<b>m</b>m where H and m are 
	 * integers.
	 * @param _hoursAmount
	 * @return A String representing <b>H</b>h:<b>m</b>m - H = Hours - m = Minutes
	 */
	public static String convertDecimalHourToHourMinute(double _hoursAmount){
		StringBuffer buffer = new StringBuffer();

		boolean negative = false;
		if (_hoursAmount < 0) {
			// The absolute value is taken first because floor on a negative number rounds away
			// from zero. -1.5 would otherwise give hour -2 and minute 30.
			_hoursAmount = Math.abs(_hoursAmount);
			negative = true;
		}

		if (negative) {
			buffer.append("-");
		}

		// Rounded to whole minutes first, so 1.9999 carries into the hour as 2:00.
		_hoursAmount = Math.round(_hoursAmount * 60) / 60.0;
		buffer.append(convertDecimalHourToHour(_hoursAmount));// note if the time is 2.5 hours then the hour is 2
		buffer.append(":");
		buffer.append(StringUtils.padAlpha(String.valueOf(convertDecimalHourToMinute(_hoursAmount)), -2, '0'));

		return buffer.toString();
	}

	/**
	 * Converts numeric hour and numeric minutes to double format.
	 * @param hour
	 * @param minute
	 * @return a decimal value representing the <b>H</b>h:<b>m</b>m -H = Hours - m = Minutes.
	 */
	public static double convertHourMinuteToDecimalHour(int hour, int minute) {
		double decimalMinute = new Integer(minute).doubleValue() / 60;
		return hour + decimalMinute;
	}
	
	/**
		 * Converts a string from <b>H</b>h:<b>m</b>m format to the double format.
		 * @param _timeArg A time in the <b>H</b>h:<b>m</b>m format - H = Hours - m = Minutes
		 * @return A double representing the passed in <i>_timeArg</i>
		 */
		public static double convertHourMinuteStringToDecimalHour(String _timeArg){
			// _timeArg must contain a colon; without one, substring throws
			// StringIndexOutOfBoundsException. "7:30" gives 7.5.
			int colonIndex = _timeArg.indexOf(':');
			String hour = _timeArg.substring(0,colonIndex);
			String minute = _timeArg.substring(colonIndex+1,_timeArg.length());
			 
			int hourInt = Integer.parseInt(hour);
			int minuteInt = Integer.parseInt(minute);

			return convertHourMinuteToDecimalHour(hourInt, minuteInt);
		}

	/** 
		 * Converts the calendar date to the yyyyMMdd format.
		 * For example, December 2, 2009 would be converted to 20091202
		 *  
		 * @param _gregorianDate
		 * @return String YYYYMMDD
		 */
		public static String getCYMDDate(GregorianCalendar _gregorianDate)
		{
			StringBuffer sb = new StringBuffer();
		
			int  year = _gregorianDate.get(Calendar.YEAR);
			int  month = _gregorianDate.get(Calendar.MONTH) + 1;
			int  day = _gregorianDate.get(Calendar.DATE);
			
		    sb.append(year);
		    
		    if( month < 10 )
		    {
		    	sb.append(0).append(month);		
		    }else{
		    	sb.append(month);
		    }
		    
		    if( day < 10 )
		    {
		    	sb.append(0).append(day);		
		    }else{
		    	sb.append(day);
		    }
		    
		    return sb.toString();
		}

	/**
	 * Uses the passed in <code>Time</code> to create a formatted <code>String</code>.  The format is done
	 * based on the <i>pattern</i>.  If the <code>Time</code> is <code>null</code>
	 * then an empty <code>String</code> is returned.
	 * @param _time The <code>Time</code> to be formatted.
	 * @param _pattern  The pattern to be used.
	 * @return  A <code>String</code> representing the <code>Time</code> passed in.  The <code>String<code/>
	 * will have proper formatting for the time but will have a default base date.
	 */
	public static String getFormattedTime(Time _time, String _pattern) {
		if (_time == null) {
			return "";	
		}
		// A new SimpleDateFormat is built per call, since instances are not thread-safe and these
		// methods are static.
		SimpleDateFormat sdf = new SimpleDateFormat(_pattern);
	
		return sdf.format(_time);
	}
	
	/**
	 * This is used externally to format the <code>Time</code> using the <i>DEFAULT_TIME_FORMAT</i>
	 * pattern.  See the <code>getFormattedTime(Time _time, String _pattern</code> method for more documentation. 
	 * @param _time the TIme to be formatted
	 * @return A formatted <code>Time</code>.
	 */
	public static String getFormattedTime(Time _time){
		return getFormattedTime(_time, DEFAULT_TIME_FORMAT);
	}
	
	/**
	 * Uses the passed in <code>Date</code> to create a formatted <code>String</code>.  The format is done
	 * based on the <i>pattern</i>.  If the <code>Date</code> is <code>null</code>
	 * then an empty <code>String</code> is returned.
	 * @param _date The <code>Date</code> to be formatted.
	 * @param _pattern  The pattern to be used.
	 * @return  A <code>String</code> representing the Date passed in.
	 */
	public static String getFormattedDate(Date _date, String _pattern) {
		if (_date == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(_pattern);
	
		return sdf.format(_date);
	}
	
	public static String getFormattedDate(Date _date) {
		return getFormattedDate(_date, DEFAULT_DATE_FORMAT);
	}
	
	/**
	 * This returns a <code>Date</code> based on the passed in values.
	 * The values are separated with the "/".
	 * @param day The day for the month of the date.
	 * @param month The month of the date.  Starts a one (1) - Jan = 1.
	 * @param year
	 * @return A date based on the input arguments.
	 */
	public static java.util.Date getDate(String day, String month, String year) {
		StringBuffer buffer = null;
		String pattern = DEFAULT_DATE_FORMAT;
	
		// Create the date in the correct format.
		buffer = new StringBuffer(10);
		// This builds "month/day/year", so 1, 2, 2009 give "1/2/2009", which MM/dd/yyyy still
		// parses. Null is returned when it cannot be parsed.
		buffer.append(month);
		buffer.append("/");
		buffer.append(day);
		buffer.append("/");
		buffer.append(year);
		
		return  parseDate(buffer.toString(), pattern);
	}
	
	/**
	 * This returns a <code>Date</code> based on the passed in values.
	 * The values are separated with the "/".
	 * @param day The day for the month of the date.
	 * @param month The month of the date.  Starts a one (1) - Jan = 1.
	 * @param year
	 * @return A date based on the input arguments.
	 */
	public static Date getDate(int day, int month, int year) {
		return getDate(String.valueOf(day), String.valueOf(month), String.valueOf(year));
	}
	
	/**
	 * Uses the passed in <code>String</code> to create the <code>Date</code>.  The format is done
	 * based on the <i>pattern</i> and the format in the String.
	 * @param _date The <code>String</code> to be formatted into a <code>Date</code>.
	 * @param _pattern  The pattern to be used.
	 * @return  A <code>Date</code> representing the <code>String</code> passed in.  In the event that the passed in <code>String</code> 
	 * is not parsable then a <code>null</code> is returned.
	 */
	public static Date parseDate(String _date, String _pattern) {
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over: "13/01/2009"
		// with MM/dd/yyyy parses as January 1, 2010. Failures are logged and null is returned.
		SimpleDateFormat sdf = new SimpleDateFormat(_pattern);
		Date parsedDate = null;
		try{
			parsedDate = sdf.parse(_date);
		} catch (ParseException e) {
			log.error(new StringBuffer().append("ParseException - ")
					.append("Could not parse the date from the String: '")
					.append(_date).append("' - ")
					.append(e.getMessage()).toString(), e);
			
		}
		
		return parsedDate;
	}

	
	/**
	 * Uses the default date format with the passed in <code>String</code> to create the <code>Date</code>.
	 * @param _date The <code>String</code> to be formatted into a <code>Date</code>.
	 * @return  A <code>Date</code> representing the <code>String</code> passed in.
	 * 
	 * In the event that the passed in <code>String</code> is not parsable then a <code>null</code> is returned.
	 */
	public static Date parseDate(String _date) {
		return parseDate(_date, DEFAULT_DATE_FORMAT);
	}
		
	/**
	 * Uses the passed in <code>String</code> to create the <code>Time</code>.  The format is done
	 * based on the <i>pattern</i> and the format in the String.
	 * @param _date The <code>String</code> to be formatted into a <code>Time</code>.
	 * @param _pattern  The pattern to be used in the input <i>_date</i>.
	 * @return  A <code>Time</code> created from the <i>_date</i> passed in.
	 * 
	 * In the event that the passed in <code>String</code> is not parsable then a <code>null</code> is returned.
	 */
	public static Time parseTime(String _date, String _pattern) {
		Date parsedDate = parseDate(_date, _pattern);
		if (parsedDate == null) {
			return null;
		}
		return new Time(parsedDate.getTime());
	}
	
	/**
	 * Uses the default time format with the passed in <code>String</code> to create the <code>Time</code>.  A <code>null</code>
	 * is returned if the <i>_date</i> is not formatted correctly.
	 * @param _date The <code>String</code> to be formatted into a <code>Time</code>
	 * @return A <code>Time</code> created from the <i>_date</i> passed in.  If the input
	 * is invalid then a null <code>Time</code> is returned.
	 */
	public static Time parseTime(String _date) {
		// A pattern with only time fields parses onto January 1, 1970, in the default time zone.
		return parseTime(_date, DEFAULT_TIME_FORMAT);
	}
	
	/**
	 * Formats out the year from the <code>GregorianCalendar</code>
	 * @param _cal GregorianCalendar to be parsed
	 * @return The year in 4 digit format
	 */
	public static String getYear(GregorianCalendar _cal) {
		return (Integer.toString(_cal.get(Calendar.YEAR)));
	}
	
	/**
	 * Formats out the month portion of the <code>GregorianCalendar</code>
	 * @param _cal The <code>GregorianCalendar</code>object
	 * @return The month in 2 digit format
	 */
	public static String getMonth(GregorianCalendar _cal) {
		int       month  = _cal.get(Calendar.MONTH) +1; // zero based
		StringBuffer  buffer = new StringBuffer();
	 
		if (month < 10){
			buffer.append(0).append(month);
		 }
		 else {
			buffer.append(month);
		 }
		 return buffer.toString();
	}
	
	public static String getDay(GregorianCalendar _cal) {
		int         day    = _cal.get(Calendar.DAY_OF_MONTH);
		StringBuffer      buffer = new StringBuffer();

		if (day < 10){
			buffer.append(0).append(day);
		}
		else {
			buffer.append(day);
		}
   
		return buffer.toString();
	}
	
	/**
	 * Formats out the date in the form of <i>day</i>, <i>month</i> <i>year</i>.
	 * @param _calendarDate The <code>String</code> date to be formatted.
	 * @return The date in the format of day, month year Friday, January 12, 2007 
	 */
	public static String getTextDate(String _calendarDate){
		// _calendarDate must be yyyyMMdd with at least 8 characters. "20091202" gives "Wednesday,
		// December 2, 2009", with the day's leading zero dropped.
		String			yyyy   = _calendarDate.substring(0, 4);
		String			mm     = _calendarDate.substring(4, 6);
		String			dd     = _calendarDate.substring(6, 8);
		StringBuffer  buffer = new StringBuffer();

		if (dd.substring(0,1).equals("0")){
			dd = dd.substring(1,2);
 		}

		buffer.append(getDayOfWeek(_calendarDate)).append(", ");
		buffer.append(getTextMonth(Integer.parseInt(mm) - 1));
		buffer.append(" ").append(dd).append(", ");
		buffer.append(yyyy);

		return buffer.toString();
	}
	
	/**
	 * Returns the text month based on the passed in <code>Date</code>
	 * @param _date The Date to be formatted
	 * @return Returns the text month based on the passed in <code>Date</code>
	 */
	public static String getMonthName(Date _date){
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(_date);
		return MONTHES[cal.get(Calendar.MONTH)];
	}

	/**
	 * Returns the text day of the week based on the passed in <code>Date</code>
	 * @param _date The <code>Date</code> to be formatted
	 * @return Returns the text day i.e., (Sunday, Monday etc.)
	 */
	public static String getDayOfWeek(Date _date){
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(_date);
		return DAYS[cal.get(Calendar.DAY_OF_WEEK)];

	}

		/**
	 * Returns the text day of the week based on the passed in <code>String</code>
	 * @param _calendarDate The date as a <code>String</code> to be formatted
	 * @return Returns the text day i.e., (Sunday, Monday etc.)
	 */
	public static String getDayOfWeek(String _calendarDate){
		GregorianCalendar cal = null;
		String dayOfWeek = "";

		// Check the input.
		if (_calendarDate.length() == 0) {
			return "";
		}

		int year = new Integer(_calendarDate.substring(0, 4));
		int month = new Integer(_calendarDate.substring(4, 6));
		int day = new Integer(_calendarDate.substring(6, 8));

		// This constructor is lenient, so "20090231" is read as March 3.
		cal = new GregorianCalendar(year, month - 1, day);

		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY :
				dayOfWeek = "Sunday";
				break;
			case Calendar.MONDAY :
				dayOfWeek = "Monday";
				break;
			case Calendar.TUESDAY :
				dayOfWeek = "Tuesday";
				break;
			case Calendar.WEDNESDAY :
				dayOfWeek = "Wednesday";
				break;
			case Calendar.THURSDAY :
				dayOfWeek = "Thursday";
				break;
			case Calendar.FRIDAY :
				dayOfWeek = "Friday";
				break;
			case Calendar.SATURDAY :
				dayOfWeek = "Saturday";
				break;
		}

		return dayOfWeek;
	}
	
	public static boolean isValidDate(String yyyy, String mm, String dd)
	{
		Integer intYear, intMonth, intDay;

		try {
			intYear = new Integer(yyyy);
			intMonth = new Integer(mm);
			intDay = new Integer(dd);
			GregorianCalendar calendar = new GregorianCalendar(intYear.intValue(), intMonth.intValue() - 1, intDay.intValue());
			// Leniency must be off before getTime, which is when the fields are checked; Feb 30
			// then throws IllegalArgumentException. Non-numeric or null parts fail in the Integer
			// constructor. Any exception returns false.
			calendar.setLenient(false);
			// Need to access the calendar to cause errors.
			calendar.getTime();
		} catch (Exception ex)
		{
			return false;
		}

		return true;
	}
	
	/**
	 * standard java month array
	 * @param month
	 * @return String  Month as text
	 */
	public static String getTextMonth(int month){

		String textMonth = "";

		// This is zero-based like Calendar.MONTH; values outside 0-11 give "".
		switch (month){
		  case 0:
			textMonth = "January";
			break;
		  case 1:
			textMonth = "February";
			break;
		  case 2:
			textMonth = "March";
			break;
		  case 3:
			textMonth = "April";
			break;
		  case 4:
			textMonth = "May";
			break;
		  case 5:
			textMonth = "June";
			break;
		  case 6:
			textMonth = "July";
			break;
		  case 7:
			textMonth = "August";
			break;
		  case 8:
			textMonth = "September";
			break;
		  case 9:
			textMonth = "October";
			break;
		  case 10:
			textMonth = "November";
			break;
		  case 11:
			textMonth = "December";
			break;
		}

		return textMonth;
	}

	/**
	 * Parses HH:MM into legal format filling in blanks where needed.  If the passed in <i>_hourMinute</i>
	 * has a ":" then it is expected to be in the HH:MM format or H:MM format.  A value containing a "." is
	 * treated as decimal hours.  Otherwise the String is normalized from:
	 * 
	 * 0 Length: ":"
	 * 1 Length: value + ":"
	 * 2 Length: ":" + value
	 * 3 Length: value.substring(0,1) + ":" + value.substring(1,3)
	 * 4 Length: value.substring(0,2) + ":" + value.substring(2,4)
	 * 
	 * @param _hourMinute The value to be parsed
	 * @return If the String is invalid then null is returned - otherwise a parsed value is returned.
	 */
	public static String parseHourMinuteString(String _hourMinute){
	  String normalizedHourMinute = null;
	  
	  String hourMinuteString = _hourMinute == null ? null : _hourMinute.trim(); 
	  
	  if (hourMinuteString != null) {
	  	int colonIndex = hourMinuteString.indexOf(':');
	  	
	  	if (colonIndex > -1) { // There was a colon found so parse using the left and right of the colon		
	  		normalizedHourMinute = normalizeHourMinute(hourMinuteString);		
	  	} else { // This wasn't in the correct format already.
	  	
	  		 // Check if the value is a double
	  		if (hourMinuteString.indexOf('.') > -1) {
	  			// A decimal value is converted straight to H:MM and does not pass through
	  			// normalizeHourMinute. An invalid decimal leaves null.
	  			if (ValidationUtils.isDouble(hourMinuteString, false)) {
	  				double time = Double.parseDouble(hourMinuteString);
	  				normalizedHourMinute = convertDecimalHourToHourMinute(time);
	  			}
	  		} else {
		  		 
			  	// Parse the numbers out of the string.
			  	int length = hourMinuteString.length();
	  			
				// Digits without a colon are split from the right of the hour. "7" is 7:00, "45"
				// is 0:45, "730" is 7:30, and "1230" is 12:30. "12345" is 12:34, with the rest
				// dropped. An empty string gives "0:00".
				if (length < 1) {
					normalizedHourMinute = normalizeHourMinute(":");		
				} else if ( length == 1) {
					normalizedHourMinute = normalizeHourMinute(hourMinuteString  + ":");		
				} else if (length == 2) {
					normalizedHourMinute = normalizeHourMinute(":" + hourMinuteString );		
				} else if (length == 3) {
					normalizedHourMinute = normalizeHourMinute(hourMinuteString .substring(0, 1) + ":" + hourMinuteString .substring(1, 3));	
				} else { // assume 4 pieces and trim off what is not needed.
					normalizedHourMinute = normalizeHourMinute(hourMinuteString .substring(0, 2) + ":" + hourMinuteString .substring(2, 4));
				}
			}
	  	}
	  }
			    
			return normalizedHourMinute;
	}
	
	 /**
     * Utility function to get elapsed time in mil secs and covert to <d>:<h>:<m>:<s>
     *
     * @param _elapsedMilSecs - number of miliseconds elapsed
     * @return - elapsed time parsed in  <d>:<h>:<m>:<s>
     */
    public static String getElapsedTime(long _elapsedMilSecs) {
        return getElapsedTime(_elapsedMilSecs, false, false);
    }
    /**
     * Utility function to get elapsed time in mil secs and covert to  <d>:<h>:<m>:<s>
     *
     * @param _elapsedMilSecs     - number of mil seconds elapsed
     * @param _includeMiliSeconds - includes miliseconds in the elaspsed msecs, like <d>:<h>:<m>:<s>:<ms>
     * @param _reduce             - omits the leading fields that are zero until a field has been appended
     * @return - elapsed time parsed in  <d>:<h>:<m>:<s>
     */
    public static String getElapsedTime(long _elapsedMilSecs, boolean _includeMiliSeconds, boolean _reduce) {

        final long millisPerDay = 1 * (24 * (long) (60 * (60 * 1000)));
        final long millisPerHour = 1 * (1 * (long) (60 * (60 * 1000)));
        final long millisPerMinute = 1 * (1 * (long) (1 * (60 * 1000)));
        final long millisPerSecond = 1 * (1 * (long) (1 * (1 * 1000)));

        final long hoursPerDay = 24;
        final long milSecperDay = hoursPerDay * (60 * (60 * 1000));
        final long minutesPerDay = 60 * hoursPerDay;
        final long secondsPerDay = 60 * minutesPerDay;

        // Each field is the total count in its own unit less what the larger units already hold.
        // For 90061001 ms this gives 1 day, 1 hour, 1 minute, 1 second and 1 ms.
        long milsPerDay = _elapsedMilSecs / millisPerDay;
        long milsPerHour = _elapsedMilSecs / millisPerHour - (hoursPerDay * milsPerDay);
        long milsPerMin = (_elapsedMilSecs / millisPerMinute - (minutesPerDay * milsPerDay) - (60 * milsPerHour));
        long milsPerSecond = (_elapsedMilSecs / millisPerSecond - (secondsPerDay * milsPerDay) - (3600 * milsPerHour) - (60 * milsPerMin));
        long milsPermilsPer = _elapsedMilSecs - (milSecperDay * milsPerDay) - (millisPerHour * milsPerHour) - (millisPerMinute * milsPerMin) - (millisPerSecond * milsPerSecond);

        // Each field is appended in turn; once one is appended the following ones are never omitted.
        StringBuffer buf = new StringBuffer();
        // With _reduce, leading zero fields are dropped until one is appended. 3723000 ms gives
        // "1h:2m:3s", or "0d:1h:2m:3s" without _reduce. Non-zero values are not padded, so 5 hours
        // prints as "5h:".
        boolean customized = appendCheckForZero(buf, milsPerDay, "0", "", "d:", false, _reduce);
        customized = appendCheckForZero(buf, milsPerHour, "00", "", "h:", customized, _reduce);
        customized = appendCheckForZero(buf, milsPerMin, "00", "", "m:", customized, _reduce);
        customized = appendCheckForZero(buf, milsPerSecond, "00", "", "s", customized, _reduce);
        if (_includeMiliSeconds) {
            appendCheckForZero(buf, milsPermilsPer, "00", ":", "ms", customized, _reduce);
        }

        return buf.toString();
    }

    /** append a certain numeric component (code block in the parse of the passed value) but not if the 
	 * value being passed is zero and the caller has requested to reduce output when a zero is encountered.
	 *
	 * @param _targetBufferToAppend  Buffer reference;  This function expects the buffer may or may not be empty
	 * @param _value                 number to publish of not
	 * @param _prefeedZero           how to setup the standard 00 notation in the string if it's zero but not omitted
	 * @param _firstFeed             what goes at the beginning
	 * @param _lastFeed              what goes at the end
	 * @param _customized            if a previous field was appended then nothing is omitted
	 * @param _reduce                caller wants to omit feeding any fields that are zero
	 * @return <code>true</code> if the component was appended
	 */
	protected static boolean appendCheckForZero(StringBuffer _targetBufferToAppend, long _value, String _prefeedZero, String _firstFeed, String _lastFeed, boolean _customized, boolean _reduce){
        boolean appended = false;
        // Once an earlier field was appended, later zero fields must still print. Otherwise
        // "1h:0m:5s" would collapse to "1h:5s".
        if (_customized) {
            _reduce = false;
        }
        // Negative values take the zero branch, the same as 0.
        if (_value > 0L) {
		    _targetBufferToAppend.append(_firstFeed).append(_value).append(_lastFeed);
		    appended = true;
		} else {
		    if(false  == _reduce){
			    _targetBufferToAppend.append(_firstFeed).append(_prefeedZero).append(_lastFeed);
			    appended = true;
		    }
		}
		return appended;
	}

	/**
	 * Normalizes a String in the HOURS:MINUTE format.  An empty hour becomes "0" and an empty minute "00",
	 * a single minute digit is followed by a "0" and minutes over 59 are carried into the hours, so a value
	 * of <7:78> is returned as <8:18>.  A String without a colon is returned unchanged.
	 * @param _hourMinute The value to be normalized.
	 * @return The normalized value, or <code>null</code> if the hours or minutes are not numeric.
	 */
	private static String normalizeHourMinute(String _hourMinute) {
		String normalizedHourMinute = null;

		String hourMinuteString = _hourMinute.trim();

		if (hourMinuteString != null) {
			int colonIndex = hourMinuteString.indexOf(':');

			if (colonIndex > -1) {
				String hour = hourMinuteString.substring(0, colonIndex);
				if (hour.length() < 1) {
					hour = "0";
				}

				String minute = hourMinuteString.substring(colonIndex + 1, hourMinuteString.length());
				if (minute.length() < 1) {
					minute = "00";
				}

				// This is checked after empty parts are defaulted, so ":" alone passes as "0:00".
				if (!ValidationUtils.isNumeric(hour) || !ValidationUtils.isNumeric(minute)) {
					return null;
				}

				int minuteLength = minute.length();
				// A single minute digit counts as tens, so "7:5" means 7:50. Digits beyond two are
				// cut, so "7:123" becomes 7:12.
				if (minuteLength == 1) {
					minute = minute + "0";
				} else if (minuteLength > 2) {
					minute = minute.substring(0, 2);
				}

				int minuteValue = Integer.parseInt(minute);
				// Two digits hold at most 99, so at most one hour is carried: "7:78" becomes 8:18.
				// Minutes under 60 keep their form, and so does the hour.
				if (minuteValue > 59) {
					int hourValue = Integer.parseInt(hour);
					while (minuteValue > 59) {
						minuteValue -= 60;
						hourValue++;
					}
					hour = String.valueOf(hourValue);
					minute = StringUtils.padAlpha(String.valueOf(minuteValue), -2, '0');
				}

				normalizedHourMinute = hour + ":" + minute;
			} else {
				normalizedHourMinute = hourMinuteString;
			}
		}

		return normalizedHourMinute;
	}
	
	/**
	 * Parses a time such as <7:30 PM>, <7:30P>, <7PM> or <7> into the <H:MM AM> format.
	 * @param _time The time to be parsed.
	 * @param _defaultMorning If no AM/PM is given then AM is used when <code>true</code>, otherwise PM.
	 * @return The normalized time, or <code>null</code> if the time is invalid.
	 */
	
	public static String parseTimeString(String _time, boolean _defaultMorning){
		String normalizedTime = null;
		
		boolean valid = true;
		
		StringBuffer buffer = new StringBuffer(20);
		
		// Upper-casing lets splitAmPm find 'A' and 'P' in either case. _time must not be null.
		String trimmedTime = _time.trim().toUpperCase();
		
		Map parts = splitTimeParts(trimmedTime);
		
		String hour   = (String) parts.get(hourKey);
		String minute = (String) parts.get(minuteKey);
		String ampm	  = (String) parts.get(ampmKey);
		
		// Validate hour
		if (!isValidHour(hour)) {
			valid = false;
		}
		
		// Validate/Normalize minute
		minute = normalizeMinute(minute);
		if (!isValidMinute(minute)) {
			valid = false;
		}


		// Validate/Normalize am/pm
		ampm = normalizeAmPm(ampm, _defaultMorning);
		// normalizeAmPm never returns null, so isAmPm can compare directly.
		if (!isAmPm(ampm)) {
			valid = false;
		}
		
		// If time has been parsed for the different parts, build the complete time
		if (valid) {
			buffer.append(hour).append(":").append(minute).append(" ").append(ampm);
			normalizedTime = buffer.toString();
		}
		
		return normalizedTime;
	}
	
	private static Map splitTimeParts(String _time) {
		
		Map timeMap = new HashMap();
		
		String hour = null;
		String minute = null;
		String ap     = null;
		
		// Make sure first character is not a colon.
		if (_time.length() > 0 && _time.charAt(0) != ':') {
			
			String[] timeParts = null;
			
			// Colons and spaces both split, so "7:30 PM", "7 30 PM" and "7:30PM" all parse. More
			// than three tokens, or a leading colon, leave the map empty, and the time is rejected
			// because the hour is null.
			StringTokenizer tok = new StringTokenizer(_time, ": ");
			
			if (tok.countTokens() == 1) {
				
				hour = tok.nextToken();
				
				// A lone token that is already a valid hour is taken as is; otherwise a suffix as
				// in "7PM" is split off.
				if (isValidHour(hour)) {
					timeMap.put(hourKey, hour);				
				} else { // Handle with am/pm attached
					timeParts = splitAmPm(hour);
					timeMap.put(hourKey, timeParts[0]);
					timeMap.put(ampmKey, timeParts[1]);
				}
			} else if (tok.countTokens() == 2) {
				hour   = tok.nextToken(); 
				
				// The next token could be minute, am/pm, or minute + am/pm
				String minuteAmPm = tok.nextToken();
				// "30PM" splits into "30" and "PM", and "PM" alone into "" and "PM", whose minute
				// then defaults to "00". "30" splits into "30" with no AM/PM.
				timeParts = splitAmPm(minuteAmPm);
				minute = timeParts[0];
				ap = timeParts[1];
				
				timeMap.put(hourKey, hour);
				timeMap.put(minuteKey, minute);
				timeMap.put(ampmKey, ap);				
			} else if (tok.countTokens() == 3) {
				hour   = tok.nextToken(); 
				minute = tok.nextToken(); 
				ap 	   = tok.nextToken();
				
				timeMap.put(hourKey, hour);
				timeMap.put(minuteKey, minute);
				timeMap.put(ampmKey, ap);				
			}
		}
		
		return timeMap;
	}
		
	private static String[] splitAmPm(String _timePart) {
		
		String[] timeParts = new String[2];
		
		int aIndex = _timePart.indexOf('A');
		
		int pIndex = _timePart.indexOf('P');
		
		// 'A' is searched before 'P', and everything from the letter on is the suffix. Without
		// either letter, a non-integer leaves both entries null.
		if (aIndex >= 0) { // AM
			timeParts[0] = _timePart.substring(0, aIndex);
			timeParts[1] = _timePart.substring(aIndex, _timePart.length());			
		} else if (pIndex >= 0) { // PM
			timeParts[0] = _timePart.substring(0, pIndex);
			timeParts[1] = _timePart.substring(pIndex, _timePart.length());			
		} else if (isInteger(_timePart)) {
			timeParts[0] = _timePart;
		}
		
		return timeParts;
	}
	
	private static boolean isValidHour(String _hour) {
		
		boolean valid = false;
		
		// Only the upper bound is checked; 12 is the largest hour accepted.
		if (isInteger(_hour) && isLessThan(Integer.parseInt(_hour), 13)) {
			valid = true;
		}
		
		return valid;
	}
	
	private static String normalizeMinute(String _minute) {
		 
		 String normalizedMinute = null;
		 
		 if (_minute != null && _minute.length() != 0) {
			 
			if (_minute.length() == 1) {
				
				// A single digit 0-5 is read as tens and 6-9 as units, since 60 and up are not
				// minutes: "3" gives "30" and "7" gives "07". Any other single character gives
				// null and fails validation.
				switch (_minute.charAt(0)) {
				case '0':
					normalizedMinute = "00";
					break;
				case '1':
					normalizedMinute = "10";
					break;
				case '2':
					normalizedMinute = "20";
					break;
				case '3':
					normalizedMinute = "30";
					break;
				case '4':
					normalizedMinute = "40";
					break;
				case '5':
					normalizedMinute = "50";
					break;
				case '6':
					normalizedMinute = "06";
					break;
				case '7':
					normalizedMinute = "07";
					break;
				case '8':
					normalizedMinute = "08";
					break;
				case '9':
					normalizedMinute = "09";
					break;
				}
			} else if (_minute.length() > 1) {
				normalizedMinute = _minute;
			}			 
		 } else {
			 // A missing minute means on the hour.
			 normalizedMinute = "00";
		 }
		 
		 return normalizedMinute;
	 }
	
	private static boolean isValidMinute(String _minute) {
		
		boolean valid = false;
		
		if (_minute != null && isInteger(_minute) && isLessThan(Integer.parseInt(_minute), 60)) {
			valid = true;
		}
		
		return valid;
	}
	
	private static String normalizeAmPm(String _ampm, boolean _defaultMorning) {
		
		String normalizedAmPm = null;
		
		if (_ampm == null) {
			normalizedAmPm = (_defaultMorning) ? "AM" : "PM";
		} else if (_ampm.equalsIgnoreCase("AM") || _ampm.equalsIgnoreCase("A")) {
			normalizedAmPm = "AM";
		} else if (_ampm.equalsIgnoreCase("PM") || _ampm.equalsIgnoreCase("P")) {
			normalizedAmPm = "PM";
		} else {
			normalizedAmPm = _ampm; // This will cause validation to fail.
		}
		
		return normalizedAmPm;
	}
	
	private static boolean isAmPm(String _ampm) {
		
		boolean valid = false;
		
		if (_ampm.equalsIgnoreCase("AM") || _ampm.equalsIgnoreCase("PM")) {
			valid = true;
		}
		
		return valid;
	}
	
	private static boolean isInteger(String _integerString) {
		
		boolean valid = false;
		
		try {
			// parseInt throws NumberFormatException for null as well, so null counts as not an
			// integer.
			Integer.parseInt(_integerString);
			valid = true;
		} catch (Exception e) {
			// invalid
		}
		
		return valid;
	}
	
	private static boolean isLessThan(int _number, int _max) {
		
		boolean less = false;
		
		if (_number < _max) {
			less = true;
		}
		
		return less;
	}


}
