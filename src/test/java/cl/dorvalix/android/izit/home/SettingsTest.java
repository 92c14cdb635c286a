/*
 * Tests for the settings reached from MainActivity's bottom menu, which share the main and
 * settings fields that openSettings fills before any preference is tapped. assertOpens taps a
 * preference by key and checks the class of the next started intent. assertPage builds on it for
 * web pages, which open WebViewActivity with url and title extras taken from string resources.
 * Other tests flip the notifications switch, checking both the stored preference and the push
 * state. One more replays the list walkthrough on Dora's first inbox and again from Settings,
 * polling walkthroughOverFirstRow.
 */
package cl.dorvalix.android.izit.home;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.ui.BananaHistoryActivity;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.PaymentMethodActivity;
import cl.dorvalix.android.izit.ui.WebViewActivity;
import cl.dorvalix.android.izit.ui.edit.EditInterests;
import cl.dorvalix.android.izit.ui.edit.EditProfile;
import cl.dorvalix.android.izit.ui.edit.UserId;
import cl.dorvalix.android.izit.ui.fragment.SettingsFragment;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import com.onesignal.OneSignal;
import com.onesignal.OneSignalDriver;

import org.junit.Test;

import java.util.Arrays;

import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings of MainActivity's bottom menu, against the stub server. */
public class SettingsTest extends AppTestCase {

    private MainActivity main;
    private SettingsFragment settings;

    @Test
    public void everySettingOpensWhatItNames() throws Exception {
        openSettings();

        assertOpens("edit_profile", EditProfile.class);
        assertOpens("user_identification", UserId.class);
        assertOpens("payment_method", PaymentMethodActivity.class);
        // The history screen is also told, through the isFromSettings extra, that Settings opened
        // it.
        assertTrue(assertOpens("my_bananas", BananaHistoryActivity.class).getBooleanExtra("isFromSettings", false));
        assertOpens("edit_interest", EditInterests.class);
        assertPage("help", R.string.service_help, R.string.set_help);
        assertPage("terms_condition", R.string.service_t_c, R.string.set_tec);
        assertPage("web", R.string.service_web, R.string.set_web);
        assertPage("facebook", R.string.service_fb, R.string.set_fb);
        assertPage("twitter", R.string.service_twitter, R.string.set_tw);
        assertPage("instagram", R.string.service_inst, R.string.set_inst);

        // Rating opens the app's market URI with a plain VIEW intent rather than one of the app's
        // classes, so it is checked without assertOpens.
        settings.findPreference("rate").performClick();
        Intent rate = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=cl.dorvalix.android.izit", rate.getDataString());

        // Sign-off comes last because it logs out and finishes main.
        assertOpens("sign_off", Launcher.class);
        assertFalse(IzitApp.isLoggedIn());
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationsSwitchTurnsPushOffAndOnAgain() throws Exception {
        openSettings();
        // The push driver delivers its remote parameters before the switch is read or tapped.
        OneSignalDriver.remoteParamsArrive();
        SwitchPreference notifications = settings.findPreference("notifications");
        assertTrue(notifications.isChecked());

        notifications.performClick();
        // getBoolean's default is the opposite of the expected value, so a key that was never
        // written also fails.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notifications", true));
        assertTrue(OneSignal.getDeviceState().isPushDisabled());

        notifications.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notifications", false));
        assertFalse(OneSignal.getDeviceState().isPushDisabled());
    }

    /**
     * The list walkthrough points at the first row whose count has not started (Dora's one whisper counts from
     * its accept): on a first inbox, and again from the Settings entry once it has been seen.
     */
    @Test
    public void listWalkthroughShowsOverTheRowOnAFirstInboxAndAgainFromSettings() throws Exception {
        Screens.signIn(app, "dora@izit.test", "secret3");
        main = start(MainActivity.class);
        assertTrue("shown on the first inbox", waitFor(this::walkthroughOverFirstRow));
        // Back while the walkthrough shows closes it rather than leaving main.
        main.onBackPressed();
        assertNull(Screens.walkthrough(main));
        // as a tap on the row leaves it
        SaveVariablesUtils.setWalkthroughShown(app, true);

        main.findViewById(R.id.nav_settings).performClick();
        idle();
        settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings");
        settings.findPreference("walkthrough").performClick();

        assertTrue("shown again from Settings", waitFor(this::walkthroughOverFirstRow));
        // Starting the walkthrough from Settings hides the settings fragment so that the inbox row
        // is on screen.
        assertTrue(settings.isHidden());
    }

    /** The walkthrough shows, its focus anchor lying over the inbox's first row. */
    private boolean walkthroughOverFirstRow() {
        View row = Screens.row(main, 0, 0);
        // Either may be missing while the inbox loads; returning false lets waitFor keep polling.
        if (Screens.walkthrough(main) == null || row == null) {
            return false;
        }
        View anchor = main.findViewById(R.id.walkthrough_anchor);
        View rowItem = row.findViewById(R.id.row_item);
        int[] anchorAt = new int[2];
        int[] rowAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        rowItem.getLocationInWindow(rowAt);
        // Matching position alone is not enough: equal heights show that the anchor is sized to
        // the row as well.
        return Arrays.equals(anchorAt, rowAt) && anchor.getHeight() == rowItem.getHeight();
    }

    // ---------------------------------------------------------------- helpers

    /** Ana's MainActivity with its inbox loaded, then the settings from the bottom menu. */
    private void openSettings() throws Exception {
        Screens.signInAna(app);
        main = start(MainActivity.class);
        // Waiting for Ana's three rows makes sure the inbox has loaded before the screen switches.
        assertTrue(waitFor(() -> Screens.rowCount(main, 0) == 3));
        main.findViewById(R.id.nav_settings).performClick();
        idle();
        settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings");
        assertTrue(settings.isVisible());
    }

    /** Taps the setting; the intent of the screen it opens, which must be of the class. */
    private Intent assertOpens(String key, Class<?> screen) {
        settings.findPreference(key).performClick();
        Intent intent = Device.nextStartedActivity();
        // The key is the failure message, so a wrong screen names the preference that opened it.
        assertEquals(key, screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertPage(String key, int url, int title) {
        Intent intent = assertOpens(key, WebViewActivity.class);
        assertEquals(main.getString(url), intent.getStringExtra("url"));
        assertEquals(main.getString(title), intent.getStringExtra("title"));
    }
}
