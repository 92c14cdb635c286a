package cl.dorvalix.android.izit.tracking;

import android.content.Context;

import cl.dorvalix.android.izit.tracking.localtracking.LocalTracking;

public class TrackingFactory {

    private TrackingFactory() {
    }

    /**
     * A trail kept in a local file named after fileName.
     */
    public static Tracking getLocalTracking(Context context, String fileName) {
        return new LocalTracking(context, fileName);
    }
}
