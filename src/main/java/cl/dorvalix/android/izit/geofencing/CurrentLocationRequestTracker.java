/*
 * Tells whether a location lies within 500 m of the location of the last stored request. The
 * previous coordinates are kept as strings in SaveVariablesUtils. isUserWithinTheDefinedRange
 * compares them with the coordinates given to the constructor, and saveCurrentLocationRequest
 * stores those coordinates as the new reference. Checking must come before saving, because after
 * saving the point is compared with itself, the distance is 0 and the result is true.
 */
package cl.dorvalix.android.izit.geofencing;

import android.content.Context;
import android.location.Location;

import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

public class CurrentLocationRequestTracker {

    private static final int MINIMUM_DISTANCE_IN_METERS_TO_REQUEST_SERVER = 500;
    private Context mContext;
    private double currentRequestLatitude;
    private double currentRequestLongitude;

    public CurrentLocationRequestTracker(Context context, double requestLat, double requestLong) {
        this.currentRequestLatitude = requestLat;
        this.currentRequestLongitude = requestLong;
        this.mContext = context;
    }

    /**
     * Returns true if distance to current request is less than MINIMUM_DISTANCE_IN_METERS_TO_REQUEST_SERVER
     */
    public boolean isUserWithinTheDefinedRange () {
        Location lastLoc = new Location("Last request");
        lastLoc.setLatitude(getLastRequestLatitude());
        lastLoc.setLongitude(getLastRequestLongitude());
        Location currentLoc = new Location("Current request");
        currentLoc.setLatitude(currentRequestLatitude);
        currentLoc.setLongitude(currentRequestLongitude);
        double distanceInMeters = lastLoc.distanceTo(currentLoc);
        // The test is strictly less than: for example, 499.9 m gives true, while 500 m or more
        // gives false.
        return distanceInMeters < MINIMUM_DISTANCE_IN_METERS_TO_REQUEST_SERVER;
    }

    private double getLastRequestLatitude() {
        String lat = SaveVariablesUtils.getLastCurrentLocationRequestLat(mContext);
        try {
            // A null or unparsable stored value falls back to 0, so with no saved request the
            // comparison is made against (0, 0).
            return Double.parseDouble(lat);
        } catch (Exception e) { return 0; }
    }

    private double getLastRequestLongitude() {
        String lon = SaveVariablesUtils.getLastCurrentLocationRequestLong(mContext);
        try {
            return Double.parseDouble(lon);
        } catch (Exception e) { return 0; }
    }

    public void saveCurrentLocationRequest() {
        try {
            SaveVariablesUtils.setLastCurrentLocationRequestLat(mContext, String.valueOf(this.currentRequestLatitude));
            SaveVariablesUtils.setLastCurrentLocationRequestLong(mContext, String.valueOf(this.currentRequestLongitude));
        } catch (Exception e){}
    }
}
