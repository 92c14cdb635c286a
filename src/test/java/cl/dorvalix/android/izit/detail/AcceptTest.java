/*
 * Drives accepting a whisper from WhisperDetail against the stub server, with Ana signed in. Each
 * test opens the detail by tapping an inbox row of MainActivity, in one test after a location
 * report that makes the server deliver another whisper. It then clicks the accept button and
 * checks the outcome: the code section shown and bananas added with a sound; a refusal's alert or
 * bananas page; or a browser action that opens a link and refreshes the bananas count on return.
 * Api calls change the server's state directly, to stand for acceptances made outside the screen
 * under test.
 */
package cl.dorvalix.android.izit.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.IzitError;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.WebViewActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetailFragment;
import cl.dorvalix.android.izit.ui.fragment.BananasFragment;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;


import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accepting a whisper from its detail, with the bananas count and the refusals' actions, against the stub server. */
@Config(qualifiers = "w360dp-h1000dp")
public class AcceptTest extends AppTestCase {

    /**
     * The MainActivity that openSignedIn started, whose tabs and action bar are read after the
     * detail closes.
     */
    private MainActivity main;

    @Test
    public void acceptShowsTheCodeMovesTheWhisperAndAddsBananasWithASound() throws Exception {
        WhisperDetail detail = openFromInbox(0);
        // IzitApp keeps its SoundPool in the static field mSound. The field is read by reflection
        // and its played list cleared, so only sounds from the accept are checked.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getStaticField(IzitApp.class, "mSound"));
        sounds.clearPlayed();

        detail.findViewById(R.id.btn_object).performClick();

        // ll_2 turning visible marks the accept as done and the code as available.
        assertTrue(waitFor(() -> detail.findViewById(R.id.ll_2).getVisibility() == View.VISIBLE));
        assertEquals("Show code", text(detail, R.id.btn_object));
        assertTrue(waitFor(() -> "45".equals(IzitApp.getBananas())));
        assertTrue(sounds.wasResourcePlayed(R.raw.get_bananas3b));

        detail.onBackPressed();
        // Backing out of the detail must land on the same MainActivity, whose subtitle then shows
        // the new count.
        assertEquals(main, Device.back());
        assertEquals("45 bananas", main.getSupportActionBar().getSubtitle().toString());
        assertTrue("the whisper moved to the accepted tab", waitFor(() -> Screens.rowCount(main, 0) == 2
                && Screens.rowCount(main, 1) == 2 && "Breakfast for members".equals(bubble(0, 0))));
    }

    @Test
    public void acceptedElsewhereIsShownAsAccepted() throws Exception {
        WhisperDetail detail = openFromInbox(0);
        // Marks p1-u1 as accepted on the server before the tap, so the app's own accept meets a
        // whisper that is already accepted.
        Api.markAsAccept(app, "p1-u1");

        detail.findViewById(R.id.btn_object).performClick();

        assertTrue(waitFor(() -> detail.findViewById(R.id.ll_2).getVisibility() == View.VISIBLE));
        assertEquals("Show code", text(detail, R.id.btn_object));
        // The whisper must end up in the local store among the accepted ones.
        assertTrue(waitFor(() -> Screens.ids(Screens.stored(app, true)).contains("p1-u1")));
    }

    @Test
    public void refusedWithAWebviewActionShowsTheBananasPage() throws Exception {
        // Row 1 is a whisper whose refusal carries a webview action.
        WhisperDetail detail = openFromInbox(1);

        detail.findViewById(R.id.btn_object).performClick();

        assertTrue(waitFor(() -> content(detail) instanceof BananasFragment));
        WebView page = content(detail).getView().findViewById(R.id.bananas_web_view);
        // The bananas page replaces the detail's content and loads this page.
        assertEquals("https://localhost:8443/pages/bananas", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void refusedWithAnAlertActionSaysWhy() throws Exception {
        Screens.signInAna(app);
        // Ana walks past Costanera Center (f2): the server delivers p5, which needs 60 bananas.
        Api.getLocation(app, "-33.4173", "-70.6063", "10", "u1");
        WhisperDetail detail = openSignedIn(0);
        assertEquals("Get a signed copy at the author's visit.", text(detail, R.id.title));

        detail.findViewById(R.id.btn_object).performClick();

        // Looks for the refusal's text in the topmost window that shows android.R.id.message,
        // where an alert dialog keeps it. The code section must stay hidden.
        assertTrue(waitFor(() -> Screens.windowView(android.R.id.message) != null
                && "Collect 60 bananas first: accept other whispers to earn them.".equals(
                ((TextView) Screens.windowView(android.R.id.message)).getText().toString())));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_2).getVisibility());
    }

