/*
 * Exercises Launcher against the stub server. It covers getting an access token on first start and
 * keeping it, the retry offered while the server cannot be reached, and sign-in by email and
 * password, by a one-time code and by Facebook, plus password recovery. assertSignedInAsAna judges
 * success: it waits for the legal terms, the step that follows a sign-in, then checks for user u1
 * both as IzitApp's logged user and as the accountid service suffix. Failures are judged by the
 * server's own text, in an alert or on screen, with nobody signed in.
 */
package cl.dorvalix.android.izit.account;

import android.widget.EditText;
import android.widget.TextView;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import device.AppTestCase;

import static cl.dorvalix.android.izit.AccountScreens.alert;
import static cl.dorvalix.android.izit.AccountScreens.click;
import static cl.dorvalix.android.izit.AccountScreens.shown;
import static cl.dorvalix.android.izit.AccountScreens.signIn;
import static cl.dorvalix.android.izit.AccountScreens.termsShown;
import static cl.dorvalix.android.izit.AccountScreens.toSignIn;
import static cl.dorvalix.android.izit.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Launcher's start (access token, server status) and the ways to sign in and to recover a password. */
public class SignInTest extends AppTestCase {
    private static final String ANA = "ana@izit.test";

    private Launcher launcher;

    private void assertSignedInAsAna() {
        assertTrue("terms asked for next", waitFor(() -> termsShown(launcher)));
        assertEquals("u1", IzitApp.getLoggedUser().getId());
        assertEquals("u1", IzitApp.getServiceSuffix().get("accountid"));
    }

    private void requestCode(String email) {
        type(launcher, R.id.launcher_email, email);
        // Asking for a code swaps the sign-in form for the six-field code layout.
        click(launcher, R.id.launcher_sign_in_with_code);
        assertTrue(waitFor(() -> shown(launcher, R.id.launcher_otp_layout)));
    }

    /** Types the code as a user does: each digit in the field that has the focus. */
    private void enterCode(String code) {
        int[] fields = {R.id.OTP1, R.id.OTP2, R.id.OTP3, R.id.OTP4, R.id.OTP5, R.id.OTP6};
        // Each digit goes into whichever field has the focus, so the screen has to move the focus
        // on after every digit. If no field has the focus, that digit is dropped.
        for (char digit : code.toCharArray()) {
            for (int id : fields) {
                EditText field = launcher.findViewById(id);
                if (field.isFocused()) {
                    field.setText(String.valueOf(digit));
                    break;
                }
            }
        }
        click(launcher, R.id.launcher_otp_sign_in);
    }

    /**
     * The code the test expects the server to accept is the lower-cased email's hash reduced to 0
     * to 999999. floorMod keeps a negative hash in that range, and %06d pads it to six digits, so
     * 4321 becomes "004321".
     */
    private static String codeFor(String email) {
        return String.format("%06d", Math.floorMod(email.toLowerCase(Locale.ROOT).hashCode(), 1000000));
    }

    @Test
    public void firstStartGetsAnAccessTokenThatLaterStartsKeep() {
        launcher = toSignIn(launch());
        String token = SaveVariablesUtils.getAccessTokenValue(app);
        // The token is also the assertion message, so a failure prints it. It must carry the tk-
        // prefix and be sent as the accesstoken suffix.
        assertTrue(token, token.startsWith("tk-"));
        assertEquals(token, IzitApp.getServiceSuffix().get("accesstoken"));

        launcher = (Launcher) launch();
        assertTrue(waitFor(() -> shown(launcher, R.id.launcher_login_layout)));
        // A second start must reuse the kept token, not fetch a new one.
        assertEquals(token, SaveVariablesUtils.getAccessTokenValue(app));
    }

