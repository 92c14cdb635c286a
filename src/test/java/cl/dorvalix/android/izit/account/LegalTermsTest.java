/*
 * Takes Ana through Launcher's sign-in until the legal terms appear, then agrees, declines, or
 * fails to agree while offline. A relaunch then shows whether the terms come back. An agreement
 * counts only once the server accepts it. A decline still lets the user in, counts one showing and
 * records its time, and the terms are due again once that time is two days old.
 */
package cl.dorvalix.android.izit.account;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import org.junit.Test;

import device.AppTestCase;
import device.Device;

import static cl.dorvalix.android.izit.AccountScreens.alert;
import static cl.dorvalix.android.izit.AccountScreens.click;
import static cl.dorvalix.android.izit.AccountScreens.signIn;
import static cl.dorvalix.android.izit.AccountScreens.termsShown;
import static cl.dorvalix.android.izit.AccountScreens.toSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The legal terms check on the way in: shown, agreed or declined, asked again. */
public class LegalTermsTest extends AppTestCase {
    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms.
     */
    private static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;

    private Launcher launcher;

    private void signInUpToTerms() {
        launcher = toSignIn(launch());
        signIn(launcher, "ana@izit.test", "secret1");
        assertTrue("terms", waitFor(() -> termsShown(launcher)));
    }

    /** The launcher went on to MainActivity (showing terms, it would stay). */
    private void assertWentToMain() {
        // Going on to MainActivity finishes the launcher, and the intent it started must name
        // MainActivity.
        assertTrue(waitFor(launcher::isFinishing));
        assertEquals(MainActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreedTermsAreAcceptedOnTheServerAndNotAskedAgain() {
        signInUpToTerms();
        click(launcher, R.id.btnAgree);
        assertWentToMain();

        // A relaunch with the user kept must skip the terms.
        launcher = (Launcher) launch();
        assertWentToMain();
    }

    @Test
    public void declinedTermsLetTheUserInAndAreAskedAgainAfterTwoDays() {
        signInUpToTerms();
        click(launcher, R.id.btnDecline);
        assertWentToMain();
        // The decline counts as one showing of the terms.
        assertEquals(1, SaveVariablesUtils.getLegalShownNumber(app));

        launcher = (Launcher) launch();
        assertWentToMain();

        // Moves the recorded showing two days into the past, the age at which the next launch must
        // ask again.
        SaveVariablesUtils.saveLastLegalShownTime(app, SaveVariablesUtils.getLastLegalShownTime(app) - TWO_DAYS);
        launcher = (Launcher) launch();
        assertTrue(waitFor(() -> termsShown(launcher)));
    }

    @Test
    public void failedAcceptShowsAMessageAndKeepsTheTerms() {
        signInUpToTerms();
        // While offline the accept call fails, so the terms stay on screen and the launcher does
        // not finish.
        setOnline(false);
        click(launcher, R.id.btnAgree);
        assertTrue(waitFor(() -> app.getString(R.string.launcher_legal_accept_error).equals(alert())));
        assertTrue(termsShown(launcher));
        assertFalse(launcher.isFinishing());
    }
}
