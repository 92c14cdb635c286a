/*
 * Describes a request for a fence's centroid. It has the same shape as CurrentLocationRequest, but
 * its log line records the fence id instead of coordinates. Its purpose constant makes
 * FencesSyncWorker fetch nearby fences and then finish without registering any geofences.
 */
package cl.dorvalix.android.izit.utils.locationrequest;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.tracking.localtracking.LocalTracking;

public class FenceLocationRequest extends LocationRequest {

    public FenceLocationRequest(String fenceId, String latitude, String longitude, String accuracy) {
        super(fenceId, latitude, longitude, accuracy);
    }

    @Override
    public String getTrackingFileName() {
        return "Triggered Locations";
    }

    @Override
    public String getTrackingFileText() {
        // Logs the fence id rather than the coordinates, so the line stays meaningful even though
        // it concerns a fence centre and not the device.
        return "Fence centroid - (" + LocalTracking.getCurrentTimeIn24Hours() +") - " + getFenceId();
    }

    @Override
    public String getIndividualFenceTrackingFileName() {
        return "Fence - " + LocalTracking.getTrackingFileName();
    }

    @Override
    public int getFenceSyncWorkerPurpose() {
        return IzitConstants.WORKER_PURPOSE.FENCE_CENTROID_REQUEST;
    }
}
