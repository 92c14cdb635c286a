/*
 * Handles geofencing intents queued through JobIntentService, following the same steps as
 * GeofenceTransitionsIntentService. Entered fences are throttled per fence id using the stored
 * last request time, then recorded and sent to fence sync work. The triggering location is sent
 * too when CurrentLocationRequestTracker finds the user outside its range. enqueueWork must be
 * given the intent from Location Services, since onHandleWork reads the geofencing event straight
 * from it under one shared job ID.
 */
package cl.dorvalix.android.izit.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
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

public class GeofenceTransitionsJobService extends JobIntentService {

    private static final String TAG = GeofenceTransitionsJobService.class.getName();

    public static void enqueueWork(@NonNull Context context, @NonNull Intent intent) {
        enqueueWork(context, GeofenceTransitionsJobService.class, IzitConstants.JOBSERVICE.JOB_ID_GEOFENCE_SERVICE, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Returns quietly on a missing or failed event; nothing is recorded or scheduled.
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
                    // Parts are fenceId, latitude and longitude in that order; a request id
                    // missing either '@' fails here with an out-of-range index.
                    String fenceId = parts[0];
                    String latitude = parts[1];
                    String longitude = parts[2];
                    FenceLocationRequestEntity requestEntity =
                            dao.getFenceLocationRequest(fenceId);
                    // True when no request was ever recorded for this fence or the recorded one is
                    // older than the configured gap. With a 600 s gap, a fence last requested at t
                    // = 0 is skipped at t = 599 s and requested again at t = 601 s.
                    if (requestEntity == null || requestEntity.last_request_time +
                            TimeUnit.SECONDS.toMillis(IzitConstants.FENCE_REQUEST_DIFFERENCE_IN_SECONDS) < System.currentTimeMillis()) {
                        // Recording the new time before queuing the work means a burst of enter
                        // events for one fence within the gap yields a single request.
                        dao.insert(new FenceLocationRequestEntity(fenceId, System.currentTimeMillis()));
                        // Fence requests carry the coordinates taken from the id and a fixed
                        // accuracy string of 50, not the device's measured accuracy.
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

        // The triggering location is handled for any transition type.
        Location location = event.getTriggeringLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double accuracy = location.getAccuracy();
            CurrentLocationRequestTracker tracker = new CurrentLocationRequestTracker(this, latitude, longitude);
            if (!tracker.isUserWithinTheDefinedRange()) {
                tracker.saveCurrentLocationRequest();
                // Current-location requests pass an empty id and the device's measured accuracy.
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
     * Both request kinds flow through here, each supplying its own purpose value and tracking
     * names; the work name joins latitude and longitude with '@'.
     */
    private void scheduleWorkManager(LocationRequest request) {
        Data.Builder builder = new Data.Builder();
        builder.putString("LATITUDE", request.getLatitude());
        builder.putString("LONGITUDE", request.getLongitude());
        builder.putString("ACCURACY", request.getAccuracy());
        builder.putInt("FENCE_SYNC_WORKER_PURPOSE", request.getFenceSyncWorkerPurpose());
        if (Tracking.isMaximumLogsEnabled()) {
            builder.putString("TRACKING_FILE_NAME", request.getIndividualFenceTrackingFileName());
        }
        // The minimum-level log line is written immediately in this service rather than by the
        // worker.
        if (Tracking.isMinimumLogsEnabled()) {
            TrackingFactory.getLocalTracking(this, request.getTrackingFileName())
                    .trackLog(request.getTrackingFileText());
        }
        Data data = builder.build();
        WorkManagerScheduler.scheduleFencesSyncWork(this, request.getLatitude()+"@"+request.getLongitude(), data);
    }

}
