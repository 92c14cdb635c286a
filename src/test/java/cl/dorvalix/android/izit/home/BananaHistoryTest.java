/*
 * Signs Ana in, opens Settings from MainActivity's bottom menu and taps the my_bananas preference.
 * The history screen that opens must show its title and load the stub server's bananas page in its
 * web view. The test fetches that page itself to confirm its heading. Up must finish the screen
 * without starting another activity.
 */
package cl.dorvalix.android.izit.home;

import android.webkit.WebView;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.ui.BananaHistoryActivity;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.fragment.SettingsFragment;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bananas history: Settings, My bananas, against the stub server. */
public class BananaHistoryTest extends AppTestCase {
    /** The drawer's my_bananas item, as the server gives it. */
    private static final String BANANAS = "https://localhost:8443/pages/bananas";

    @Test
    public void myBananasFromSettingsShowsTheDrawerBananasPageAndClosesBackToSettings() throws Exception {
        Screens.signInAna(app);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.nav_settings).performClick();
        // The settings fragment can only be looked up by tag after the menu tap has been
        // processed.
        idle();
        ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings"))
                .findPreference("my_bananas").performClick();

        BananaHistoryActivity history = (BananaHistoryActivity) next();
        assertEquals(main.getString(R.string.main_title_bananas_history), history.getTitle().toString());
        // The web view loads asynchronously, so the test polls the shadow's last loaded URL.
        assertTrue(waitFor(() -> BANANAS.equals(shadowOf((WebView) history.findViewById(R.id.web_view)).getLastLoadedUrl())));
        try (InputStream page = new URL(BANANAS).openStream()) {
            // The shadowed web view only records the URL, so the page body is checked by fetching
            // the same address directly.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>My bananas</h1>"));
        }

        shadowOf(history).clickMenuItem(android.R.id.home);
        assertTrue(history.isFinishing());
        assertNull("opened from the settings, it goes back to them", Device.nextStartedActivity());
    }
}
