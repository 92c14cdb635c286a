/*
 * Checks how links are routed. Launcher passes its link to MainActivity in the FIREBASE_DEEP_LINK
 * extra. MainActivity then picks a screen by the last path segment: whisper opens WhisperDetail,
 * user opens UserId and payment opens PaymentMethodActivity. The store and inbox segments show
 * those fragments, and an unknown segment changes nothing. The tests also check the OneSignal
 * popup trigger: store and inbox set it, while whisper and unknown links leave it unset. openMain
 * starts MainActivity directly with the extra, and waitForStart polls the queue of intents the app
 * asked for.
 */
package cl.dorvalix.android.izit.push;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.PaymentMethodActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;
import cl.dorvalix.android.izit.ui.edit.UserId;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;

import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dynamic-link routing by the link's last path segment: Launcher hands the link it was opened
 * with to MainActivity, which routes it once the inbox has loaded; against the stub server.
 */
public class DynamicLinkTest extends AppTestCase {
    /**
     * The port matches Device.SERVER_PORT, where the stub server listens.
     */
    private static final String LINK = "https://localhost:8443/l/";
    /** OneSignal's trigger for the in-app message MainActivity opens after most links. */
    private static final String POPUP = "campaign_popup";

    private MainActivity main;

    @Before
    public void noPopupYet() {
        // Cleared before each test, so a value left by an earlier test cannot satisfy a "true"
        // check or break a null check.
        OneSignal.removeTriggerForKey(POPUP);
    }

    @Test
    public void whisperLinkTheLauncherWasOpenedWithOpensThatWhisper() throws Exception {
        Screens.signInAna(app);
        // Onboarding and the legal terms are settled first, so that Launcher's next start is
        // MainActivity, as asserted below.
        SaveVariablesUtils.setOnboardingShown(app, true);
        Api.acceptLegals(app, "3");
        // The last path segment is "whisper"; the whisper id travels as the query parameter, not
        // as part of the path.
        Launcher launcher = start(Launcher.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "whisper?id=p4-u1")));

        Intent toMain = waitForStart();
        assertEquals(LINK + "whisper?id=p4-u1", toMain.getStringExtra("FIREBASE_DEEP_LINK"));
        assertTrue(launcher.isFinishing());
        main = start(MainActivity.class, toMain);

        // MainActivity routes only after the inbox loads, so the WhisperDetail intent is waited
        // for rather than read at once.
        WhisperDetail detail = start(WhisperDetail.class, waitForStart());
        assertTrue(waitFor(() -> "A full breakfast for members with 100 bananas.".equals(
                ((TextView) detail.findViewById(R.id.title)).getText().toString())));
        assertNull("no popup after a whisper link", OneSignal.getTriggerValueForKey(POPUP));
    }

    @Test
    public void linksRouteByTheirLastPathSegment() throws Exception {
        Screens.signInAna(app);

        openMain(LINK + "user");
        assertEquals(UserId.class.getName(), waitForStart().getComponent().getClassName());

        openMain(LINK + "payment");
        assertEquals(PaymentMethodActivity.class.getName(), waitForStart().getComponent().getClassName());

        openMain(LINK + "store");
        assertTrue(waitFor(() -> fragment("store") != null && fragment("store").isVisible()));
        // The store's WebView is given the account id of the signed-in user, u1, as a query
        // parameter.
        assertEquals("https://localhost:8443/pages/store?accountid=u1", shadowOf(
                (WebView) fragment("store").getView().findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("true", OneSignal.getTriggerValueForKey(POPUP));

        // Cleared again so that the inbox step has to set the trigger itself.
        OneSignal.removeTriggerForKey(POPUP);
        // The upper-case segment shows that "inbox" is matched regardless of case.
        openMain(LINK + "INBOX");
        assertTrue(waitFor(() -> "true".equals(OneSignal.getTriggerValueForKey(POPUP))));
        assertTrue(fragment("whispers").isVisible());
    }

    @Test
    public void linkWithAnUnknownSegmentDoesNothing() throws Exception {
        Screens.signInAna(app);
        openMain(LINK + "promo?id=p4-u1");
        // Waiting for the three inbox rows gives routing its chance to run. The idle() that
        // follows lets any follow-up work finish before the assertion that nothing happened.
        assertTrue(waitFor(() -> Screens.rowCount(main, 0) == 3));
        idle();

        assertNull(Device.nextStartedActivity());
        assertTrue(fragment("whispers").isVisible());
        assertNull("not even the popup a start without a link opens", OneSignal.getTriggerValueForKey(POPUP));
    }

    // ---------------------------------------------------------------- helpers

    /** MainActivity as Launcher starts it for a link. */
    private void openMain(String link) {
        // main is reassigned, so fragment() always looks at the latest MainActivity.
        main = start(MainActivity.class, new Intent().putExtra("FIREBASE_DEEP_LINK", link));
    }

    /** The next activity the app starts (waited for), not yet started. */
    private Intent waitForStart() {
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // intent out. nextStartedActivity removes the intent from the queue, so keeping it here is
        // the only way to return it.
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = Device.nextStartedActivity()) != null));
        return started[0];
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
