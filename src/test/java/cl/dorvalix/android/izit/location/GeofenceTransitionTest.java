package cl.dorvalix.android.izit.location;

import android.content.Intent;

import cl.dorvalix.android.izit.Fences;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.receiver.GeofenceBroadcastReceiver;
import cl.dorvalix.android.izit.room.FenceLocationRequestEntity;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

import org.junit.Test;

import device.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A geofence ENTER from Play services (the stand-in) → GeofenceBroadcastReceiver →
 * GeofenceTransitionsJobService → the fence request (its centre) and, far enough from the last
 * one, the device's own location → the server's location call.
 */
public class GeofenceTransitionTest extends AppTestCase {
    /** Inside f1's geofence (raised to 200 m), 167 m north of its centre: outside its 150 m on the server. */
    private static final double[] NORTH_OF_F1 = {-33.4363, -70.6505};
    /** Inside f1's geofence too, 167 m south of its centre: 334 m from NORTH_OF_F1. */
    private static final double[] SOUTH_OF_F1 = {-33.4393, -70.6505};
    /** Inside f3's geofence, 730 m from NORTH_OF_F1. */
    private static final double[] IN_F3 = {-33.4400, -70.6440};

    /** The fences near AWAY registered by a sync, as after any earlier sync of the app. */
    private void fencesRegistered() {
        Fences.grantLocation(app);
        moveTo(Fences.AWAY);
        WorkManagerScheduler.scheduleFencesSyncWork(app, "earlier", null);
        Fences.settle(app);
        assertEquals(3, Fences.geofences().size());
    }

    private void moveTo(double[] point) {
        setLocation(point[0], point[1]);
    }

    /** The device leaves for AWAY and enters at the point, and the app is left to work. */
    private void enterAt(double[] point) {
        moveTo(Fences.AWAY);
        moveTo(point);
        Fences.settle(app);
    }

    /** Geofence transitions Play services has sent the app. */
    private int enters() {
        int enters = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null
                    && GeofenceBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                enters++;
            }
        }
        return enters;
    }

    private void setF1RequestTime(long time) throws Exception {
        Fences.requests(app, dao -> {
            dao.insert(new FenceLocationRequestEntity("f1", time));
            return null;
        });
    }

    @Test
    public void enteringAFenceAsksTheServerAtItsCentreWhichDeliversItsWhispers() throws Exception {
        Screens.signInAna(app);
        fencesRegistered();
        assertFalse(Fences.inbox(app).contains("p6-u1"));

        moveTo(NORTH_OF_F1);
        Fences.settle(app);
        assertEquals(1, Fences.work(app, Fences.F1_CENTRE).size());
        assertTrue(Fences.inbox(app).contains("p6-u1"));
        // The fence request only fetches; the device-location request sets the geofences up again,
        // whose initial ENTER (already inside f1) is the second and last one.
        assertEquals(2, enters());
    }

    @Test
    public void aFenceIsAskedForAtMostOnceIn600Seconds() throws Exception {
        fencesRegistered();
        enterAt(NORTH_OF_F1);
        enterAt(NORTH_OF_F1);
        assertEquals(1, Fences.work(app, Fences.F1_CENTRE).size());

        setF1RequestTime(System.currentTimeMillis() - 595_000);
        enterAt(NORTH_OF_F1);
        assertEquals(1, Fences.work(app, Fences.F1_CENTRE).size());

        setF1RequestTime(System.currentTimeMillis() - 605_000);
        enterAt(NORTH_OF_F1);
        assertEquals(2, Fences.work(app, Fences.F1_CENTRE).size());
    }

    @Test
    public void theDeviceLocationIsSentOnlyFrom500MetresOfTheLastOneSent() throws Exception {
        fencesRegistered();
        enterAt(NORTH_OF_F1);
        assertEquals(1, Fences.work(app, Fences.tag(NORTH_OF_F1[0], NORTH_OF_F1[1])).size());

        enterAt(SOUTH_OF_F1);
        assertTrue(Fences.work(app, Fences.tag(SOUTH_OF_F1[0], SOUTH_OF_F1[1])).isEmpty());

        enterAt(IN_F3);
        assertEquals(1, Fences.work(app, Fences.tag(IN_F3[0], IN_F3[1])).size());
    }
}
