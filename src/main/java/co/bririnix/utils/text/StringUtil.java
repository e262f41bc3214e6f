/*
 * Small string helpers: an email shape check, locale-aware Calendar formatting, blank checks,
 * recognition of Singapore name variants, random identifiers and a coarse duration label. Calendar
 * formatting takes its locale from DateUtil.getLocale.
 */
package co.bririnix.utils.text;

import co.bririnix.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
     public static final String DATE_FORMAT_11 = "dd MMM yyyy";
     public static final String DATE_FORMAT_5 = "h:mm a";
     public static final String DATE_FORMAT_1 = "dd MM yyyy";

    public static boolean isEmail(String email){
        String regEx = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * On IllegalArgumentException it logs the error and returns null rather than an empty string.
     */
    public static String convertCalendarToString(Calendar time, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, DateUtil.getLocale());
        String strTime = null;
        try {
            strTime = dateFormat.format(time.getTime());
        } catch (IllegalArgumentException e) {
            Log.e(StringUtil.class, e.toString());
        }

        return strTime;
    }

    /**
     * Null, empty and whitespace-only strings all count as empty.
     */
    public static boolean isEmpty(String str) {
        return StringUtils.isBlank(str);
    }

    /**
     * Trims the input and compares it case-insensitively against six fixed names. Blank input is
     * false.
     */
    public static boolean isSingapore(String str) {
        if (isEmpty(str)) {
            return false;
        }
        if ("singapore".equalsIgnoreCase(str.trim()) ||
                "sg".equalsIgnoreCase(str.trim()) ||
                "spore".equalsIgnoreCase(str.trim()) ||
                "sgp".equalsIgnoreCase(str.trim()) ||
                "Singapura".equalsIgnoreCase(str.trim()) ||
                "新加坡".equalsIgnoreCase(str.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Random type-4 UUID in its 36-character hyphenated form.
     */
    public static String randomString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reports only the largest non-zero unit and drops the rest. For example, 90,061,000 ms (1 day
     * 1 h 1 min 1 s) gives "a day", 7,260,000 ms gives "2 hrs", and anything from 1 to 59 seconds
     * gives "1 m". Under one second the result is empty.
     */
    public static  String getDurationTime(long longTime){

        StringBuilder sb=new StringBuilder();
        long day = TimeUnit.MILLISECONDS.toDays(longTime);
        // Each unit is subtracted before the next is taken, so hours, minutes and seconds are
        // remainders below 24, 60 and 60.
        longTime-=TimeUnit.DAYS.toMillis(day);
        long hours = TimeUnit.MILLISECONDS.toHours(longTime);
        longTime-=TimeUnit.HOURS.toMillis(hours);
        long minute = TimeUnit.MILLISECONDS.toMinutes(longTime);
        longTime-=TimeUnit.MINUTES.toMillis(minute);
        long second = TimeUnit.MILLISECONDS.toSeconds(longTime);
        if(day!=0){
            if(day==1){
                sb.append("a day");
            }else{
                sb.append(day + " days");
            }
        }
        else if(hours!=0){
            if(hours==1){
                sb.append(hours + " hr");
            }else{
                sb.append(hours + " hrs");
            }
        }
        else if(minute!=0){
            if(minute==1){
                sb.append(minute + " min");
            }else{
                sb.append(minute + " mins");
            }
        }
        else if(second!=0){
            sb.append("1 m");
        }
        return sb.toString().trim();
    }


}
