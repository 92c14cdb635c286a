/*
 * These tests start each system-triggered fences sync: the daily alarm, a boot broadcast, a
 * location-providers change, and a direct service start. They check what each start leaves behind:
 * work enqueued under its own tag, geofences registered with Play services, daily alarms set, a
 * location reminder, and pruned fence requests. Fences.settle is called after each start so the
 * enqueued work runs before anything is asserted.
 */
package cl.dorvalix.android.izit.location;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;

import cl.dorvalix.android.izit.Fences;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.room.FenceLocationRequestEntity;
import cl.dorvalix.android.izit.service.FencesJobSyncService;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.utils.AlarmScheduler;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import device.AppTestCase;
import device.ShadowLocationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fences syncs the system starts: the daily alarm, a boot, a location-settings change, and
 * FencesJobSyncService, which nothing in the app starts: it is started
 * here as a caller would, with startService.
 */
public class BackgroundStartsTest extends AppTestCase {
    @Test
    public void theDailyAlarmRemindsToTurnLocationOnAndPrunesOldFenceRequests() throws Exception {
        Fences.grantLocation(app);
        Fences.setLocationOn(app, false);
        long now = System.currentTimeMillis();
        Fences.requests(app, dao -> {
            // f1's request is 605 s old, just past 600 s, and f2's is fresh; only f2 should
            // survive the prune.
            dao.insert(new FenceLocationRequestEntity("f1", now - 605_000));
            dao.insert(new FenceLocationRequestEntity("f2", now));
            return null;
        });

        AlarmScheduler.setDailyAlarms(app, true, false, false);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = Fences.dailyAlarms(app);
        // Exactly one daily alarm is scheduled, and its trigger time falls in hour 9 of the local
        // day.
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        // Firing the alarm through the shadow runs its pending intent as the system would.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarms.get(0));
        Fences.settle(app);

        // The alarm leads to one sync enqueued under the tag fence_sync_service.
        assertEquals(1, Fences.work(app, "fence_sync_service").size());
        // With location off, the reminder is posted with notification id 1 on channel_01.
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("channel_01", reminder.getChannelId());
        assertEquals(app.getString(R.string.alert_turn_on_location_title), shadowOf(reminder).getContentTitle().toString());
        Intent[] opens = shadowOf(reminder.contentIntent).getSavedIntents();
        // The last of the notification's saved intents is the one that opens MainActivity.
        assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        List<String> kept = Fences.requests(app, dao -> {
            List<String> ids = new ArrayList<>();
            for (FenceLocationRequestEntity entity : dao.getAllEntries()) {
                ids.add(entity.fence_id);
            }
            return ids;
        });
        assertEquals(Collections.singletonList("f2"), kept);
    }

    @Test
    public void aBootSetsTheDailyAlarmAndRegistersTheSavedFencesWithLocationOff() {
        Fences.grantLocation(app);
        setLocation(Fences.AWAY[0], Fences.AWAY[1]);
        // An earlier sync registers the three fences near AWAY, which the reboot below then has to
        // restore.
        WorkManagerScheduler.scheduleFencesSyncWork(app, "earlier", null);
        Fences.settle(app);
        assertEquals(Fences.NEAR_AWAY, Fences.geofences());

        // The device restarts: Play services has no geofences, and location is off now.
        ShadowLocationServices.reset();
        Fences.setLocationOn(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Fences.settle(app);

        // Although location is off, the boot still enqueues a sync tagged boot, sets the daily
        // alarm and registers the saved fences again.
        assertEquals(1, Fences.work(app, "boot").size());
        assertEquals(1, Fences.dailyAlarms(app).size());
        assertEquals(Fences.NEAR_AWAY, Fences.geofences());
    }

    @Test
    public void aLocationSettingsChangeSyncsTheFencesWhenLocationIsOn() {
        Fences.grantLocation(app);
        setLocation(Fences.AWAY[0], Fences.AWAY[1]);
        Fences.setLocationOn(app, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        // A settings change while location is off enqueues no sync.
        assertTrue(Fences.work(app, "location_change").isEmpty());

        Fences.setLocationOn(app, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Fences.settle(app);
        assertEquals(1, Fences.work(app, "location_change").size());
        assertEquals(Fences.NEAR_AWAY, Fences.geofences());
    }

    @Test
    public void theFencesSyncServiceSyncsAtTheCoordinatesItIsGiven() {
        Fences.grantLocation(app);
        setLocation(Fences.AWAY[0], Fences.AWAY[1]);
        // The coordinates arrive as strings in the intent extras. They differ from the device's
        // location at AWAY, so the resulting fence set shows which coordinates were used.
        Intent intent = new Intent(app, FencesJobSyncService.class)
                .putExtra("LATITUDE", "-33.0400")
                .putExtra("LONGITUDE", "-71.6300")
                .putExtra("ACCURACY", "20.0");
        // Started as the system starts a service (Robolectric records startService without running it).
        Robolectric.buildService(FencesJobSyncService.class, intent).create().startCommand(0, 1);
        // The enqueued work shows up only after the service has handled the start, so it is polled
        // for.
        assertTrue(waitFor(() -> !Fences.work(app, "fence_sync_service").isEmpty()));
        Fences.settle(app);
        // Only f4 is near the given coordinates, and geofences are identified as
        // id@latitude@longitude.
        assertEquals(Collections.singletonList("f4@-33.0367@-71.6266"), Fences.geofences());
    }
}
