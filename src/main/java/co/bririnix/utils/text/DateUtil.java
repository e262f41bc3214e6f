/*
 * Formats dates and times for display in the session user's language, and computes calendar
 * differences between two dates. Most formatters call getLocale, which reads the language from the
 * current UserSession on every call, so output follows the session at the moment of the call.
 * String inputs are parsed with the fixed yyyy-MM-dd and HH:mm patterns. Long inputs are epoch
 * milliseconds, and zero yields an empty string. Calendar arithmetic and Date rendering use the
 * JVM default time zone.
 */
package co.bririnix.utils.text;

import co.bririnix.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Parse patterns: date only, 24-hour time only, and the two joined by one space in the form
     * getDateMillis builds.
     */
    private static final String DATE = "yyyy-MM-dd";
    private static final String Time = "HH:mm";
    private static final String Times = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_STANDARD = "dd MMM yyyy";
    public static final String FORMAT_TIME = "HH:mm:ss";

    /**
     * Maps the session language code to a Locale. Only the four listed codes are recognised,
     * compared case-sensitively; anything else, including a null language, falls back to English.
     */
    public static Locale getLocale() {
        String language = UserSession.getSession().getLanguage();
        if ("zh-cn".equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-hk".equals(language)) {
            return new Locale("zh","HK");
        } else if ("in-id".equals(language)) {
            return new Locale("in","ID");
        }else if ("th-th".equals(language)) {
            return new Locale("th","TH");
        } else {
            return Locale.ENGLISH;
        }
    }

    /**
     * Parses a yyyy-MM-dd string and renders it with abbreviated weekday, unpadded day,
     * abbreviated month name and four-digit year. For zh-CN and zh-HK the parts follow the weekday
     * in the order year, 年, month, day, 日. Other locales give weekday, comma, day, month, year.
     * Blank input gives an empty string. Unparseable input prints the stack trace and also returns
     * an empty string.
     */
    public static String getDateString(String date) {
        if (StringUtil.isEmpty(date)) {
            return "";
        }
        String dateStr = "";
        try {
            Locale hk = new Locale("zh","HK");

            if(getLocale().equals(Locale.SIMPLIFIED_CHINESE) || hk.equals(getLocale())) {
                Date d = new SimpleDateFormat(DATE, getLocale()).parse(date);
                String day = String.format(getLocale(), "%te", d);

                String month = String.format(getLocale(), "%tb", d);

                String year = String.format(getLocale(), "%tY", d);

                String dayWeek = String.format(getLocale(), "%ta", d);
                dateStr =dayWeek+", "+ year + "年"+ month + day +"日" ;
            } else {
                Date d = new SimpleDateFormat(DATE, getLocale()).parse(date);
                String day = String.format(getLocale(), "%te", d);

                String month = String.format(getLocale(), "%tb", d);

                String year = String.format(getLocale(), "%tY", d);

                String dayWeek = String.format(getLocale(), "%ta", d);
                dateStr =dayWeek+ ", " + day + " " + month + " " + year;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Renders epoch millis as zero-padded day, abbreviated month and year separated by spaces, in
     * that order for every locale. Zero returns an empty string.
     */
    public static String getDateNoWeekString(Long date) {
        String dateStr = "";
        if (date == 0) {
            return dateStr;
        }
        Date d = new Date(date);

        String day = String.format(getLocale(), "%td", d);

        String month = String.format(getLocale(), "%tb", d);

        String year = String.format(getLocale(), "%tY", d);

        dateStr = day + " " + month + " " + year;

        return dateStr;
    }

    /**
     * Prefixes the abbreviated weekday and a space to the weekday-free output of
     * getDateString(Long), so the weekday appears once, with no comma.
     */
    public static String getLongDateString(Long date) {
        String dateStr = "";
        if (date == 0) {
            return dateStr;
        }
        Date d = new Date(date);

        String dayWeek = String.format(getLocale(), "%ta", d);

        dateStr = dayWeek + " " + getDateString(date);

        return dateStr;
    }

    /**
     * Same layout as the String overload but without the weekday: year年 month day日 for the two
     * Chinese locales, otherwise day month year.
     */
    public static String getDateString(Long date) {
        String dateStr = "";
        if (date == 0) {
            return dateStr;
        }
        Date d = new Date(date);
        String day = String.format(getLocale(), "%te", d);

        String month = String.format(getLocale(), "%tb", d);

        String year = String.format(getLocale(), "%tY", d);
        Locale hk = new Locale("zh","HK");
        if (getLocale().equals(Locale.SIMPLIFIED_CHINESE) || hk.equals(getLocale())) {
            dateStr = year + "年" + month + day + "日";
        } else {
            dateStr = day + " " + month + " " + year;
        }
        return dateStr;
    }

    /**
     * Month and day only. zh-cn and zh-hk, checked on the raw language code, get the numeric M月d日
     * pattern. Every other language gets abbreviated month then unpadded day in the session
     * locale.
     */
    public static String getDays(long date) {
        String dateStr = "";
        String language = UserSession.getSession().getLanguage();
        String pattern = "MMM d";
        if ("zh-cn".equals(language) || "zh-hk".equals(language)) {
            pattern = "M月d日";
        } else {
            pattern = "MMM d";
        }
        Date mDate = new Date(date);
        dateStr = new SimpleDateFormat(pattern, getLocale()).format(mDate);
        return dateStr;
    }

    /**
     * Converts a 24-hour HH:mm string to a 12-hour clock. With an English locale, 14:05 becomes
     * 2:05 PM: %tl drops the hour's leading zero, %tM keeps two minute digits, and %Tp upper-cases
     * the marker. Blank or unparseable input returns an empty string.
     */
    public static String getTimeString(String time) {
        if (StringUtil.isEmpty(time)) {
            return "";
        }
        String timeStr = "";
        try {
            Date d = new SimpleDateFormat(Time, getLocale()).parse(time);
            String hour = String.format(getLocale(), "%tl", d);

            String minute = String.format(getLocale(), "%tM", d);

            String AM_PM = String.format(getLocale(), "%Tp", d);

            timeStr = hour + ":" + minute + " " + AM_PM;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * Same 12-hour rendering for epoch millis, read in the default time zone. Zero returns an
     * empty string.
     */
    public static String getTimeString(Long time) {
        String timeStr = "";
        if (time == 0) {
            return timeStr;
        }
        Date d = new Date(time);

        String hour = String.format(getLocale(), "%tl", d);

        String minute = String.format(getLocale(), "%tM", d);

        String AM_PM = String.format(getLocale(), "%Tp", d);

        timeStr = hour + ":" + minute + " " + AM_PM;
        return timeStr;
    }

    /**
     * Joins the two strings with a space and parses them as yyyy-MM-dd HH:mm in the default locale
     * and time zone, returning epoch millis. Returns null when either part is blank or parsing
     * fails.
     */
    public static Long getDateMillis(String date, String time) {
        if (StringUtil.isEmpty(date) || StringUtil.isEmpty(time)) {
            return null;

        }
        try {
            Date d = new SimpleDateFormat(Times).parse(date + " " + time);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes a 1-based month. Zero for day, month and year together yields null.
     */
    public static Date create(int day, int month, int year) {
        return create(day, month, year, 0, 0, 0);
    }

    private static Date create(int day, int month, int year, int hour, int minute, int second) {
        if (day == 0 && month == 0 && year == 0) {
            return null;
        }
        // Calendar months are 0-based, hence month - 1. Calendar is lenient by default, so
        // out-of-range fields roll over; for example, day 32 of month 1 lands on day 1 of month 2.
        Calendar calendar = Calendar.getInstance();
        // noinspection MagicConstant
        calendar.set(year, month - 1, day, hour, minute, second);
        // set leaves the milliseconds of the current instant in place, so they are cleared to give
        // a whole-second result.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Truncates to midnight in the default time zone by mutating the given Date in place and
     * returning that same instance, so the caller's object changes. Null passes through.
     */
    private static Date removeTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        date.setTime(cal.getTime().getTime());
        return date;
    }

    /**
     * Counts whole years, months and days between two dates, ignoring time of day and argument
     * order; the later date becomes the end. addDay counts both endpoints by adding one day.
     * Returns null if either date is null. Both input Dates are truncated in place.
     */
    private static DateDistance dateDistance(Date startDate, Date endDate, boolean addDay) {
        DateDistance distance = new DateDistance();
        if (startDate == null || endDate == null) {
            return null;
        }
        Calendar todayCal = Calendar.getInstance();
        Calendar oldDateCal = Calendar.getInstance();
        // change the date to yyyy:MM:dd 00:00:00
        Date oldDate = removeTime(startDate);
        Date nowDate = removeTime(endDate);

        if (oldDate.after(nowDate)) {
            todayCal.setTime(oldDate);
            oldDateCal.setTime(nowDate);
        } else {
            oldDateCal.setTime(oldDate);
            todayCal.setTime(nowDate);
        }

        int oldDateDay = oldDateCal.get(Calendar.DATE);
        int oldDateMonth = oldDateCal.get(Calendar.MONTH);
        int oldDateYear = oldDateCal.get(Calendar.YEAR);
        int todayMonth = todayCal.get(Calendar.MONTH);
        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMaxDate = todayCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // start and end date are in the same month and the same years
        if (oldDateMonth == todayMonth && oldDateYear == todayYear ) {
            // Same month: step one day at a time. Reaching the end month's length counts as one
            // full month. For example, day 1 to day 30 of a 30-day month with addDay gives 29 + 1
            // = 30 days, reported as 1 month 0 days.
            while (oldDateCal.getTime().before(todayCal.getTime())) {
                oldDateCal.add(Calendar.DATE, 1);
                distance.days++;
            }
            if (addDay) {
                distance.days++;
            }

            if (distance.days >= todayMaxDate ) {
                distance.months++;
                distance.days = 0;
            }

            return distance;
        }
        // step 1 add up day count to get to end of month
        int oldDateDelta = 0;
        // Step forward to the first of the next month. From day 28 of a 31-day month this takes 4
        // days.
        if (oldDateDay != 1) {
            while (oldDateCal.get(Calendar.DATE) != 1) {
                oldDateCal.add(Calendar.DATE, 1);
                oldDateDelta++;
            }
        }

        // step 2 add up month count to get to today's month
        while (!(oldDateCal.get(Calendar.MONTH) == todayMonth && oldDateCal.get(Calendar.YEAR) == todayYear)) {
            // Add whole months until the start reaches the end's month and year. Every 12 months
            // roll into one year.
            oldDateCal.add(Calendar.MONTH, 1);
            distance.months++;
            if (distance.months == 12) {
                distance.years++;
                distance.months = 0;
            }
        }

        // step 3 add up date to get today's date
        int todayDateDelta = 0;

        // The days left in the end month are added to the step-1 days. In the running example,
        // ending on day 3 two months later gives 4 + 2 = 6 days and 1 month, or 7 days with
        // addDay.
        while (oldDateCal.getTime().before(todayCal.getTime())) {
            oldDateCal.add(Calendar.DATE, 1);
            todayDateDelta++;
        }
        todayDateDelta = todayDateDelta + oldDateDelta;
        if (addDay) {
            todayDateDelta++;
        }
        // A day total that reaches the end month's length becomes one more month, and the
        // remainder is kept as days.
        if (todayDateDelta >= todayMaxDate ) {
            todayDateDelta = todayDateDelta - todayMaxDate;
            distance.months++;
            if (distance.months == 12) {
                distance.years++;
                distance.months = 0;
            }
        }

        distance.days = todayDateDelta;
        return distance;
    }


    /**
     * Formats in the session locale and default time zone. If formatting throws
     * IllegalArgumentException, the current time is formatted instead.
     */
    public static String convertDateToString(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, getLocale());
        dateFormat.setTimeZone(TimeZone.getDefault());
        String strTime = "";
        try {
            strTime = dateFormat.format(date);
        } catch (IllegalArgumentException e) {
            strTime = dateFormat.format(new Date(System.currentTimeMillis()));

        }
        return strTime;
    }

    /**
     * Formats epoch millis with the given pattern in the session locale.
     */
    public static String convertTimeStampToString(long date, String format) {

        Date mDate = new Date();
        mDate.setTime(date);
        String strTime = new SimpleDateFormat(format, getLocale()).format(mDate);
        return strTime;
    }

    /**
     * Takes epoch millis as a decimal string and splits it into yyyy-MM-dd and HH:mm text. Each
     * part is re-rendered through getDateString and getTimeString, and the two are joined by " @
     * ". A non-numeric argument throws NumberFormatException from Long.parseLong.
     */
    public static String getFormatDateTime(String dateTimestamp) {
        Date date = new Date(Long.parseLong(dateTimestamp));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", getLocale());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", getLocale());
        return getDateString(dateFormat.format(date)) + " @ " + getTimeString(timeFormat.format(date));
    }

    /**
     * Result holder for dateDistance. Months stay between 0 and 11 because overflow is carried
     * into years.
     */
    private static class DateDistance {
        private int years, months, days;
    }

}
