/*
 * Starts activities in two ways. The start overloads all pass through the four-argument version,
 * which builds an explicit Intent for a class, attaches extras and flags when given, and calls
 * startActivity on the supplied context. startByPackageName instead uses findIntent to resolve
 * another installed package's launch intent and starts it. The value -1 means "add no flags", so
 * it cannot be passed as a real flag.
 */
package co.bririnix.utils.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.Serializable;

public class LaunchIntent {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
     */
    public static <T> void start(Context context, Class<T> cls) {
        start(context, cls, Intent.FLAG_ACTIVITY_NEW_TASK, null);
    }

    public static <T> void start(Context context, Class<T> cls, int flag) {
        start(context, cls, flag, null);
    }

    /**
     * Passes the -1 sentinel, so only the extras are applied and no launch flag is added.
     */
    public static <T> void start(Context context, Class<T> cls, Bundle extras) {
        start(context, cls, -1, extras);
    }

    public static <T> void start(Context context, Class<T> cls, int flag, Bundle extras) {

        Intent intent = new Intent(context, cls);

        if( extras != null )
            intent.putExtras(extras);

        // addFlags ORs onto any existing flags. -1 is skipped because it is the no-flag sentinel;
        // as an int it has every bit set and would otherwise OR in every flag.
        if (flag != -1)
            intent.addFlags(flag);

        context.startActivity(intent);
    }

    @Deprecated
    public static <T> void startWithExtra(Context context, Class<T> cls, String field, Object obj) throws NullPointerException {

        Intent intent = new Intent(context, cls);
        // setFlags replaces the whole flag set, unlike the addFlags used in start.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only the listed types are written, and anything else, including null, leaves the intent
        // with no extra for field. Integer, String, Long, Float and Boolean are all Serializable,
        // so they must be tested before the Serializable branch to keep their typed extras.
        if (obj instanceof Integer) {
            intent.putExtra(field, (Integer) obj);

        } else if (obj instanceof String) {
            intent.putExtra(field, obj.toString());

        } else if (obj instanceof Long) {
            intent.putExtra(field, (Long) obj);

        } else if (obj instanceof Float) {
            intent.putExtra(field, (Float) obj);

        } else if (obj instanceof Boolean) {
            intent.putExtra(field, (Boolean) obj);
        } else if (obj instanceof Serializable) {
            intent.putExtra(field, (Serializable) obj);
        }

        context.startActivity(intent);
    }

    /**
     * Scans the installed applications for a package name that matches ignoring case and returns
     * that package's launch intent. It returns null for a null activity, a null or empty name, no
     * match, or a package with no launchable activity.
     */
    private static Intent findIntent(Activity activity, final String packageName) {

        if (activity == null || packageName == null || packageName.equals("")) {
            return null;
        }

        Intent launchIntent;

        PackageManager packageManager = activity.getPackageManager();

        for (ApplicationInfo app : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {

            String pName = app.packageName;

            // Case-insensitive, so a differently cased input still matches. The installed name
            // pName, not the caller's spelling, is what gets resolved.
            if (pName.equalsIgnoreCase(packageName)) {

                launchIntent = packageManager.getLaunchIntentForPackage(pName);

                return launchIntent;
            }
        }

        return null;
    }

    public static void startByPackageName(Activity activity, final String packageName) {

        Intent launchIntent = findIntent(activity, packageName);

        if (launchIntent != null) {

            // setFlags discards any flags the launch intent already carried and keeps only
            // FLAG_ACTIVITY_NEW_TASK.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(launchIntent);
        }
    }

}
