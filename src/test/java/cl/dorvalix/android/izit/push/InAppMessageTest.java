/*
 * Checks in-app message clicks. OneSignalDriver.clickInAppMessage hands MainActivity's receiver a
 * click name written as JSON. open_whisper starts WhisperDetail for the given id, and open_store
 * shows the store fragment without starting an activity. open_webview starts WebViewActivity with
 * the url, social_media_share starts a chooser over ACTION_SEND with the url as its text, and
 * version_update opens the store listing. A non-JSON name, an unknown action or a missing url or
 * whisper_id starts nothing, and the whispers fragment stays visible.
 */
package cl.dorvalix.android.izit.push;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.WebViewActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;

import com.onesignal.OneSignalDriver;

import org.junit.Test;

import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * In-app message clicks: a tap in OneSignal's in-app message reaches MainActivity's receiver,
 * which does what the message's action says; against the stub server.
 */
public class InAppMessageTest extends AppTestCase {

    private MainActivity main;

    @Test
    public void clickOnAnOpenWhisperMessageOpensThatWhisper() throws Exception {
        openInbox();
        // The whole action goes in the click name as JSON; only whisper_id picks the whisper.
        OneSignalDriver.clickInAppMessage("{\"action\":\"open_whisper\",\"whisper_id\":\"p4-u1\"}");
        idle();

        // next() starts the queued intent as the system would, so the whisper screen really loads
        // and its title can be awaited.
        Activity detail = next();
        assertTrue(detail instanceof WhisperDetail);
        assertTrue(waitFor(() -> "A full breakfast for members with 100 bananas.".equals(
                ((TextView) detail.findViewById(R.id.title)).getText().toString())));
    }

    @Test
    public void eachActionDoesWhatItNames() throws Exception {
        openInbox();

        click("{\"action\":\"open_store\"}");
        // The store is a fragment inside MainActivity, so there is no started intent to take off
        // the queue.
        assertTrue(fragment("store").isVisible());

        click("{\"action\":\"open_webview\",\"url\":\"https://localhost:8443/pages/help\"}");
        // Each click's intent is taken off the queue before the next click, so every assertion
        // sees only its own start.
        Intent page = Device.nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://localhost:8443/pages/help", page.getStringExtra("url"));

        click("{\"action\":\"social_media_share\",\"url\":\"https://localhost:8443/pages/share?promotion=p1\"}");
        Intent chooser = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://localhost:8443/pages/share?promotion=p1", share.getStringExtra(Intent.EXTRA_TEXT));

        click("{\"action\":\"version_update\"}");
        Intent store = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=cl.dorvalix.android.izit", store.getDataString());
    }

    @Test
    public void malformedOrIncompleteMessagesDoNothing() throws Exception {
        openInbox();

        // A plain name that is not JSON, followed by an unknown action and two actions that lack
        // their required field.
        click("campaign_popup");
        click("{\"action\":\"dance\"}");
        click("{\"action\":\"open_webview\"}");
        click("{\"action\":\"open_whisper\"}");

        // One check covers all four clicks, because any start they made would still be waiting in
        // the queue.
        assertNull(Device.nextStartedActivity());
        assertTrue(fragment("whispers").isVisible());
    }

    // ---------------------------------------------------------------- helpers

    /** Ana's MainActivity, once its inbox shows the server's whispers. */
    private void openInbox() throws Exception {
        Screens.signInAna(app);
        main = start(MainActivity.class);
        // The inbox shows the server's three whispers before any click, so every test starts from
        // a settled screen.
        assertTrue(waitFor(() -> Screens.rowCount(main, 0) == 3));
    }

    private void click(String clickName) throws Exception {
        OneSignalDriver.clickInAppMessage(clickName);
        // Idling lets the receiver and anything it starts run before the caller's assertions.
        idle();
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