    @Test
    public void browserActionsOpenTheLinkInTheAppOrTheBrowserAndRefreshBananasOnReturn() throws Exception {
        WhisperDetail detail = openFromInbox(0);
        WhisperDetailFragment fragment = (WhisperDetailFragment) content(detail);
        String url = "https://localhost:8443/pages/web";

        // With is_external 0, the action starts the in-app WebViewActivity, whose intent is
        // captured and started by hand.
        fragment.setActionAcceptWhisper(action("browser", url, 0));
        Intent inApp = Device.nextStartedActivity();
        WebViewActivity web = (WebViewActivity) Device.start(inApp);
        idle();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        Api.markAsAccept(app, "p1-u1"); // the page let Ana earn bananas: 45
        web.onBackPressed();
        // The two activities were started separately, so the result is handed back by hand.
        // Device.back then returns to the detail.
        shadowOf(detail).receiveResult(inApp, shadowOf(web).getResultCode(), null);
        Device.back();
        assertTrue(waitFor(() -> "45".equals(IzitApp.getBananas())));

        // Registers a browser for this URL so an ACTION_VIEW intent for it can resolve.
        installBrowser(url);
        // With is_external 1, the action sends an ACTION_VIEW intent for the URL instead.
        fragment.setActionAcceptWhisper(action("browser", url, 1));
        Intent outside = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(url), outside.getData());
        Api.getLocation(app, "-33.0367", "-71.6266", "10", "u1");
        Api.markAsAccept(app, "p7-u1"); // and the browser page too: 50
        // Even a cancelled return must refresh the count, which reaches 50 after the second
        // acceptance.
        shadowOf(detail).receiveResult(outside, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(() -> "50".equals(IzitApp.getBananas())));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs Ana in, opens the inbox and taps the row at that position. */
    private WhisperDetail openFromInbox(int position) throws Exception {
        Screens.signInAna(app);
        return openSignedIn(position);
    }

    private WhisperDetail openSignedIn(int position) {
        main = start(MainActivity.class);
        // The row exists only once the inbox has loaded and laid it out.
        assertTrue(waitFor(() -> Screens.row(main, 0, position) != null));
        Screens.row(main, 0, position).performClick();
        return (WhisperDetail) next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text of a row's bubble, or null while that row is not laid out.
     */
    private String bubble(int tab, int position) {
        View row = Screens.row(main, tab, position);
        return row == null ? null : ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    private static Fragment content(WhisperDetail detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** An accept refusal's action, as the server sends it (IzitError JSON). */
    private static IzitError.ActionObject action(String runAs, String text, int isExternal) {
        // The values are inserted without escaping, so they must contain no quotes or backslashes.
        // For example, action("browser", url, 0) yields an action object of run_as "browser", text
        // set to the url, and is_external 0.
        String json = "{\"status\":false,\"code\":403,\"error\":{\"msg\":\"Not yet.\"},\"action\":{\"run_as\":\""
                + runAs + "\",\"text\":\"" + text + "\",\"is_external\":" + isExternal + "}}";
        return new Gson().fromJson(json, IzitError.class).getAction();
    }

    /** A browser app on the device, for the links the app opens outside itself. */
    private void installBrowser(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        // The ResolveInfo answers only the ACTION_VIEW intent for this exact URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }
}
