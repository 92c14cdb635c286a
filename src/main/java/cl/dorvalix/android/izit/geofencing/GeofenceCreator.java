package cl.dorvalix.android.izit.geofencing;

import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Helper class, which is responsible for creating and removing Geofences
 */
class GeofenceCreator {
    /**
     * onDestroy nulls both fields. After that, every method does nothing and never calls its
     * listener.
     */
    private GeofencingClient mGeofencingClient;
    private Context context;

    GeofenceCreator(Context context) {
        this.context = context;
        mGeofencingClient = LocationServices.getGeofencingClient(context);
    }

    /**
     * This method add Geofences. GeofencingClient is also used to add and remove Geofence.
     * Check the result by listening to {@link onGeofenceAddedListener}
     */
    void addGeofences(final onGeofenceAddedListener listener, List<Geofence> geofences) {
        // With no client or context, nothing is registered and the listener is not invoked.
        if (mGeofencingClient != null) {
            if (context != null)
                mGeofencingClient.addGeofences(GeofenceUtils.getGeofencingRequest(geofences), GeofenceUtils.getGeofencePendingIntent(context))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        // Only success or failure is passed on. The task's exception is dropped.
                        public void onComplete(Task<Void> task) {
                            listener.onResult(task.isSuccessful());
                        }
                    });
        }
    }

    /**
     * Removes existing geofences added through addGeofences.
     * This method uses a Geofence Pending intent to remove Geofences.
     * Check the result by listening to {@link onGeofenceRemovedListener}
     */
    void removeGeofences(final onGeofenceRemovedListener listener) {

        // This removes every geofence registered with the shared pending intent, which is the one
        // addGeofences uses.
        if (mGeofencingClient != null && context != null) {
            mGeofencingClient.removeGeofences(GeofenceUtils.getGeofencePendingIntent(context))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    listener.onResult(task.isSuccessful());
                }
            });
        }
    }

    /**
     * This method is used to remove GeoFences based on geofence ids.
     */
    void removeGeofences(final onGeofenceRemovedListener listener, List<String> list) {
        if (mGeofencingClient != null && context != null) {
            // The ids must equal the request ids set when the geofences were built.
            mGeofencingClient.removeGeofences(list)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    listener.onResult(task.isSuccessful());
                }
            });
        }
    }

    /**
     * addGeofences reports its result through this listener.
     */
    public interface onGeofenceAddedListener {
        void onResult(boolean success);
    }

    /**
     * Both removeGeofences overloads report their result through this listener.
     */
    public interface onGeofenceRemovedListener {
        void onResult(boolean success);
    }

    /**
     * Only the references are dropped. Geofences already registered stay in place.
     */
    void onDestroy() {
        if (context != null)
            context = null;
        if (mGeofencingClient != null)
            mGeofencingClient = null;
    }
}