    @Test
    public void serverOutOfReachOffersRetryThatGoesOnOnceItAnswers() {
        // With a token already stored, the start only has to reach the server. Offline, that fails
        // and the retry is offered with the unavailable-server text.
        SaveVariablesUtils.storeAccessTokenValue(app, "tk-stored");
        setOnline(false);
        launcher = (Launcher) launch();
        assertTrue(waitFor(() -> shown(launcher, R.id.launcher_retry)));
        assertEquals(app.getString(R.string.launcher_server_unavailable),
                ((TextView) launcher.findViewById(R.id.launcher_status_text)).getText().toString());

        setOnline(true);
        click(launcher, R.id.launcher_retry);
        // Back online, retry goes on to onboarding, which is never marked shown in this test.
        assertTrue(waitFor(() -> shown(launcher, R.id.launcher_onboarding_layout)));
    }

    @Test
    public void emailSignInKeepsTheUser() {
        launcher = toSignIn(launch());
        signIn(launcher, ANA, "secret1");
        assertSignedInAsAna();
        assertEquals(ANA, SaveVariablesUtils.getLastEmailValue(app));
        // No log message from the sign-in may contain the password. String.valueOf turns a null
        // message into "null" instead of throwing.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse("the password stays out of the log", String.valueOf(log.msg).contains("secret1"));
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        launcher = toSignIn(launch());
        signIn(launcher, ANA, "wrong");
        assertTrue(waitFor(() -> "Wrong email or password.".equals(alert())));
        assertFalse(IzitApp.isLoggedIn());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        launcher = toSignIn(launch());
        signIn(launcher, "", "");
        // Pending work runs first, so any request that had gone out would have raised its alert
        // before assertNull checks for one.
        idle();
        String required = app.getString(R.string.screen_error_field_required);
        // getError returns a CharSequence that String.valueOf turns into text. A missing error
        // becomes "null" and fails the check.
        assertEquals(required, String.valueOf(((EditText) launcher.findViewById(R.id.launcher_email)).getError()));
        assertEquals(required, String.valueOf(((EditText) launcher.findViewById(R.id.launcher_password)).getError()));
        assertNull(alert());
        assertFalse(IzitApp.isLoggedIn());
    }

    @Test
    public void oneTimeCodeSignIn() {
        launcher = toSignIn(launch());
        requestCode(ANA);
        assertEquals("We sent a code to " + ANA + ".",
                ((TextView) launcher.findViewById(R.id.launcher_otp_message)).getText().toString());
        enterCode(codeFor(ANA));
        assertSignedInAsAna();
    }

    @Test
    public void wrongOneTimeCodeShowsTheServersMessage() {
        launcher = toSignIn(launch());
        requestCode(ANA);
        // Picks a code certain to be wrong: 123456, or 654321 if 123456 happens to be the right
        // code.
        enterCode(codeFor(ANA).equals("123456") ? "654321" : "123456");
        assertTrue(waitFor(() -> shown(launcher, R.id.launcher_otp_error)));
        assertEquals("Wrong code.", ((TextView) launcher.findViewById(R.id.launcher_otp_error)).getText().toString());
        assertFalse(IzitApp.isLoggedIn());
    }

    @Test
    public void facebookSignIn() {
        launcher = toSignIn(launch());
        // Tapping the Facebook button alone signs in as Ana, and the app keeps the Facebook mark
        // and the token fb-token-ana.
        click(launcher, R.id.launcher_facebook);
        assertSignedInAsAna();
        assertTrue(SaveVariablesUtils.isFbUserValue(app));
        assertEquals("fb-token-ana", SaveVariablesUtils.getFbTokenValue(app));
    }

    @Test
    public void passwordRecoveryShowsTheServersAnswer() {
        launcher = toSignIn(launch());
        type(launcher, R.id.launcher_email, ANA);
        click(launcher, R.id.launcher_forgot_password);
        assertTrue(waitFor(() -> ("We sent instructions to reset your password to " + ANA + ".").equals(alert())));
    }

    @Test
    public void recoveryOfAnUnknownEmailShowsTheServersMessage() {
        launcher = toSignIn(launch());
        type(launcher, R.id.launcher_email, "nobody@izit.test");
        click(launcher, R.id.launcher_forgot_password);
        assertTrue(waitFor(() -> "There is no account for nobody@izit.test.".equals(alert())));
    }
}
