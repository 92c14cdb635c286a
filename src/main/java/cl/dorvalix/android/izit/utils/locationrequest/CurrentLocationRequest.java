/*
 * Describes a location request that came from a device position. Its tracking line stamps the
 * current time before the latitude and longitude, and it shares the "Triggered Locations" file
 * with FenceLocationRequest. The per-fence file name is built from LocalTracking's current
 * tracking file name, and the sync purpose is the current-location one.
 */
package cl.dorvalix.android.izit.utils.locationrequest;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.tracking.localtracking.LocalTracking;

public class CurrentLocationRequest extends LocationRequest {

    public CurrentLocationRequest(String fenceId, String latitude, String longitude, String accuracy) {
        super(fenceId, latitude, longitude, accuracy);
    }

    @Override
    public String getTrackingFileName() {
        return "Triggered Locations";
    }

    @Override
    public String getTrackingFileText() {
        // Produces text of the shape "(time) - latitude, longitude", using the coordinate strings
        // exactly as they were passed to the constructor.
        return "(" + LocalTracking.getCurrentTimeIn24Hours() +") - " + getLatitude() + ", " + getLongitude();
    }

    @Override
    public String getIndividualFenceTrackingFileName() {
        return "Fence - " + LocalTracking.getTrackingFileName();
    }

    @Override
    public int getFenceSyncWorkerPurpose() {
        return IzitConstants.WORKER_PURPOSE.CURRENT_LOCATION_REQUEST;
    }
}
