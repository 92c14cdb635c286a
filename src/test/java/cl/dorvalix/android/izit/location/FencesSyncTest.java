/*
 * These tests run the fences sync worker at chosen device locations. They then read the two
 * records a sync leaves: the geofences registered with Play services, and the serialized NearFence
 * list saved in preferences. They also cover replacing an earlier set, the minimum radius, a
 * second sync running in parallel, the location-off reminder interval, and a missing background
 * permission.
 */
package cl.dorvalix.android.izit.location;

import android.app.NotificationManager;

import cl.dorvalix.android.izit.Fences;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.object.NearFence;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;
import cl.dorvalix.android.izit.utils.SerializeObject;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

import androidx.work.Data;

import com.google.android.gms.location.Geofence;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.AppTestCase;
import device.ShadowLocationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fences sync worker (the home purpose here, the others from their own starts in the other
 * classes) and the geofence registration from the server's nearby fences, kept in GEOFENCE.
 */
public class FencesSyncTest extends AppTestCase {
    /** Muelle Prat, f4, the only fence within 10 km. */
    private static final double[] VALPARAISO = {-33.0400, -71.6300};

    /**
     * Moves the device, enqueues a sync tagged sync with no input data, and runs the work to the
     * end.
     */
    private void syncAt(double[] point) {
        setLocation(point[0], point[1]);
        WorkManagerScheduler.scheduleFencesSyncWork(app, "sync", null);
        Fences.settle(app);
    }

    @SuppressWarnings("unchecked")
    private List<String> savedFenceIds() {
        List<String> ids = new ArrayList<>();
        // The saved value is a serialized ArrayList of NearFence, decoded back to get the ids in
        // the server's order.
        for (NearFence fence : (ArrayList<NearFence>) SerializeObject.stringToObject(SaveVariablesUtils.getGeofences(app))) {
            ids.add(fence.getId());
        }
        return ids;
    }

    private int notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void theHomeScreenSyncsTheFencesAroundTheDevice() throws Exception {
        Screens.signInAna(app);
        Fences.grantLocation(app);
        setLocation(Fences.AWAY[0], Fences.AWAY[1]);
        start(MainActivity.class);
        Fences.settle(app);
        assertEquals(1, Fences.work(app, "home").size());
        assertEquals(Fences.NEAR_AWAY, Fences.geofences());
    }

    @Test
    public void theServersNearbyFencesReplaceTheRegisteredOnesAndAreKept() {
        Fences.grantLocation(app);
        syncAt(Fences.AWAY);
        // The saved ids keep the server's order f1, f3, f2.
        assertEquals(Arrays.asList("f1", "f3", "f2"), savedFenceIds());
        // f1 is 150 m and f3 120 m on the server: geofences are at least 200 m.
        for (Geofence geofence : ShadowLocationServices.getGeofences()) {
            assertEquals(200f, geofence.getRadius(), 0f);
        }

        // A sync at another point replaces all three fences, both registered and saved, with f4
        // alone.
        syncAt(VALPARAISO);
        assertEquals(Arrays.asList("f4@-33.0367@-71.6266"), Fences.geofences());
        Geofence f4 = ShadowLocationServices.getGeofences().get(0);
        // f4's 250 m is above the 200 m floor, so it is kept; registration is for ENTER only.
        assertEquals(250f, f4.getRadius(), 0f);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, f4.getTransitionTypes());
        assertEquals(Arrays.asList("f4"), savedFenceIds());
    }

    @Test
    public void aFenceRequestRunningAlongsideLeavesTheSyncItsGeofences() {
        Fences.grantLocation(app);
        setLocation(Fences.AWAY[0], Fences.AWAY[1]);
        WorkManagerScheduler.scheduleFencesSyncWork(app, "sync", null);
        // A second sync, at VALPARAISO, carries coordinates and a purpose in its input data. The
        // result still equals the plain sync's fences at AWAY, so this request does not overwrite
        // them.
        WorkManagerScheduler.scheduleFencesSyncWork(app, "request", new Data.Builder()
                .putString("LATITUDE", String.valueOf(VALPARAISO[0]))
                .putString("LONGITUDE", String.valueOf(VALPARAISO[1]))
                .putString("ACCURACY", "10")
                .putInt("FENCE_SYNC_WORKER_PURPOSE", 4)
                .build());
        Fences.settle(app);
        assertEquals(Fences.NEAR_AWAY, Fences.geofences());
    }

    @Test
    public void withLocationOffASyncRemindsAtMostEveryTwoDaysAndFetchesNothing() {
        Fences.grantLocation(app);
        Fences.setLocationOn(app, false);
        // 47 hours since the last sync gives no reminder, while 48 hours gives one, so the
        // reminder repeats at most once per 48 hours.
        SaveVariablesUtils.saveLastFencesSyncedTime(app, System.currentTimeMillis() - 47L * 3600 * 1000);
        syncAt(Fences.AWAY);
        assertEquals(0, notifications());

        SaveVariablesUtils.saveLastFencesSyncedTime(app, System.currentTimeMillis() - 48L * 3600 * 1000);
        syncAt(Fences.AWAY);
        assertEquals(1, notifications());
        // With location off, the sync registers no geofences.
        assertTrue(Fences.geofences().isEmpty());
    }

    @Test
    public void withoutThePermissionASyncFetchesNothing() {
        // Only fine location is granted, without background access. The sync then registers
        // nothing and leaves the last-synced time at 0.
        Fences.grant(app, android.Manifest.permission.ACCESS_FINE_LOCATION);
        syncAt(Fences.AWAY);
        assertTrue(Fences.geofences().isEmpty());
        assertEquals(0, SaveVariablesUtils.getLastFencesSyncedTime(app));
    }
}
