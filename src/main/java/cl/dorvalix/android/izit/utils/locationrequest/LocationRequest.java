/*
 * Abstract holder for a fence id and a position. Subclasses decide the tracking file names, the
 * log line and the worker purpose constant. The coordinates and accuracy are kept as the strings
 * supplied, with no parsing or checks, so null values pass straight through to the getters.
 */
package cl.dorvalix.android.izit.utils.locationrequest;

public abstract class LocationRequest {
    private String fenceId;
    private String latitude;
    private String longitude;
    private String accuracy;

    public LocationRequest(String fenceId, String latitude, String longitude, String accuracy) {
        this.fenceId = fenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public String getFenceId() {
        return fenceId;
    }

    /**
     * The fence id is the only field that can change after construction; the position fields have
     * no setters.
     */
    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public abstract String getTrackingFileName();
    public abstract String getTrackingFileText();
    public abstract String getIndividualFenceTrackingFileName();
    /**
     * The int returned here is meant to match the FENCE_SYNC_WORKER_PURPOSE values that
     * FencesSyncWorker compares against IzitConstants.WORKER_PURPOSE.
     */
    public abstract int getFenceSyncWorkerPurpose();
}
