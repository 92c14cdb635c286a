/*
 * These tests drive MainActivity's whisper tabs against the server with the device online and
 * offline. Tab 0 lists whispers not yet accepted, and tab 1 holds the accepted ones. The tests act
 * through the tab fragment, its RecyclerView rows, the action mode, the bottom navigation badge
 * and local broadcasts. They then check three views that must agree: the rows on screen, the
 * whispers stored on the device, and the server's own lists read back through Api. Each test signs
 * in first and then starts MainActivity, because the activity reads the session when it opens.
 */
package cl.dorvalix.android.izit.inbox;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;
import cl.dorvalix.android.izit.ui.fragment.WhisperTabFragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The inbox of MainActivity (tabs, new whispers, delete, mark as read), against the stub server. */
@Config(qualifiers = "w360dp-h1000dp")
public class InboxTest extends AppTestCase {
    /**
     * Bubble texts of the server's whispers p1, p3, p4 and p7. Tab 0 lists them as P1, P4, P3,
     * which is neither name nor id order, so the expected lists below spell that order out.
     */
    private static final String P1 = "Two coffees for one!";
    private static final String P3 = "Free ice cream cone";
    private static final String P4 = "Breakfast for members";
    private static final String P7 = "Coffee by the sea";

    /**
     * The activity under test, replaced whenever a test finishes and restarts it; every helper
     * reads its views from this field.
     */
    private MainActivity main;

    @Test
    public void inboxTabsShowTheServerWhispersAndKeepThemForOffline() throws Exception {
        openInbox("ana@izit.test", "secret1");

        // The rows appear only once the server has answered, so each check polls through waitFor
        // instead of reading the list once.
        assertTrue(waitFor(() -> bubbles(0).equals(Arrays.asList(P1, P4, P3))));
        assertTrue(waitFor(() -> bubbles(1).equals(Arrays.asList("Reading time"))));
        // The badge counts unread whispers: two of the three in tab 0 here, and opening one brings
        // it to 1 in the mark-as-read test.
        assertEquals(2, badge().getNumber());

        main.finish();
        // The device goes offline before the restart, so the same three rows can only come from
        // what the first run stored.
        setOnline(false);
        main = start(MainActivity.class);
        assertTrue(waitFor(() -> bubbles(0).equals(Arrays.asList(P1, P4, P3))));
        // The no-internet notice stays hidden when stored whispers can be shown; in the test
        // below, with nothing stored, it is visible.
        assertEquals(View.GONE, tabView(0, R.id.txtNoInternet).getVisibility());
    }

    @Test
    public void aWhisperReceivedInTheNoonHourShowsThatHour() {
        // Only the date field is set, so the parse exercises just the time formatting.
        Whispers noon = new Gson().fromJson("{\"date\": \"2024-05-01 12:30:00\"}", Whispers.class);
        // The expected text formats a fixed epoch instant with the app's own locale time format,
        // so the check holds whether the device uses a 12-hour or 24-hour clock.
        assertEquals(DateFormat.getTimeFormat(app).format(new Date(1714566600000L)), noon.getTimeReceived(app));
    }

