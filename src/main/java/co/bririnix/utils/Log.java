/*
 * Wraps android.util.Log for the verbose, debug, error, info and warning levels, each with and
 * without a Throwable. Every call logs only while isShow is true, tags the line with the prefix
 * plus the given class's simple name, and drops any Exception the logging throws.
 */
package co.bririnix.utils;

public class Log {
    /**
     * Checked first by every method; while it is false, no tag is built and nothing is written.
     */
    private static boolean isShow;

    /**
     * The tag is this prefix plus the caller's simple class name, e.g.
     * "BririNix:BririNixUtil".
     */
    private static String LOGTAG_PREFIX = "BririNix:";

    public static void v(Class cls, String message)
    {
        if (isShow)
        {
            // The tag is built inside the try, so a null cls, whose getSimpleName call throws
            // NullPointerException, is swallowed along with any platform failure and the call just
            // returns.
            try
            {
                android.util.Log.v(LOGTAG_PREFIX + cls.getSimpleName(), message);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * The Throwable overloads pass it through, so the platform logger appends its stack trace to
     * the message.
     */
    public static void v(Class cls, String message, Throwable throwable)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.v(LOGTAG_PREFIX + cls.getSimpleName(), message, throwable);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public static void d(Class cls, String message)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.d(LOGTAG_PREFIX + cls.getSimpleName(), message);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public static void d(Class cls, String message, Throwable throwable)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.d(LOGTAG_PREFIX + cls.getSimpleName(), message, throwable);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Error level; FaceBookImageUtil sends its Graph responses and failures through this
     * two-argument form.
     */
    public static void e(Class cls, String message)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.e(LOGTAG_PREFIX + cls.getSimpleName(), message);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public static void e(Class cls, String message, Throwable throwable)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.e(LOGTAG_PREFIX + cls.getSimpleName(), message, throwable);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public static void i(Class cls, String message)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.i(LOGTAG_PREFIX + cls.getSimpleName(), message);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public static void i(Class cls, String message, Throwable throwable)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.i(LOGTAG_PREFIX + cls.getSimpleName(), message, throwable);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Warning level, with the same gate, tag and swallowed exceptions as the others.
     */
    public static void w(Class cls, String message)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.w(LOGTAG_PREFIX + cls.getSimpleName(), message);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public static void w(Class cls, String message, Throwable throwable)
    {
        if (isShow)
        {
            try
            {
                android.util.Log.w(LOGTAG_PREFIX + cls.getSimpleName(), message, throwable);
            }
            catch (Exception ignored)
            {
            }
        }
    }
}
