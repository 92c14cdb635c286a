/*
 * These tests run the location permission flow MainActivity shows at several SDK levels. Each test
 * sets SDK_INT, signs in and opens the activity. It then answers the explanation dialog, answers
 * the permission request with grants mirrored onto the app, and checks which sync work runs and
 * which geofences are registered. The denial and version-update flags in preferences decide
 * whether a later start shows the dialog again or a snackbar pointing to app settings.
 */
package cl.dorvalix.android.izit.location;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cl.dorvalix.android.izit.Fences;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import device.AppTestCase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location permission flow MainActivity hosts, and the version-updated flag an app update
 * leaves for it, for each branch LocationPermissionFactory picks by Build.VERSION.SDK_INT.
 * Robolectric runs SDK 35 only here, so the older branches are reached by setting the SDK_INT the
 * factory (and the app) reads.
 */
public class LocationPermissionTest extends AppTestCase {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    /**
     * Captured when the test instance is built, before any test changes SDK_INT. restoreSdk puts
     * it back so a changed static value does not carry into later tests.
     */
    private final int realSdk = Build.VERSION.SDK_INT;
    private MainActivity main;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
    }

    private void openMain(int sdk) throws Exception {
        // SDK_INT is set before the activity starts, so the flow it picks on opening reads the
        // changed value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        Screens.signInAna(app);
        setLocation(Fences.AWAY[0], Fences.AWAY[1]);
        main = start(MainActivity.class);
    }

    /** The explanation dialog on screen now shows the message; OK or cancel is pressed. */
    private void explained(int message, boolean ok) {
        // The latest dialog must be both present and showing; one already dismissed fails the
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("explanation shown", dialog != null && dialog.isShowing());
        assertEquals(main.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** The system dialog asked for exactly these permissions; the user answers it. */
    private void asked(boolean grant, String... permissions) {
        // The requested permissions must match in order as well as content.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granted permissions are also granted on the app, so later permission checks agree with
        // the results handed to the activity.
        if (grant) {
            Fences.grant(app, permissions);
        }
        // The result is delivered straight to the activity, since the request only records it and
        // shows no system dialog.
        main.onRequestPermissionsResult(request.requestCode, permissions, results);
        idle();
    }

    private boolean noDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }

    private boolean snackbarShows(int message) {
        return waitFor(() -> find(main.getWindow().getDecorView(), main.getString(message)));
    }

    /**
     * Searches the view tree depth-first for a TextView with exactly this text. isShown requires
     * the view and all its ancestors to be visible.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void androidElevenAndUpAsksForegroundThenBackgroundSeparatelyAndSyncsTheFences() throws Exception {
        openMain(realSdk);
        explained(R.string.location_foreground_message, true);
        asked(true, FINE);
        // The location is fetched with foreground access: the home sync is enqueued, and ends
        // without fences while background access is missing.
        assertEquals(1, Fences.work(app, "home").size());
        explained(R.string.location_background_message, true);
        asked(true, BACKGROUND);
        // Once both grants are in, no further dialog is open.
        assertTrue(noDialog());
        Fences.settle(app);
        // A second home sync follows the background grant, and this one registers the fences near
        // AWAY.
        assertEquals(2, Fences.work(app, "home").size());
        assertEquals(Fences.NEAR_AWAY, Fences.geofences());
    }

    @Test
    public void androidTenAsksBothTogetherAndSyncsTheFences() throws Exception {
        openMain(Build.VERSION_CODES.Q);
        // On SDK Q a single explanation, the background one, is followed by one request holding
        // both permissions.
        explained(R.string.location_background_message, true);
        asked(true, FINE, BACKGROUND);
        Fences.settle(app);
        assertEquals(3, Fences.geofences().size());
        assertTrue(noDialog());
    }

    @Test
    public void belowAndroidTenAsksForegroundOnlyAndSyncsTheFences() throws Exception {
        openMain(Build.VERSION_CODES.P);
        explained(R.string.location_background_message, true);
        // Below Q only fine location is requested, even after the background explanation.
        asked(true, FINE);
        Fences.settle(app);
        assertEquals(3, Fences.geofences().size());
        assertTrue(noDialog());
    }

    @Test
    public void aDeniedPermissionIsNotAskedForAgainAndNothingIsSynced() throws Exception {
        openMain(realSdk);
        explained(R.string.location_foreground_message, true);
        asked(false, FINE);
        // A denial is saved, no sync is enqueued, and no further dialog follows.
        assertTrue(SaveVariablesUtils.isForegroundPermissionDenied(app));
        assertTrue(Fences.work(app, "home").isEmpty());
        assertTrue(noDialog());

        // The next time the screen opens, the app settings are offered instead of the dialog.
        ShadowDialog.reset();
        // The earlier dialog was cleared with ShadowDialog.reset, so a null here shows that this
        // start opened none.
        main = start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(snackbarShows(R.string.location_disabled_above_10));
    }

    @Test
    public void afterAVersionUpdateAMissingPermissionGoesToTheAppSettings() throws Exception {
        // An app update is simulated with the package-replaced broadcast addressed to the app
        // itself.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        idle();
        assertTrue(SaveVariablesUtils.isVersionUpdated(app));
        // The daily alarm is set again.
        assertEquals(1, Fences.dailyAlarms(app).size());

        openMain(realSdk);
        // Opening the screen consumes the version-updated flag. Because the permission is still
        // missing, it counts as denied, and the snackbar is shown instead of the dialog.
        assertFalse(SaveVariablesUtils.isVersionUpdated(app));
        assertTrue(SaveVariablesUtils.isForegroundPermissionDenied(app));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(snackbarShows(R.string.location_disabled_above_10));
    }
}
