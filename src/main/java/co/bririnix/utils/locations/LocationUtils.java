/*
 * Holds location-update constants and formats a Location as a "latitude, longitude" string with
 * eight decimals.
 */
package co.bririnix.utils.locations;

import android.content.Context;
import android.location.Location;

public final class LocationUtils {

    private static final String EMPTY_STRING = new String();

    public static final String APPTAG = "LocationUpdate";
    public static final String SHARED_PREFERENCES = "com.android.location.SHARED_PREFERENCES";
    public static final String KEY_UPDATES_REQUESTED = "com.android.location.KEY_UPDATES_REQUESTED";
    private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final int FAST_CEILING_IN_SECONDS = 1;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * Equals UPDATE_INTERVAL_IN_SECONDS (5) times MILLISECONDS_PER_SECOND (1000) but is written as
     * a literal, so the two must be kept in step by hand. The same holds for the 1000 ceiling
     * below.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * For example, latitude -33.86 and longitude 151.2 become "-33.86000000, 151.20000000", and a
     * null location gives an empty string. String.format uses the default locale, so some locales
     * print a comma as the decimal separator.
     */
    public static String getLatLng(Context context, Location location) {

        // Format the location as "latitude, longitude"
        if (location != null)
            return String.format("%1$.8f, %2$.8f",
                    location.getLatitude(),
                    location.getLongitude());
        else
            return EMPTY_STRING;
    }

}
