/*
 * Background work that finds the fences near a position and registers them as geofences. The
 * position comes either from the input data or from one fused location fix. startWork wraps the
 * asynchronous chain in a future. Every branch ends in finishWorker, which runs a deletion task
 * first when the purpose is daily sync and then calls the completion listener. That listener
 * destroys the tracking log and reports success, the only result ever set. The input keys
 * LATITUDE, LONGITUDE, ACCURACY, TRACKING_FILE_NAME and FENCE_SYNC_WORKER_PURPOSE choose the
 * branch, and the callbacks share workerPurpose, mTracking and the location fields.
 */
package cl.dorvalix.android.izit.workManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.DeleteLocationRequestsLoggedBefore10MinutesTask;
import cl.dorvalix.android.izit.download.NearbyFenceTask;
import cl.dorvalix.android.izit.geofencing.GeofenceManager;
import cl.dorvalix.android.izit.object.NearFence;
import cl.dorvalix.android.izit.tracking.Tracking;
import cl.dorvalix.android.izit.tracking.TrackingFactory;
import cl.dorvalix.android.izit.tracking.localtracking.LocalTracking;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;
import cl.dorvalix.android.izit.utils.SerializeObject;
import cl.dorvalix.android.izit.utils.Utils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;

public class FencesSyncWorker extends ListenableWorker {
    private static final String TAG = FencesSyncWorker.class.getName();
    /**
     * The purpose this worker's input gives; -1 means no purpose was given.
     */
    private int workerPurpose = -1;

    private Context mContext;

    // location updates are intended every 11 minutes
    private static final int UPDATE_INTERVAL_IN_MILLIS = 1000 * 60 * 11;
    /**
     * The fastest interval equals the normal one, so no faster fixes are accepted; with a single
     * update requested, this barely matters.
     */
    private static final int FASTEST_UPDATE_INTERVAL_IN_MILLIS =
            UPDATE_INTERVAL_IN_MILLIS;
    /**
     * A count of one makes the fused client end the request after the first delivered fix.
     */
    private static final int NUMBER_OF_LOCATION_REQUEST = 1;

    private Location mLocation;
    /**
     * Ensures only the first usable fix starts a fence fetch, even if another callback arrives
     * before updates are removed.
     */
    private boolean isProcessingWithLocation = false;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    /**
     * Only created when TRACKING_FILE_NAME is present; otherwise every track call does nothing.
     */
    private Tracking mTracking;

