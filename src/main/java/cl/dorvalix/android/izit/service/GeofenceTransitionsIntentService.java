/*
 * Reacts to geofence events delivered as intents. For each fence entered, it parses the fence id
 * and coordinates from the request id. It skips fences requested too recently, using a per-fence
 * timestamp in the location-requests database, then records the new time and schedules a fence
 * sync. Separately, the event's triggering location is checked with CurrentLocationRequestTracker
 * and, when the user is outside its range, saved and scheduled too. Both paths end in
 * scheduleWorkManager, which packs the request into WorkManager Data and may write a local
 * tracking log.
 */
package cl.dorvalix.android.izit.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import androidx.work.Data;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.geofencing.CurrentLocationRequestTracker;
import cl.dorvalix.android.izit.room.FenceLocationRequestDao;
import cl.dorvalix.android.izit.room.FenceLocationRequestEntity;
import cl.dorvalix.android.izit.room.LocationRequestsDatabase;
import cl.dorvalix.android.izit.tracking.Tracking;
import cl.dorvalix.android.izit.tracking.TrackingFactory;
import cl.dorvalix.android.izit.utils.locationrequest.CurrentLocationRequest;
import cl.dorvalix.android.izit.utils.locationrequest.FenceLocationRequest;
import cl.dorvalix.android.izit.utils.locationrequest.LocationRequest;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeofenceTransitionsIntentService extends IntentService {

    private static final String TAG = GeofenceTransitionsIntentService.class.getName();

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    /**
     * Handles a geofencing event delivered through an Intent.
     *
     * @param intent Sent by Location Services, carrying the geofencing event.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // A null event or one reporting an error is dropped before any database access.
        if (event == null) {
            return;
        }

        if (event.hasError()) {
            return;
        }

        FenceLocationRequestDao dao = LocationRequestsDatabase.getDatabase(this).fenceRequestDao();

        // Get the transition type.
        int geofenceTransition = event.getGeofenceTransition();
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<Geofence> triggeredGeofences = event.getTriggeringGeofences();
            if (triggeredGeofences != null) {
                for (Geofence fence : triggeredGeofences) {
                    // Request id format: fenceId@latitude@longitude
                    String parts[] = fence.getRequestId().split("@");
                    // The request id must contain at least two '@' separators; fewer would leave
                    // parts[1] or parts[2] out of range.
                    String fenceId = parts[0];
                    String latitude = parts[1];
                    String longitude = parts[2];
                    FenceLocationRequestEntity requestEntity =
                            dao.getFenceLocationRequest(fenceId);
                    // Per-fence throttle: a request goes out only if none was recorded or the last
                    // one is older than FENCE_REQUEST_DIFFERENCE_IN_SECONDS. For a 300 s gap and a
                    // record at 1,000,000 ms, the next request is sent only after 1,300,000 ms.
                    if (requestEntity == null || requestEntity.last_request_time +
                            TimeUnit.SECONDS.toMillis(IzitConstants.FENCE_REQUEST_DIFFERENCE_IN_SECONDS) < System.currentTimeMillis()) {
                        // The time is stored before scheduling so that further enter events for
                        // this fence inside the window are skipped.
                        dao.insert(new FenceLocationRequestEntity(fenceId, System.currentTimeMillis()));
                        scheduleWorkManager(new FenceLocationRequest(
                                fenceId,
                                latitude,
                                longitude,
                                "50")
                        );
                    }
                }
            }
        }

        // Runs for every transition type, not just enter, whether or not any fence was scheduled
        // above.
        Location location = event.getTriggeringLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double accuracy = location.getAccuracy();
            CurrentLocationRequestTracker tracker = new CurrentLocationRequestTracker(this, latitude, longitude);
            // Nothing is scheduled while the user stays within the tracker's range; otherwise the
            // location is saved through the tracker before the work is queued.
            if (!tracker.isUserWithinTheDefinedRange()) {
                tracker.saveCurrentLocationRequest();
                scheduleWorkManager(new CurrentLocationRequest(
                                "",
                                String.valueOf(latitude),
                                String.valueOf(longitude),
                                String.valueOf(accuracy)
                        )
                );
            }
        }
    }

    /**
     * Copies the request's coordinates, accuracy and worker purpose into Data; the work name is
     * latitude@longitude, so requests for the same coordinates are queued under the same name.
     */
    private void scheduleWorkManager(LocationRequest request) {
        Data.Builder builder = new Data.Builder();
        builder.putString("LATITUDE", request.getLatitude());
        builder.putString("LONGITUDE", request.getLongitude());
        builder.putString("ACCURACY", request.getAccuracy());
        builder.putInt("FENCE_SYNC_WORKER_PURPOSE", request.getFenceSyncWorkerPurpose());
        // The per-fence tracking file name reaches the worker only with maximum logging on, while
        // the minimum-logging entry below is written here, at scheduling time.
        if (Tracking.isMaximumLogsEnabled()) {
            builder.putString("TRACKING_FILE_NAME", request.getIndividualFenceTrackingFileName());
        }
        if (Tracking.isMinimumLogsEnabled()) {
            TrackingFactory.getLocalTracking(this, request.getTrackingFileName())
                    .trackLog(request.getTrackingFileText());
        }
        Data data = builder.build();
        WorkManagerScheduler.scheduleFencesSyncWork(this, request.getLatitude()+"@"+request.getLongitude(), data);
    }


}
