/*
 * Robolectric tests that drive the whisper detail's share dialog the way a user would. Each test
 * first calls openWhisper, which signs Ana in, opens a whisper from an inbox tab and stores the
 * detail in the detail field. The share, content and friendsList helpers all read that field.
 * friendsList can only follow a re-whisper choice, because it waits for ReWhisperFragment to
 * appear in the detail's content frame. Results are checked through the snackbar text, the stored
 * Facebook token, Beto's inbox on the stub server and the intents recorded as started.
 */
package cl.dorvalix.android.izit.detail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.ReWhisperFragment;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import device.AppTestCase;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing a whisper from its detail: re-whisper to Facebook friends and share link, against the stub server. */
@Config(qualifiers = "w360dp-h1000dp")
public class ReWhisperTest extends AppTestCase {

    /**
     * Set by openWhisper and read by every helper that looks inside the detail, so openWhisper
     * must run before share, content or friendsList.
     */
    private WhisperDetail detail;

    @Test
    public void rewhisperSignsInWithFacebookThenSendsTheWhisperToAFriend() throws Exception {
        // Ana signed in by email: no Facebook token is stored, so the friends list signs in first.
        openWhisper(0);

        share("Re-whisper to friends");
        ListView friends = friendsList();
        // Checked only after friendsList has waited for the friend row, by which point the
        // Facebook sign-in the list started must have finished.
        assertEquals("the new token is stored", "fb-token-ana", SaveVariablesUtils.getFbTokenValue(app));
        View beto = friends.getChildAt(0);
        assertEquals("Beto Soto", ((TextView) beto.findViewById(android.R.id.text1)).getText().toString());

        // Position 0 and id 0 match the single row friendsList waited for, and this click is what
        // sends the whisper.
        friends.performItemClick(beto, 0, 0);

        assertTrue(waitFor(() -> "Whisper sent to Beto.".equals(snackText())));
        // Switches the stub session to Beto, so inboxIds reads his not-accepted whispers rather
        // than Ana's.
        Screens.signIn(app, "beto@izit.test", "secret2");
        assertTrue(inboxIds().contains("p1-u2"));
    }

    @Test
    public void rewhisperToAFriendWhoHasTheWhisperShowsTheServersRefusal() throws Exception {
        // p2, in Ana's accepted tab, is in Beto's inbox already.
        openWhisper(1);

        share("Re-whisper to friends");
        ListView friends = friendsList();
        // Beto is again the only row, and this time the send is refused, so the snackbar must show
        // the refusal rather than the success text.
        friends.performItemClick(friends.getChildAt(0), 0, 0);

        assertTrue(waitFor(() -> "Beto already has this whisper.".equals(snackText())));
    }

    @Test
    public void shareLinkHandsTheLinkToAnotherApp() throws Exception {
        openWhisper(0);

        share("Share link");

        // A one-element array lets the lambda passed to waitFor store the intent it polls for,
        // since a captured local must be effectively final.
        Intent[] sent = new Intent[1];
        assertTrue(waitFor(() -> (sent[0] = Device.nextStartedActivity()) != null));
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        // The link names the whisper (p1) and the sender (u1, Ana) as query parameters of the stub
        // server's share page.
        assertEquals("Look at this whisper on Izit: https://localhost:8443/pages/share?promotion=p1&from=u1",
                sent[0].getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareLinkWithoutNetworkSaysSo() throws Exception {
        openWhisper(0);
        // The connection drops after the detail has loaded, so only the share step sees it.
        setOnline(false);

        share("Share link");

        assertTrue(waitFor(() -> "No internet, please check the Wi-Fi or 3G connection.".equals(snackText())));
        // The offline path must start no activity at all.
        assertEquals(null, Device.nextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs Ana in by email, opens the inbox and taps the first whisper of the tab (p1 or p2). */
    private void openWhisper(int tab) throws Exception {
        Screens.signInAna(app);
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // The tab's rows arrive asynchronously, so the test waits for the first row before tapping
        // it.
        assertTrue(waitFor(() -> Screens.row(main, tab, 0) != null));
        Screens.row(main, tab, 0).performClick();
        detail = (WhisperDetail) next();
    }

    /** The re-whisper screen's friends list once it shows Ana's one Facebook friend. */
    private ListView friendsList() {
        // The re-whisper choice swaps ReWhisperFragment into the content frame; waiting for it
        // first avoids reading a view that is not attached yet.
        assertTrue(waitFor(() -> content() instanceof ReWhisperFragment));
        ListView friends = content().getView().findViewById(R.id.lv);
        // Exactly one child is required, so an empty list or extra friends fail here instead of at
        // the click.
        assertTrue("Ana's Facebook friends", waitFor(() -> friends.getAdapter() != null
                && friends.getChildCount() == 1));
        return friends;
    }

    /** Taps the share action, then the choice of that text in the dialog. */
    private void share(String choice) {
        detail.findViewById(R.id.menu_share).performClick();
        idle();
        // The dialog is taken to be the newest window, and its list is found by searching that
        // window's views.
        ListView choices = findList(Device.windows().get(Device.windows().size() - 1));
        for (int i = 0; i < choices.getChildCount(); i++) {
            // Rows are matched by their shown text; if none matches, nothing is clicked and the
            // caller's own wait fails later.
            if (choice.equals(((TextView) choices.getChildAt(i)).getText().toString())) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView in child order, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private androidx.fragment.app.Fragment content() {
        return detail.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String snackText() {
        View text = Screens.windowView(com.google.android.material.R.id.snackbar_text);
        // Returns null while no snackbar text is on any window, so callers can poll it with a
        // constant's equals.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private List<String> inboxIds() throws Exception {
        // Reads the signed-in user's not-accepted whispers straight from the server, not from the
        // screen.
        return Screens.ids(Api.getNotAcceptedWhispers(app).getWhispers());
    }
}
