// Base of the app's Robolectric tests, written for this project: each test runs on a stand-in
// device (device.Device) with the stand-in server (izitserver.IzitServer) started fresh from its
// seed. Conscrypt is off so that the JDK's HttpsServer and the app's HttpsURLConnection both use
// the JDK's TLS inside the sandbox.
package device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {
    /** How long {@link #waitFor} lets the app run before giving up. */
    protected static final long WAIT_MILLIS = 20_000;

    /** The app's Application, created from the manifest. */
    protected Application app;

    @Before
    public void startDevice() {
        Device.startServer();
        app = RuntimeEnvironment.getApplication();
        Device.setUp(app);
    }

    @After
    public void stopDevice() {
        Device.reset();
        ShadowLocationServices.reset();
        Device.stopServer();
    }

    /** Starts the app as a user does (Launcher through its MAIN/LAUNCHER intent) and idles. */
    protected Activity launch() {
        Activity launcher = Device.start(Device.launcherIntent(app));
        Device.idle();
        return launcher;
    }

    /** Starts an activity of the app as the system does, visible, and idles. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = (T) Device.start(new Intent(intent).setClass(app, activityClass));
        Device.idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent());
    }

    /**
     * Starts the next activity the app asked for (from any context), as the system does, and
     * idles; null when it asked for none or for one outside the app (then the intent is gone).
     */
    protected Activity next() {
        Intent intent = Device.nextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity activity = Device.start(intent);
        Device.idle();
        return activity;
    }

    /** Runs the app until nothing is left to do now (main looper, new windows, AsyncTasks, jobs). */
    protected void idle() {
        Device.idle();
    }

    /** Runs the app until the condition holds; false if it did not within {@link #WAIT_MILLIS}. */
    protected boolean waitFor(BooleanSupplier condition) {
        return Device.waitFor(condition, WAIT_MILLIS);
    }

    /** Moves the device: location requests get it, geofences it falls inside get an ENTER. */
    protected void setLocation(double latitude, double longitude) {
        ShadowLocationServices.setLocation(latitude, longitude);
    }

    protected void setOnline(boolean online) {
        Device.setOnline(app, online);
    }
}