    @Test
    public void offlineAndEmptyTabsSayWhy() throws Exception {
        // Beto signs in but goes offline before MainActivity starts, so nothing was fetched or
        // stored for him.
        Screens.signIn(app, "beto@izit.test", "secret2");
        setOnline(false);
        main = start(MainActivity.class);
        TextView noInternet = tabView(0, R.id.txtNoInternet);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        // a pull to refresh without a network only says so
        tab(0).onRefresh();
        idle();
        assertEquals("No internet, please check the Wi-Fi or 3G connection.", snackText());
        // The refresh spinner must be stopped after the failed refresh; otherwise it would keep
        // spinning with no request running.
        assertFalse(this.<SwipeRefreshLayout>tabView(0, R.id.swipe_refresh_layout).isRefreshing());

        main.finish();
        setOnline(true);
        main = start(MainActivity.class);
        assertTrue(waitFor(() -> bubbles(0).equals(Arrays.asList("Reading time"))));
        TextView empty = tabView(1, R.id.txtNoWhispers);
        // The empty-state text appears only after the server answers with no accepted whispers,
        // hence the wait before reading its text.
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.whisper_accepted_empty), empty.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void pullToRefreshBringsNewArrivalsAndTheBannerScrollsUpToThem() throws Exception {
        openInbox("ana@izit.test", "secret1");
        assertTrue(waitFor(() -> rowCount() == 3));
        // Scrolling down leaves the top of the list out of view, which is where the new arrival
        // will be inserted.
        list(0).scrollToPosition(2);
        assertTrue(waitFor(() -> firstVisible() > 0));

        // Only after this call does the server hold p7, so the refresh that follows has something
        // new to bring.
        arriveAtHarbour();
        tab(0).onRefresh();
        assertTrue(waitFor(() -> rowCount() == 4));
        TextView banner = tabView(0, R.id.txtNewWhispers);
        assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));

        banner.performClick();
        // The banner goes INVISIBLE rather than GONE after the tap, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertTrue(waitFor(() -> firstVisible() == 0));
        // bubbles reads only bound rows, so P7 can be checked as the first entry only once the
        // list is back at position 0.
        assertEquals(P7, bubbles(0).get(0));
    }

    @Test
    public void pushBroadcastAddsTheNewWhisperOnTopAndStoresIt() throws Exception {
        openInbox("ana@izit.test", "secret1");
        assertTrue(waitFor(() -> bubbles(0).size() == 3));

        arriveAtHarbour();
        // The push is simulated by this local broadcast alone; the app must fetch p7 from the
        // server itself for it to show.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_push_notification"));

        assertTrue(waitFor(() -> bubbles(0).equals(Arrays.asList(P7, P1, P4, P3))));
        assertTrue(waitFor(() -> storedIds().contains("p7-u1")));
    }

    @Test
    public void multiSelectDeletesOnTheServerAndHere() throws Exception {
        openInbox("ana@izit.test", "secret1");
        assertTrue(waitFor(() -> bubbles(0).size() == 3));

        // A long press starts the action mode and selects row 0 (P1). The tap on row 1 (P4) then
        // adds it to the selection instead of opening it.
        row(0).performLongClick();
        idle();
        row(1).performClick();
        idle();
        assertNull("a tap in the action mode selects, it does not open", Device.nextStartedActivity());
        View delete = Screens.windowView(R.id.menu_delete);
        assertNotNull("the action mode shows the delete action", delete);
        delete.performClick();

        // Rows 0 and 1 held P1 and P4, so only P3 is left on screen.
        assertTrue(waitFor(() -> bubbles(0).equals(Arrays.asList(P3))));
        // Read back from the server, not from the screen, to prove the delete reached it.
        assertEquals(Arrays.asList("p3-u1"), serverInboxIds());
        assertTrue(waitFor(() -> storedIds().equals(Arrays.asList("p3-u1"))));
    }

    @Test
    public void openingAnUnreadWhisperMarksItReadHereAndOnTheServer() throws Exception {
        openInbox("ana@izit.test", "secret1");
        assertTrue(waitFor(() -> bubbles(0).size() == 3));
        assertEquals(2, badge().getNumber());

        // Row 0 is P1 (p1-u1), one of the two unread whispers.
        row(0).performClick();
        assertTrue(next() instanceof WhisperDetail);

        // The badge and the row's new-marker change right away. The server and the stored copy
        // change later, so only those two checks poll.
        assertEquals(1, badge().getNumber());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_accepted_new).getVisibility());
        assertTrue(waitFor(() -> serverWhisper("p1-u1").isRead()));
        assertTrue(waitFor(() -> storedAsRead("p1-u1")));
    }

    // ---------------------------------------------------------------- helpers

    private void openInbox(String email, String password) throws Exception {
        // Signing in before the start lets MainActivity open straight on the inbox with a session.
        Screens.signIn(app, email, password);
        main = start(MainActivity.class);
    }

    /** Ana walks into the harbour fence (f4): the server delivers p7 to her. */
    private void arriveAtHarbour() throws Exception {
        Api.getLocation(app, "-33.0367", "-71.6266", "10", "u1");
    }

    private WhisperTabFragment tab(int index) {
        return Screens.tab(main, index);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T tabView(int index, int id) {
        return (T) tab(index).getView().findViewById(id);
    }

    private RecyclerView list(int index) {
        return Screens.list(main, index);
    }

    private int rowCount() {
        // rowCount and row read tab 0 only.
        return Screens.rowCount(main, 0);
    }

    private View row(int position) {
        return Screens.row(main, 0, position);
    }

    private int firstVisible() {
        // The cast assumes the list uses a LinearLayoutManager.
        return ((LinearLayoutManager) list(0).getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** The bubble texts of the tab's rows on screen, top first. */
    private List<String> bubbles(int index) {
        // A list with no adapter yet gives an empty list. Rows without a bound view holder, such
        // as those scrolled off screen, are skipped, so the result can be shorter than the
        // adapter's item count.
        RecyclerView list = list(index);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                texts.add(((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
            }
        }
        return texts;
    }

    private BadgeDrawable badge() {
        // The badge sits on the nav_whispers item of the bottom navigation.
        return ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getBadge(R.id.nav_whispers);
    }

    private String snackText() {
        View text = Screens.windowView(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar is showing.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private List<String> storedIds() {
        return Screens.ids(Screens.stored(app, false));
    }

    private boolean storedAsRead(String id) {
        // A missing id gives false, so a waitFor on it keeps waiting rather than passing.
        for (Whispers w : Screens.stored(app, false)) {
            if (w.getId().equals(id)) {
                return w.isRead();
            }
        }
        return false;
    }

    private List<String> serverInboxIds() throws Exception {
        return Screens.ids(Api.getNotAcceptedWhispers(app).getWhispers());
    }

    private Whispers serverWhisper(String id) {
        // Any failure of the call becomes an AssertionError, so this helper can be called inside a
        // waitFor condition without a checked exception.
        try {
            return Api.getWhisperById(app, id).getWhispers().get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
