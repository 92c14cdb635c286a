/*
 * Drives push opens and receipts through OneSignal's entry points, using the Pushes helper. An
 * opened push with a messageid, while a user is signed in, starts MainActivity with CLEAR_TASK and
 * then WhisperDetail with the id in its ID extra. A push without an id, a null payload or a
 * signed-out user opens only Launcher. A received push in the foreground adds the new whisper to
 * the inbox and posts one notification. A received push also sets IzitApp's drawing-whisper flag.
 * startedActivities drains the started-activity queue and returns the intents in request order.
 */
package cl.dorvalix.android.izit.push;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.Pushes;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;

import com.onesignal.OneSignalDriver;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes through OneSignal's own entry points, against the stub server. */
public class PushTest extends AppTestCase {

    @Test
    public void openedPushWithAMessageIdShowsThatWhisperOverMainActivity() throws Exception {
        Screens.signInAna(app);
        Pushes.open(app, new JSONObject().put("messageid", "p4-u1"));

        List<Intent> started = startedActivities();
        // The list is counted from the end, because other starts may come before the last two.
        Intent main = started.get(started.size() - 2);
        Intent detail = started.get(started.size() - 1);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Other flags may be set as well, so only the CLEAR_TASK bit is masked out.
        assertTrue("MainActivity starts the task", (main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(WhisperDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("p4-u1", detail.getStringExtra("ID"));

        // Both activities are started in order, so WhisperDetail sits on top of MainActivity as on
        // a device.
        start(MainActivity.class, main);
        WhisperDetail screen = start(WhisperDetail.class, detail);
        assertTrue("the whisper fetched by its id", waitFor(() -> detailText(screen).equals(
                "A full breakfast for members with 100 bananas.")));
    }

    @Test
    public void openedPushWithoutAMessageIdOrSignedOutOpensTheLauncher() throws Exception {
        Screens.signInAna(app);
        Pushes.open(app, new JSONObject().put("campaign", "spring"));
        assertOnlyLauncherOpened();

        // A null payload takes the same path as a payload without an id.
        Pushes.open(app, null);
        assertOnlyLauncherOpened();

        // Once the user is signed out, even a valid messageid leads only to Launcher.
        IzitApp.logout(app);
        Pushes.open(app, new JSONObject().put("messageid", "p4-u1"));
        assertOnlyLauncherOpened();
    }

    @Test
    public void pushInTheForegroundBringsTheNewWhisperToTheInbox() throws Exception {
        Screens.signInAna(app);
        MainActivity main = start(MainActivity.class);
        assertTrue(waitFor(() -> Screens.rowCount(main, 0) == 3));
        Api.getLocation(app, "-33.0367", "-71.6266", "10", "u1"); // Ana reaches the harbour: the server whispers p7

        // OneSignalDriver's comment notes that the SDK otherwise always treats the app as being in
        // the background, so foreground is forced here.
        OneSignalDriver.setInForeground(true);
        Pushes.receive(app, new JSONObject().put("messageid", "p7-u1"));

        assertTrue(waitFor(() -> Screens.rowCount(main, 0) == 4));
        assertTrue("the notification is shown without OneSignal's wait", waitFor(() -> posted() == 1));
        // Scrolling to the top binds row 0, where the new whisper is asserted to appear.
        Screens.list(main, 0).scrollToPosition(0);
        idle();
        assertEquals("Coffee by the sea", ((TextView) Screens.row(main, 0, 0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void remoteNotificationMarksTheAppAsDrawingAWhisper() throws Exception {
        IzitApp izit = (IzitApp) app;
        // The flag is reset first, so the wait below proves that this push set it.
        izit.setIsDrawingWhisper(false);

        Pushes.receive(app, new JSONObject().put("messageid", "p1-u1"));

        assertTrue(waitFor(izit::getIsDrawingWhisper));
        assertTrue("the notification is shown without OneSignal's wait", waitFor(() -> posted() == 1));
    }

    // ---------------------------------------------------------------- helpers

    private int posted() {
        // Counts every notification the shadow NotificationManager recorded as posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    /** The activities the app asked for since the last call, in the order it asked. */
    private static List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        // Draining stops at null, so the queue is empty afterwards and the next call sees only new
        // starts.
        for (Intent intent = Device.nextStartedActivity(); intent != null; intent = Device.nextStartedActivity()) {
            started.add(intent);
        }
        // Robolectric's getNextStartedActivity hands out the most recent intent first, so
        // reversing the list restores request order.
        Collections.reverse(started);
        return started;
    }

    /**
     * The app's handler opened Launcher (a plain new-task start, apart from OneSignal's own start of the app's
     * launcher activity) and nothing else.
     */
    private static void assertOnlyLauncherOpened() {
        boolean handlerOpenedLauncher = false;
        for (Intent intent : startedActivities()) {
            assertEquals(Launcher.class.getName(), intent.getComponent().getClassName());
            // The flags must equal NEW_TASK exactly and the action must be null. This tells the
            // handler's own start apart from other Launcher starts, which all still have to target
            // Launcher.
            handlerOpenedLauncher |= intent.getAction() == null && intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        assertTrue(handlerOpenedLauncher);
    }

    private static String detailText(WhisperDetail screen) {
        TextView text = screen.findViewById(R.id.title);
        // An empty string instead of a failure lets waitFor keep polling while the title view is
        // not there yet.
        return text == null ? "" : text.getText().toString();
    }
}
