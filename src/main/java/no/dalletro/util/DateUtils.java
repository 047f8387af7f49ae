/*
 * Parses "yyyy-MM-dd HH:mm:ss" strings, formats dates through Android's DateFormat, and computes
 * millisecond gaps between times or from now, all in the default time zone. isWithinHour formats
 * the current time with formatMillis and feeds it back through millisBetween. Parse failures are
 * handled differently in each method: reported and turned into "", passed to the caller, swallowed
 * with a default, or turned into null.
 */
package no.dalletro.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.dalletro.application.AppLog;

public class DateUtils {
  public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("kk:mm:ss");
  public static final SimpleDateFormat DATE_HOUR_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd kk:mm");
  public static final SimpleDateFormat DATE_TIME_SECOND_FORMAT = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
  public static final SimpleDateFormat DATE_TIME_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd kk:mm");

  public static String formatCalendar(Calendar calendar, String format) {
    return DateFormat.format(format, calendar.getTime()).toString();
  }

  /**
   * timeOnly has three states: null gives date and time, true gives time only, false gives date
   * only. The literal string "null" (any case), or one that does not parse, gives "".
   */
  public static String formatDateString(String dateString, Boolean timeOnly) {
    // A null dateString throws NullPointerException here instead of returning "".
    if (dateString.equalsIgnoreCase("null")) return "";

    SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = null;

    try {
      date = inFormat.parse(dateString);
    } catch (ParseException e) {
      // The failure is reported through AppLog before the empty result is returned.
      AppLog.reportException(e);
      return "";
    }

    if (timeOnly == null) {
      return (String) DateFormat.format("yyyy-MM-dd kk:mm:ss", date);
    } else if (timeOnly) {
      return (String) DateFormat.format("kk:mm", date);
    } else {
      return (String) DateFormat.format("yyyy-MM-dd", date);
    }
  }

  public static long millisUntil(Calendar dateTime) {
    Calendar now = Calendar.getInstance();
    // Positive when dateTime is in the future and negative when it has passed.
    long millis = dateTime.getTimeInMillis() - now.getTimeInMillis();
    return millis;
  }

  public static long millisBetween(String startTime, String endTime) throws ParseException {
    Calendar startCal = Calendar.getInstance();
    Calendar endCal = Calendar.getInstance();

    // If either string fails to parse, the ParseException goes to the caller.
    startCal.setTime(parseDate(startTime));

    endCal.setTime(parseDate(endTime));

    endCal.setTimeInMillis(endCal.getTimeInMillis());

    // Positive when end is later: 12:00:00 to 12:30:00 on the same day gives 1,800,000.
    long millis = endCal.getTimeInMillis() - startCal.getTimeInMillis();

    return millis;
  }

  public static Date parseDate(String date) throws ParseException {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
  }

  public static String formatMillis(long millis) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(millis);
    return (String) DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime());
  }

  public static boolean isWithinHour(String datetime) {
    // This one-hour default stays in place if parsing fails, so an unparseable datetime counts as
    // within the hour.
    long millisBetween = 3600000;

    try {
      millisBetween = millisBetween(datetime, formatMillis(System.currentTimeMillis()));

    } catch (ParseException e) {
      e.printStackTrace();
    }

    // The window is inclusive on both sides: a datetime up to 3,600,000 ms before or after now
    // passes, since the value is now minus datetime.
    return (millisBetween <= 3600000 && millisBetween >= -3600000);
  }

  public static Calendar addSeconds(Calendar cal, int seconds) {
    // Mutates the Calendar it is given and returns that same object.
    cal.add(Calendar.SECOND, seconds);
    return cal;
  }

  public static Calendar parseTimeToday(String datetime) {
    Calendar now;
    Calendar ret;

    now = Calendar.getInstance();
    ret = Calendar.getInstance();

    int hour = 0;
    int minute = 0;
    int second = 0;

    try {
      String[] time = datetime.split(":");
      // Fewer than three colon-separated parts, such as "12:30", or a non-numeric part throws
      // inside the try, and the method returns null.
      if (time.length > 0) {
        hour = Integer.parseInt(time[0]);
        minute = Integer.parseInt(time[1]);
        second = Integer.parseInt(time[2]);
      }

      ret = Calendar.getInstance();
      // Only hour, minute and second are set; the milliseconds keep the value from getInstance.
      ret.set(Calendar.HOUR_OF_DAY, hour);
      ret.set(Calendar.MINUTE, minute);
      ret.set(Calendar.SECOND, second);

      // A time already past today moves to tomorrow: at 14:00, "09:00:00" gives 09:00 tomorrow and
      // "15:00:00" gives 15:00 today.
      if (ret.before(now)) {
        ret.add(Calendar.DAY_OF_YEAR, 1);
      }

    } catch (Exception e) {
      ret = null;
    }

    return ret;
  }
}
