package cl.dorvalix.android.izit.push;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.Pushes;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.tracking.Tracking;
import cl.dorvalix.android.izit.tracking.TrackingFactory;
import cl.dorvalix.android.izit.ui.MainActivity;

import com.onesignal.OneSignalDriver;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import device.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The local tracking logs. IzitConstants.LOG_TRACKING's flags are compile-time false, as given,
 * so the app's log sites (push received, notification extension, location request, fence transitions) never
 * reach the tracking classes; the one caller that does not check a flag, FencesSyncWorker, gets a trail name only
 * from GeofenceTransitionsJobService when the maximum flag is on.
 */
public class TrackingTest extends AppTestCase {

    @Test
    public void nothingIsLoggedWhileTheFlagsAreOff() throws Exception {
        Screens.signInAna(app);
        start(MainActivity.class);
        IzitApp izit = (IzitApp) app;
        izit.setIsDrawingWhisper(false);
        OneSignalDriver.setInForeground(true);

        Pushes.receive(app, new JSONObject().put("messageid", "p1-u1"));
        Api.getLocation(app, "-33.4378", "-70.6505", "10", "u1");
        assertTrue("the push went through the extension", waitFor(izit::getIsDrawingWhisper));
        idle();

        assertFalse(new File(app.getFilesDir(), "tracking").exists());
    }

    @Test
    public void localTrackingAppendsTimedLinesToItsTrailUntilDestroyed() throws Exception {
        Tracking tracking = TrackingFactory.getLocalTracking(app, "Received whispers");
        tracking.trackLog("Received (12:00:00) - p1-u1");
        tracking.trackLog("FencesSyncWorker", "onCreate()");
        tracking.destroy();
        tracking.trackLog("after destroy");

        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "tracking/Received whispers.txt").toPath(),
                StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Received \\(12:00:00\\) - p1-u1"));
        assertTrue(lines.get(1).endsWith(" FencesSyncWorker: onCreate()"));
    }
}