    interface CompletionListener {
        void onComplete();
    }

    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public FencesSyncWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        mContext = appContext;
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // getFuture runs attachCompleter at once, and the object it returns serves only to
        // describe the future when debugging.
        return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
            @Nullable
            @Override
            public Object attachCompleter(@NonNull final CallbackToFutureAdapter.Completer<Result> completer) {
                CompletionListener completionListener = new CompletionListener() {
                    @Override
                    public void onComplete() {
                        // Tracking is torn down and nulled before reporting success, so any late
                        // track call becomes a no-op instead of writing to a destroyed log.
                        if (mTracking != null) {
                            mTracking.destroy();
                            mTracking = null;
                        }
                        completer.set(Result.success());
                    }
                };
                // The chain may finish synchronously, for example when location is off and no
                // notification is due, so the completer can be set before attachCompleter even
                // returns.
                syncFences(completionListener);
                return completionListener;
            }
        });
    }

    private void syncFences(final CompletionListener listener) {

        Data data = getInputData();
        String latitude = data.getString("LATITUDE");
        String longitude = data.getString("LONGITUDE");
        String accuracy = data.getString("ACCURACY");
        String trackingFileName = data.getString("TRACKING_FILE_NAME");

        // A missing key yields -1, which leaves the purpose unset for the branches below.
        workerPurpose = data.getInt("FENCE_SYNC_WORKER_PURPOSE", -1);
        if (trackingFileName != null) {
            mTracking = TrackingFactory.getLocalTracking(mContext, trackingFileName);
        }

        track(TAG, "--------------onCreate()----------------");

        // Purpose 3: sync after a reboot
        if (workerPurpose == IzitConstants.WORKER_PURPOSE.REBOOT) {
            // With location off after a reboot, the saved geofence list is reused instead of
            // fetching fences, since no position can be obtained.
            if (Utils.getLocationServiceMode(mContext) == Settings.Secure.LOCATION_MODE_OFF) {
                track("Reboot - Location is off");
                String geofenceListStr = SaveVariablesUtils.getGeofences(mContext);
                // The stored string is deserialized back into the list written earlier; a null
                // result skips setup and ends the work.
                ArrayList<NearFence> geofences = (ArrayList<NearFence>) SerializeObject.stringToObject(geofenceListStr);

                if (geofences != null && Utils.isLocationPermissionAccepted(mContext)) {
                    setupGeofences(geofences, listener);
                } else {
                    finishWorker(listener);
                }
            } else {
                track("Reboot - Location is available");
                if (Utils.isLocationPermissionAccepted(mContext)) {
                    requestLocation(listener);
                } else {
                    finishWorker(listener);
                }
            }
        } else {
            if (Utils.getLocationServiceMode(mContext) == Settings.Secure.LOCATION_MODE_OFF) {
                // The saved time is the same one written after every fence fetch, so either a
                // recent sync or a recent notification suppresses this reminder.
                if (Utils.checkIfLastFencesSyncTwoDaysBack(mContext)) {
                    Utils.sendNotification(mContext, R.string.alert_turn_on_location_title,
                            R.string.alert_turn_on_location_message, 1);
                    // Save the time of notification so we can notify again after 2 days.
                    SaveVariablesUtils.saveLastFencesSyncedTime(mContext, System.currentTimeMillis());
                }

                finishWorker(listener);

            } else {
                if (Utils.isLocationPermissionAccepted(mContext)) {
                    // All three values must be present to skip the location fix; if any one is
                    // missing, a fresh high-accuracy fix is requested instead.
                    if (latitude != null && longitude != null && accuracy != null) {
                        addNearbyGeofences(listener, latitude, longitude, accuracy);
                    } else {
                        requestLocation(listener);
                    }
                } else {
                    finishWorker(listener);
                }
            }
        }
    }

    /**
     * Runs NearbyFenceTask for the given position. A successful fetch is either registered as
     * geofences or, for a centroid request, only logged. Both success and failure record the sync
     * time, so a failed fetch still counts as a sync for the two-day notification check.
     */
    private void addNearbyGeofences(final CompletionListener listener, String latitude, String longitude, String accuracy) {
        @SuppressLint("StaticFieldLeak") NearbyFenceTask nearbyFenceTask = new NearbyFenceTask(mContext, mTracking, new NearbyFenceTask.NearFenceListener() {
            @Override
            public void onSuccess(final ArrayList<NearFence> geofences) {
                if (Tracking.isMinimumLogsEnabled()) {
                    String currentTime = LocalTracking.getCurrentTimeIn24Hours();
                    track("Response (" + currentTime + ") - " + Utils.nearFenceList(geofences));
                }
                // Save the time of the sync.
                SaveVariablesUtils.saveLastFencesSyncedTime(mContext, System.currentTimeMillis());

                // Purpose 4: fence location request, geofences are not set up
                if (workerPurpose == IzitConstants.WORKER_PURPOSE.FENCE_CENTROID_REQUEST) {
                    finishWorker(listener);
                } else {
                    setupGeofences(geofences, listener);
                }

            }

            @Override
            public void onFail() {
                // Save the time of the sync.
                SaveVariablesUtils.saveLastFencesSyncedTime(mContext, System.currentTimeMillis());

                finishWorker(listener);
            }
        });

        // The arguments are passed in the order latitude, longitude, accuracy, all as strings.
        nearbyFenceTask.execute(latitude, longitude, accuracy);
    }

    private void setupGeofences(ArrayList<NearFence> geofences, final CompletionListener listener) {
        GeofenceManager geofenceManager = new GeofenceManager(mContext);

        // The listener is attached before updateGeofences so that a result reported during that
        // call is not missed; the work ends whether or not registration succeeded.
        geofenceManager.addOnCompletionListener(new GeofenceManager.OnCompletionListener() {
            @Override
            public void onResult(boolean success) {
                track(TAG, " - Geofences added, " + success);
                finishWorker(listener);
            }
        });
        geofenceManager.updateGeofences(geofences);
    }

    /**
     * Asks the fused provider for one high-accuracy fix and hands it to addNearbyGeofences, which
     * keeps the rest of the flow the same as when coordinates arrive in the input.
     */
    private void requestLocation(CompletionListener listener) {
        track(TAG, "- Get location");

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mLocation = locationResult.getLastLocation();

                // Results without a last location are ignored, and the worker keeps waiting for
                // the next delivery.
                if (mLocation != null && !isProcessingWithLocation) {
                    isProcessingWithLocation = true;

                    if (mFusedLocationClient != null) {
                        // Updates are stopped explicitly as soon as a fix is accepted, rather than
                        // relying only on the single-update count.
                        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    }

                    // The values become strings in the same form the input data uses; for example,
                    // an accuracy of 12.5f becomes "12.5".
                    String latitude = String.valueOf(mLocation.getLatitude());
                    String longitude = String.valueOf(mLocation.getLongitude());
                    String accuracy = String.valueOf(mLocation.getAccuracy());

                    track(TAG, "- Got location - " + latitude + ", " + longitude + ", " + accuracy);
                    addNearbyGeofences(listener, latitude, longitude, accuracy);
                }
            }
        };


        // This is the Play services LocationRequest, not the abstract class of the same name in
        // the utils package.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setNumUpdates(NUMBER_OF_LOCATION_REQUEST);
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLIS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLIS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // WorkManager calls startWork on the main thread, so this looper delivers the callback
        // there.
        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper
                .myLooper());

    }

    private void track(String trackLog) {
        if (mTracking != null)
            mTracking.trackLog(trackLog);
    }

    private void track(String tag, String trackLog) {
        if (mTracking != null)
            mTracking.trackLog(tag, trackLog);
    }

    /**
     * The single exit point for every branch; the listener runs only after the deletion task
     * reports back, or immediately for other purposes.
     */
    private void finishWorker(final CompletionListener listener) {
        // Purpose 2: also delete location requests logged before 10 minutes
        if (workerPurpose == IzitConstants.WORKER_PURPOSE.DAILY_SYNC) {
            @SuppressLint("StaticFieldLeak") DeleteLocationRequestsLoggedBefore10MinutesTask task = new DeleteLocationRequestsLoggedBefore10MinutesTask(new DeleteLocationRequestsLoggedBefore10MinutesTask.DeleteRequestsListener() {
                @Override
                public void onDelete() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            task.execute(mContext);
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }
}
