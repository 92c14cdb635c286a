/*
 * Checks the uncaught-exception handler that MainActivity installs. With an activity that can take
 * mailto SENDTO intents, a crash starts a chooser around a report mail that carries the error and
 * device information. With no such activity, it shows a toast and starts nothing. Both cases end
 * by killing the process and calling System.exit. crash() turns that exit into an exception
 * through a temporary SecurityManager, so the test JVM survives and the exit status can be
 * asserted.
 */
package cl.dorvalix.android.izit.push;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.utils.ExceptionHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crash handler: MainActivity installs it; a crash offers the report by mail, then ends the
 * process. The JVM's System.exit is trapped for the test (the process is the test's own).
 */
public class CrashHandlerTest extends AppTestCase {

    @After
    public void uninstall() {
        // The default handler is JVM-wide and outlives the activity, so it is cleared here or a
        // later test would inherit the app's handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void crashOffersTheReportByMailThenEndsTheProcess() throws Exception {
        Thread.UncaughtExceptionHandler handler = mainActivityHandler();
        // Registers a made-up activity with a SENDTO/DEFAULT/mailto filter, so the package manager
        // can resolve the report intent. The second test leaves this out, and then nothing
        // resolves.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, sendTo);

        // The handler is called directly, and the returned status is the one its System.exit call
        // was given.
        assertEquals(10, crash(handler, new IllegalStateException("whisper list broke")));

        Intent chooser = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real report intent in EXTRA_INTENT, so the assertions below look
        // inside it.
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertEquals("mailto:crash.reports@mail.example", report.getDataString());
        assertEquals("Error logs", report.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = report.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("IllegalStateException: whisper list broke") && text.contains("DEVICE INFORMATION"));
        // Robolectric only records the kill of the test's own pid, so the JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashWithoutAMailAppSaysSoAndStillEndsTheProcess() throws Exception {
        Thread.UncaughtExceptionHandler handler = mainActivityHandler();

        assertEquals(10, crash(handler, new IllegalStateException("whisper list broke")));

        // No mail app means no chooser at all, so the queue of started activities is empty.
        assertNull(Device.nextStartedActivity());
        assertEquals("Your phone does not have any app for sending an email", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---------------------------------------------------------------- helpers

    /** The handler in place once Ana's MainActivity is up. */
    private Thread.UncaughtExceptionHandler mainActivityHandler() throws Exception {
        // Signing in and starting MainActivity is what installs the handler. The instanceof check
        // makes sure the handler is the app's and not one left by the runner.
        Screens.signInAna(app);
        start(MainActivity.class);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);
        return handler;
    }

    /** The JVM hands an uncaught error of the main thread to the handler; the exit status it ends with. */
    private static int crash(Thread.UncaughtExceptionHandler handler, Throwable error) {
        // The previous manager is kept so that the finally block can put it back whatever happens.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            // The error is passed on the current thread, as if the JVM had delivered an uncaught
            // error of that thread.
            handler.uncaughtException(Thread.currentThread(), error);
            // fail throws an AssertionError, which the catch below does not take, so a handler
            // that returns fails the test. The return -1 only satisfies the compiler.
            fail("the process goes on after the crash");
            return -1;
        } catch (ExitTrap.Exit exit) {
            return exit.status;
        } finally {
            // Restored even after a failure, so later tests do not run with System.exit trapped.
            System.setSecurityManager(previous);
        }
    }

    /** Lets everything through but System.exit, which it turns into an exception carrying the status. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * As a SecurityException it leaves System.exit the same way a refused exit would, and it
         * keeps the status for crash() to return.
         */
        static final class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                super("System.exit(" + status + ")");
                this.status = status;
            }
        }

        /**
         * An empty override allows every check. The base class would otherwise ask the access
         * controller, which could refuse operations the app or Robolectric perform during the
         * crash.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Runtime.exit asks checkExit before halting, so throwing here stops the exit and
            // carries the status back to crash().
            throw new Exit(status);
        }
    }
}
