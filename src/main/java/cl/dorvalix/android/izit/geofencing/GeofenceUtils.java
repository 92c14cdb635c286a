package cl.dorvalix.android.izit.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cl.dorvalix.android.izit.object.NearFence;
import cl.dorvalix.android.izit.receiver.GeofenceBroadcastReceiver;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for Geofence. Methods of this class should be the single source of truth for
 * constants/calculations used by the rest of the app when making
 * calls to the Geofencing APIs.
 */
public class GeofenceUtils {
    private static final int MINIMUM_FENCE_RADIUS_IN_METERS = 200;

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent on every call.
     * That is what lets removal by intent remove the geofences added earlier.
     */
    static PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates a GeofencingRequest object using geofences provided.
     */
    static GeofencingRequest getGeofencingRequest(List<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER fires an enter event at once for fences the device is already
        // inside.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Creates Geofence objects using NearFence objects.
     */
    public static List<Geofence> getGeofenceList(List<NearFence> fences) {
        String id; String lat; String lon; int radius; long expirationInSecs;
        List<Geofence> geofences = new ArrayList<>();
        // fences must not be null. Each lat and lon must parse as a double, or Double.valueOf
        // throws while the list is built.
        for (NearFence fence: fences) {
            id = fence.getId();
            lat = fence.getLat();
            lon = fence.getLon();
            radius = fence.getRadius();
            expirationInSecs = fence.getExpiration();
            // Expiration is in seconds and becomes milliseconds, e.g. 3600 becomes 3,600,000. A
            // radius under 200 m is raised to 200, so 50 becomes 200 and 350 stays 350. The
            // request id is built as id@lat@lon. Only enter transitions are registered.
            geofences.add(getGeofence(id, lat, lon, radius, expirationInSecs));
        }
        return geofences;
    }


    /**
     * Creates a Geofence object based on provided fence data.
     */
    private static Geofence getGeofence(String id, String latitude, String longitude, int radius, long expirationInSecs) {
        // Build the geofence region. Return the "ID@Lat@Long"
        return new Geofence.Builder()
                .setRequestId(id + "@" + latitude + "@" + longitude)
                .setCircularRegion(
                        Double.valueOf(latitude),
                        Double.valueOf(longitude),
                        (radius < MINIMUM_FENCE_RADIUS_IN_METERS)?MINIMUM_FENCE_RADIUS_IN_METERS:radius
                )
                .setExpirationDuration(TimeUnit.SECONDS.toMillis(expirationInSecs))
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
    }

    /**
     *  It returns the list of request IDs in the form "Msg@Lat@Long"
     */
    static List<String> getRequestIdsList(List<NearFence> geofences) {
        // Each id is the message, latitude and longitude joined with "@".
        List<String> ids = new ArrayList<>();
        for (NearFence f: geofences)
            ids.add(f.getMsg()+"@"+f.getLat()+"@"+f.getLon());
        return ids;
    }

    /**
     * Returns a readable name for a geofence transition type.
     */
    public static String getTransitionString(int transitionType) {
        // Any type other than enter or exit maps to the unknown label.
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "Enter transition";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "Exit transition";
            default:
                return "Unknown transition";
        }
    }
}
