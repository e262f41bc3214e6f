/*
 * Reads the device's last known location and checks whether it lies inside a fixed latitude and
 * longitude box. getLastKnownLoc takes the GPS fix first and falls back to the network fix, and
 * localiztionCheck calls it and tests the result against the four bounds. The LocationManager is
 * stored in a static field that is re-fetched on every call.
 */
package co.bririnix.utils.locations;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class PositionUtils {
    private static LocationManager locationManager;

    /**
     * All four bounds are exclusive. Latitudes here are negative, so the MAX value -10.5 is north
     * of the MIN value -41.0.
     */
    private static double auLatitudeMAX = -10.5;
    private static double auLatitudeMIN = -41.0;
    private static double auLongitudeMAX = 153.5;
    private static double auLongitudeMIN = 113.0;

    public static Location getLastKnownLoc(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location ret = null;
        if (locationManager != null) {
            // Any exception, such as the SecurityException thrown without location permission, is
            // swallowed. ret is returned as it stood, which is null if no fix had been read yet.
            try {
                // getProviders(true) lists only enabled providers, so when GPS is disabled the
                // method goes straight to the network check.
                List<String> providers = locationManager.getProviders(true);
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    ret = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (ret == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    ret = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (Exception e) {
            }
        }

        return ret;
    }

    public static boolean localiztionCheck(Context context) {
        Location ret = getLastKnownLoc(context);
        if (ret != null) {
            double currentLatitude = ret.getLatitude();
            double currentLongitude = ret.getLongitude();
            // Example: latitude -33.9 and longitude 151.2 pass all four strict checks and return
            // true. A point lying exactly on a bound, or no fix at all, returns false.
            if (currentLatitude < auLatitudeMAX && currentLatitude > auLatitudeMIN && currentLongitude < auLongitudeMAX && currentLongitude > auLongitudeMIN) {
                return true;
            }
        }
        return false;
    }

}
