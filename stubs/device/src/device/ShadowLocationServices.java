// Stand-in for Google Play services location on a device, written for this project (the real
// clients fail under Robolectric with ApiException 17). A Robolectric shadow of the static
// LocationServices getters, listed in robolectric.properties, returns plain clients: geofences are
// kept as registered, the device location is the one the caller sets (setLocation), location
// requests get it, and when it falls inside a registered geofence an ENTER is sent to that
// geofence's PendingIntent with the extras GeofencingEvent.fromIntent reads. Only the members the
// app calls are implemented; the others throw UnsupportedOperationException.
package device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.DeviceOrientationListener;
import com.google.android.gms.location.DeviceOrientationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    /** Extras Play services puts on a geofence transition intent (read by GeofencingEvent.fromIntent). */
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private static final Object lock = new Object();
    private static Location location;
    /** Registered geofences by request id, each with the PendingIntent it reports to. */
    private static final Map<String, Registered> geofences = new LinkedHashMap<>();
    /** Request ids of the geofences the device location is inside (ENTER already reported). */
    private static final Set<String> inside = new HashSet<>();
    private static final Map<LocationCallback, Updates> updates = new LinkedHashMap<>();

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return new Geofencing();
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Activity activity) {
        return new Geofencing();
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocation();
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocation();
    }

    /**
     * Moves the device: location requests get the new location, and registered geofences it
     * falls inside (and was not inside before) get an ENTER.
     */
    public static void setLocation(Location newLocation) {
        List<Updates> listeners;
        synchronized (lock) {
            location = newLocation == null ? null : new Location(newLocation);
            listeners = new ArrayList<>(updates.values());
        }
        for (Updates listener : listeners) {
            listener.deliver(newLocation);
        }
        checkGeofences(false, null);
    }

    /** A device location at the given point, from the fused provider, 10 m accurate. */
    public static void setLocation(double latitude, double longitude) {
        Location newLocation = new Location("fused");
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);
        newLocation.setAccuracy(10f);
        newLocation.setTime(System.currentTimeMillis());
        newLocation.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        setLocation(newLocation);
    }

    public static Location getLocation() {
        synchronized (lock) {
            return location;
        }
    }

    /** The geofences registered now, in registration order. */
    public static List<Geofence> getGeofences() {
        synchronized (lock) {
            List<Geofence> list = new ArrayList<>();
            for (Registered registered : geofences.values()) {
                list.add(registered.geofence);
            }
            return list;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (lock) {
            location = null;
            geofences.clear();
            inside.clear();
            updates.clear();
        }
    }

    /**
     * Sends an ENTER for each geofence (of {@code only}, when given) the location is newly inside,
     * one intent per PendingIntent; geofences the location has left may enter again later.
     */
    private static void checkGeofences(boolean initial, Set<String> only) {
        Map<PendingIntent, List<Geofence>> entered = new LinkedHashMap<>();
        Location at;
        synchronized (lock) {
            at = location;
            if (at == null) {
                return;
            }
            for (Registered registered : geofences.values()) {
                String id = registered.geofence.getRequestId();
                if (only != null && !only.contains(id)) {
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(at.getLatitude(), at.getLongitude(),
                        registered.geofence.getLatitude(), registered.geofence.getLongitude(), distance);
                // Leaving a geofence only clears its inside mark. This stub never sends EXIT or
                // DWELL, while Play services reports those transitions to geofences whose
                // transition types ask for them.
                if (distance[0] > registered.geofence.getRadius()) {
                    inside.remove(id);
                } else if (inside.add(id)) {
                    boolean enterWanted = (registered.geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0;
                    if (enterWanted && (!initial || (registered.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0)) {
                        entered.computeIfAbsent(registered.pendingIntent, k -> new ArrayList<>()).add(registered.geofence);
                    }
                }
            }
        }
        for (Map.Entry<PendingIntent, List<Geofence>> entry : entered.entrySet()) {
            sendTransition(entry.getKey(), Geofence.GEOFENCE_TRANSITION_ENTER, entry.getValue(), at);
        }
    }

    private static void sendTransition(PendingIntent pendingIntent, int transition, List<Geofence> triggered, Location at) {
        ArrayList<byte[]> parcelled = new ArrayList<>();
        for (Geofence geofence : triggered) {
            Parcel parcel = Parcel.obtain();
            ((Parcelable) geofence).writeToParcel(parcel, 0);
            parcelled.add(parcel.marshall());
            parcel.recycle();
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(EXTRA_TRANSITION, transition);
        fillIn.putExtra(EXTRA_GEOFENCE_LIST, parcelled);
        fillIn.putExtra(EXTRA_TRIGGERING_LOCATION, new Location(at));
        // Play services delivers later, on its own: the send happens on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                pendingIntent.send(RuntimeEnvironment.getApplication(), 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                synchronized (lock) {
                    geofences.values().removeIf(registered -> registered.pendingIntent.equals(pendingIntent));
                }
            }
        });
    }

    private static final class Registered {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;

        Registered(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    /** A LocationCallback's request: locations go to it on its looper, up to the request's maximum. */
    private static final class Updates {
        final LocationCallback callback;
        final Handler handler;
        int left;

        Updates(LocationCallback callback, Looper looper, int maxUpdates) {
            this.callback = callback;
            this.handler = new Handler(looper);
            this.left = maxUpdates;
        }

        void deliver(Location at) {
            if (at == null) {
                return;
            }
            synchronized (lock) {
                if (left <= 0 || updates.get(callback) != this) {
                    return;
                }
                if (--left == 0) {
                    updates.remove(callback);
                }
            }
            LocationResult result = LocationResult.create(Collections.singletonList(new Location(at)));
            handler.post(() -> callback.onLocationResult(result));
        }
    }

    private abstract static class Client {
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            throw new UnsupportedOperationException();
        }
    }

    /** The GeofencingClient stand-in. */
    static final class Geofencing extends Client implements GeofencingClient {
        /**
         * No location permission is checked here, while Play services fails the request with a
         * SecurityException when the app lacks fine location permission. The returned Task is
         * already complete, and the geofences never expire here, while Play services drops a
         * geofence once its expiration duration has passed.
         */
        @Override
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
            Set<String> added = new HashSet<>();
            synchronized (lock) {
                for (Geofence geofence : request.getGeofences()) {
                    String id = geofence.getRequestId();
                    geofences.remove(id);
                    inside.remove(id);
                    geofences.put(id, new Registered(geofence, pendingIntent, request.getInitialTrigger()));
                    added.add(id);
                }
            }
            checkGeofences(true, added);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(PendingIntent pendingIntent) {
            synchronized (lock) {
                geofences.values().removeIf(registered -> {
                    boolean remove = registered.pendingIntent.equals(pendingIntent);
                    if (remove) {
                        inside.remove(registered.geofence.getRequestId());
                    }
                    return remove;
                });
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(List<String> requestIds) {
            synchronized (lock) {
                for (String id : requestIds) {
                    geofences.remove(id);
                    inside.remove(id);
                }
            }
            return Tasks.forResult(null);
        }
    }

    /** The FusedLocationProviderClient stand-in. */
    static final class FusedLocation extends Client implements FusedLocationProviderClient {
        @Override
        public Task<Location> getLastLocation() {
            return Tasks.forResult(getLocation());
        }

        @Override
        public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
            return Tasks.forResult(getLocation());
        }

        /**
         * Of the request, only its maximum update count is used. Its interval and priority are
         * ignored, so locations arrive only when setLocation is called, not periodically as Play
         * services delivers them.
         */
        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            Looper target = looper != null ? looper : Looper.myLooper();
            if (target == null) {
                throw new IllegalStateException("requestLocationUpdates needs a Looper");
            }
            Updates entry = new Updates(callback, target, request.getMaxUpdates());
            synchronized (lock) {
                updates.put(callback, entry);
            }
            entry.deliver(getLocation());
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            synchronized (lock) {
                updates.remove(callback);
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Location> getLastLocation(LastLocationRequest request) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken cancellationToken) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<LocationAvailability> getLocationAvailability() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> flushLocations() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> setMockMode(boolean isMockMode) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> setMockLocation(Location mockLocation) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request, Executor executor,
                DeviceOrientationListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request,
                DeviceOrientationListener listener, Looper looper) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<Void> removeDeviceOrientationUpdates(DeviceOrientationListener listener) {
            throw new UnsupportedOperationException();
        }
    }
}
