package cl.dorvalix.android.izit;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.receiver.DailySyncReceiver;
import cl.dorvalix.android.izit.room.FenceLocationRequestDao;
import cl.dorvalix.android.izit.room.LocationRequestsDatabase;
import cl.dorvalix.android.izit.workManager.FencesSyncWorker;

import com.google.android.gms.location.Geofence;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import device.Device;
import device.ShadowLocationServices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location side of the device and the app as the location tests see it: permissions, the
 * location setting, the fences sync work, the geofences Play services holds, the fence requests
 * kept in Room and the inbox on the server.
 */
public final class Fences {
    /** Outside every fence, within the server's 10 km of f1, f2 and f3. */
    public static final double[] AWAY = {-33.4420, -70.6550};
    /** Request id the app gives fence f1 (id@lat@lon as the server sends them). */
    public static final String F1 = "f1@-33.4378@-70.6505";
    /** Request ids of the fences the server gives near AWAY, nearest first. */
    public static final List<String> NEAR_AWAY = Arrays.asList(F1, "f3@-33.4405@-70.6440", "f2@-33.4173@-70.6063");
    /** Work tag of a fence request for f1: its centre, lat@lon. */
    public static final String F1_CENTRE = "-33.4378@-70.6505";

    private Fences() {
    }

    public static void grant(Context context, String... permissions) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(permissions);
    }

    public static void grantLocation(Context context) {
        grant(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static void setLocationOn(Context context, boolean on) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
    }

    /** The work requests with the tag, in any state. */
    public static List<WorkInfo> work(Context context, String tag) {
        try {
            return WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Work tag of a request for a point, as the app names it (lat@lon). */
    public static String tag(double latitude, double longitude) {
        return latitude + "@" + longitude;
    }

    /**
     * Runs the device until every fences sync has finished and nothing it started (geofence
     * events, job services, tasks) is left.
     */
    public static void settle(Context context) {
        do {
            assertTrue("fences syncs finish", Device.waitFor(() -> syncsDone(context), 30_000));
            Device.idle();
        } while (!syncsDone(context));
    }

    private static boolean syncsDone(Context context) {
        for (WorkInfo info : work(context, FencesSyncWorker.class.getName())) {
            if (!info.getState().isFinished()) {
                return false;
            }
        }
        return true;
    }

    /** Request ids of the geofences registered now. */
    public static List<String> geofences() {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : ShadowLocationServices.getGeofences()) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    /** Inbox entry ids (whisper-user) of the signed-in user on the server, not yet accepted. */
    public static List<String> inbox(Context context) throws Exception {
        List<String> ids = new ArrayList<>();
        for (Whispers whisper : Api.getNotAcceptedWhispers(context).getWhispers()) {
            ids.add(whisper.getId());
        }
        return ids;
    }

    /** The daily alarms set for DailySyncReceiver, soonest first. */
    public static List<ShadowAlarmManager.ScheduledAlarm> dailyAlarms(Context context) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && DailySyncReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** Runs a query of the fence requests kept in Room off the main thread, as Room requires. */
    public static <T> T requests(Context context, Dao<T> query) throws Exception {
        FenceLocationRequestDao dao = LocationRequestsDatabase.getDatabase(context).fenceRequestDao();
        Callable<T> call = () -> query.run(dao);
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(call).get();
        } finally {
            thread.shutdown();
        }
    }

    public interface Dao<T> {
        T run(FenceLocationRequestDao dao);
    }
}
