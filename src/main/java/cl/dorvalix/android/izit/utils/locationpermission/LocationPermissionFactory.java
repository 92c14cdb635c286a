package cl.dorvalix.android.izit.utils.locationpermission;

import android.app.Activity;
import android.os.Build;

public class LocationPermissionFactory {
    /**
     * This factory determine based on the android version which should be the way we use the location permission.
     *
     * @param activity - our parent activity
     * @param listener - where we listen for activity events.
     * @return LocationPermission
     */
    public static LocationPermission getLocationPermission(Activity activity, LocationPermission.LocationPermissionListener listener) {
        // Q is API level 29. Below it there is only the foreground permission, at it both
        // permissions are asked together, and from 30 up the background one is asked separately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new LocationPermissionPreOS10(activity, listener);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return new LocationPermissionOS10(activity, listener);
        } else {
            return new LocationPermissionOS11AndUp(activity, listener);
        }
    }
}
