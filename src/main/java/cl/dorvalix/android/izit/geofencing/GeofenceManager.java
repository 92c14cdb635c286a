package cl.dorvalix.android.izit.geofencing;

import android.content.Context;

import cl.dorvalix.android.izit.object.NearFence;

import java.util.ArrayList;

/**
 * Single use: the first success or failure runs onDestroy, which nulls the creator and the store
 * helper. After that, every call just reports failure, so each update needs a new instance.
 */
public class GeofenceManager {
    private GeofenceCreator geofenceCreator;
    private GeofenceStoreHelper geofenceStoreHelper;
    private OnCompletionListener onCompletionListener;

    public GeofenceManager(Context context) {
        geofenceCreator = new GeofenceCreator(context);
        geofenceStoreHelper = new GeofenceStoreHelper(context);
    }

    /**
     * The listener notifies if tasks (e.g. removal of old geofence, addition of new geofence, etc)
     * has been successfully executed.
     * @param onCompletionListener
     */
    public void addOnCompletionListener(OnCompletionListener onCompletionListener) {
        // Only one listener is kept. Set it before starting an operation, or the results are not
        // delivered.
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * This method removes the current Geofences, replace them with the new fences saved in updatedFences.
     * @param updatedFences
     */
    public void updateGeofences(final ArrayList<NearFence> updatedFences) {
        if (updatedFences == null) {
            failed();
            return;
        }
        // Adding happens only after a successful removal. On failure, removeAllGeofences reports
        // and tears down, so this callback is never reached and is only called with true.
        removeAllGeofences(new FenceTaskListener() {
            @Override
            public void onResult(boolean success) {
                addGeofences(updatedFences);
            }
        });
    }

    /**
     * First calls GeofenceCreator to remove Geofence, and if the removal is successful then removes the stored ones.
     * finally call {@link FenceTaskListener}.
     * @param fenceTaskListener
     */
    public void removeAllGeofences(final FenceTaskListener fenceTaskListener) {
        // The creator is null after teardown.
        if (geofenceCreator == null) {
            failed();
            return;
        }
        geofenceCreator.removeGeofences(new GeofenceCreator.onGeofenceRemovedListener() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    failed();
                } else {
                    // The stored copy is cleared only after the system removal succeeded, so the
                    // two stay in step.
                    if (geofenceStoreHelper != null) {
                        geofenceStoreHelper.removeGeofences();
                    }
                    // With a follow-up listener, that listener finishes the operation. Without
                    // one, removal alone counts as success and ends the instance.
                    if (fenceTaskListener != null) {
                        fenceTaskListener.onResult(success);
                    } else {
                        success();
                    }
                }
            }
        });
    }

    /**
     * This methods checks if we can add Geofence and also it is important to save the same locally
     * @param updatedFences
     */
    private void addGeofences(final ArrayList<NearFence> updatedFences) {
        if (geofenceCreator == null) {
            failed();
            return;
        }
        geofenceCreator.addGeofences(new GeofenceCreator.onGeofenceAddedListener() {
            @Override
            public void onResult(boolean success) {
                // Fences are saved locally only after the system accepted them, so the store
                // mirrors what is registered.
                if (!success) {
                    failed();
                    return;
                } else {
                    //Saving geofence here.
                    geofenceStoreHelper.saveGeofences(updatedFences);
                    GeofenceManager.this.success();
                }
            }
        }, GeofenceUtils.getGeofenceList(updatedFences));
    }

    /**
     * The listener is notified before teardown, so it may still read state.
     */
    private void success() {
        if (onCompletionListener != null) {
            onCompletionListener.onResult(true);
        }
        onDestroy();
    }

    private void failed() {
        if (onCompletionListener != null) {
            onCompletionListener.onResult(false);
        }
        onDestroy();
    }

    /**
     * Nulling both helpers makes this instance unusable from here on.
     */
    private void onDestroy() {
        if (geofenceCreator != null) {
            geofenceCreator.onDestroy();
            geofenceCreator = null;
        }
        if (geofenceStoreHelper != null) {
            geofenceStoreHelper.onDestroy();
            geofenceStoreHelper = null;
        }
    }


    public interface OnCompletionListener {
        void onResult(boolean success);
    }

    public interface FenceTaskListener {
        void onResult(boolean success);
    }

}
