/*
 * Tests for MainActivity's store tab, whose fragment wraps a web view pointed at the stub server's
 * store page for Ana. loadedUrl reads the web view's last loaded URL, returning null until the
 * store fragment has a view, so waitFor can poll it; fetch downloads the same URL to check what
 * the page contains. tapLink hands a link straight to the web view's client, the way a tap on the
 * page reaches it. The tests cover the inbox link back, a deep link that filters the store, and
 * the offline text with a reload on reconnect.
 */
package cl.dorvalix.android.izit.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.ui.MainActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import device.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store of MainActivity's bottom menu, against the stub server. */
public class StoreTest extends AppTestCase {
    /** The drawer's store item for Ana, as the server gives it. */
    private static final String STORE = "https://localhost:8443/pages/store?accountid=u1";

    private MainActivity main;

    @Test
    public void storeShowsTheDrawerStorePageWhoseInboxLinkLeadsBack() throws Exception {
        // An empty intent carries no deep link, so the store shows unfiltered.
        openMain(new Intent());
        main.findViewById(R.id.nav_store).performClick();

        assertTrue(waitFor(() -> STORE.equals(loadedUrl())));
        assertTrue(fragment("store").isVisible());
        String page = fetch(loadedUrl());
        assertTrue(page.contains("2x1 coffee") && page.contains("<a href=\"izit://inbox\">"));

        // A true result means the client handled the izit scheme itself instead of letting the web
        // view navigate.
        assertTrue("the store keeps its inbox link from the web view", tapLink("izit://inbox"));
        idle();
        assertTrue(fragment("whispers").isVisible());
        // The store is hidden rather than removed, so its fragment and view stay in place.
        assertTrue(fragment("store").isHidden());
    }

    @Test
    public void storeLinkFiltersTheStoreByItsWhisperIdsUntilTheStoreIsLeft() throws Exception {
        openMain(new Intent().putExtra("FIREBASE_DEEP_LINK", "https://localhost:8443/l/store?id=p4-u1"));

        // The link's id is appended as a whispers parameter: id=p4-u1 gives STORE followed by
        // &whispers=p4-u1.
        assertTrue(waitFor(() -> (STORE + "&whispers=p4-u1").equals(loadedUrl())));
        String page = fetch(loadedUrl());
        assertTrue(page.contains("VIP breakfast") && !page.contains("2x1 coffee"));

        main.findViewById(R.id.nav_whispers).performClick();
        idle();
        // Checked without waiting: the reload must already be issued once the switch to whispers
        // has run.
        assertEquals("leaving the filtered store reloads the whole store", STORE, loadedUrl());
    }

    @Test
    public void offlineStoreShowsTheNoInternetTextAndLoadsOnReconnect() throws Exception {
        openMain(new Intent());
        // The connection is off before the store is first opened, so its first load has no
        // network.
        setOnline(false);
        main.findViewById(R.id.nav_store).performClick();
        idle();

        View store = fragment("store").getView();
        assertTrue(store.findViewById(R.id.empty).isShown());
        assertEquals(main.getString(R.string.no_internet), ((TextView) store.findViewById(R.id.tv_empty)).getText().toString());
        assertFalse(store.findViewById(R.id.webView).isShown());
        // Null here means the web view never loaded anything while offline.
        assertNull(loadedUrl());

        setOnline(true);
        // No tap is needed; coming back online is enough to trigger the load.
        assertTrue(waitFor(() -> STORE.equals(loadedUrl())));
        assertFalse(store.findViewById(R.id.empty).isShown());
        assertTrue(store.findViewById(R.id.webView).isShown());
    }

    // ---------------------------------------------------------------- helpers

    private void openMain(Intent intent) throws Exception {
        Screens.signInAna(app);
        main = start(MainActivity.class, intent);
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private WebView webView() {
        return fragment("store").getView().findViewById(R.id.webView);
    }

    private String loadedUrl() {
        Fragment store = fragment("store");
        // Returns null rather than failing before the store fragment or its view exists, so it can
        // be polled from the start.
        return store == null || store.getView() == null ? null : shadowOf(webView()).getLastLoadedUrl();
    }

    /** A tap on a link of the page the store shows: the web view asks its client first. */
    private boolean tapLink(String link) {
        WebView web = webView();
        // The request is minimal: a main-frame GET with a gesture, no redirect and no headers.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(link);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    /** The page the server serves at the URL, as the web view would get it. */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
