/*
 * Drives the startup screen through a fixed chain of calls. start() shows the status section and
 * runs AccessTokenTask (only when no token is stored) followed by ServerCheckTask. A good result
 * goes to afterServerCheck, which shows onboarding on first run and otherwise calls route().
 * route() sends a stored user to enterApp and everyone else to the sign-in sections, where each
 * task's onPostExecute stores the user and also calls enterApp. enterApp either goes straight to
 * goToMain or runs LegalCheckTask, whose answer reaches showLegal and then onAgreed or onDeclined,
 * each ending in goToMain. showSection keeps one of four sections visible, and one shared progress
 * dialog is opened before each request and closed in its result.
 */
package cl.dorvalix.android.izit.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.CheckIfLegalToAcceptTask;
import cl.dorvalix.android.izit.download.GetAccessToken;
import cl.dorvalix.android.izit.download.LegalAcceptTask;
import cl.dorvalix.android.izit.download.PasswordRecoveryTask;
import cl.dorvalix.android.izit.download.ServerStatusTask;
import cl.dorvalix.android.izit.download.UserFbLoginTask;
import cl.dorvalix.android.izit.download.UserGetOTPTask;
import cl.dorvalix.android.izit.download.UserLoginTask;
import cl.dorvalix.android.izit.download.UserLoginWithOTPTask;
import cl.dorvalix.android.izit.object.IzitError;
import cl.dorvalix.android.izit.object.Legal;
import cl.dorvalix.android.izit.object.Login;
import cl.dorvalix.android.izit.object.LoginWithOTP;
import cl.dorvalix.android.izit.object.OTP;
import cl.dorvalix.android.izit.object.PasswordRecovery;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.ui.adapter.OnboardingAdapter;
import cl.dorvalix.android.izit.ui.fragment.TermsAndConditionsFragment;
import cl.dorvalix.android.izit.ui.start.register.Register;
import cl.dorvalix.android.izit.utils.DeviceIdGenerator;
import cl.dorvalix.android.izit.utils.GenericTextWatcher;
import cl.dorvalix.android.izit.utils.Log;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;
import cl.dorvalix.android.izit.utils.Utils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Calendar;

/**
 * Start of the app. Gets the device access token when none is stored, checks the server, shows
 * the onboarding pages once, then sends a stored user on to MainActivity or shows the sign-in
 * (email and password, one-time code, Facebook, registration, password recovery). Every way in
 * passes the legal terms check first.
 */
public class Launcher extends AppCompatActivity implements TermsAndConditionsFragment.OnUserResponseListener,
        CheckIfLegalToAcceptTask.LegalListener {

    private static final String TAG = Launcher.class.getSimpleName();
    /**
     * Tag given to the terms fragment in showLegal, so getLegalFragment can find it again to
     * toggle its progress.
     */
    private static final String LEGAL_FRAGMENT_TAG = "legal";
    /**
     * The array length is the page count: with three images the last index is 2, which both
     * updateOnboardingButton and nextOnboardingPage compare against as length - 1.
     */
    private static final int[] ONBOARDING_IMAGES = {R.drawable.onboarding_1, R.drawable.onboarding_2, R.drawable.onboarding_3};

    /**
     * statusLayout, onboardingLayout, loginLayout and otpLayout are the four sections that
     * showSection switches between.
     */
    private View statusLayout;
    private View statusProgress;
    private TextView statusText;
    private Button retryButton;
    private View onboardingLayout;
    private ViewPager onboardingPager;
    private Button onboardingNext;
    private View loginLayout;
    private EditText emailView;
    private EditText passwordView;
    private View otpLayout;
    private TextView otpMessage;
    private TextView otpError;
    /**
     * Six single-character code boxes, joined in this order by attemptOtpLogin to make the code.
     */
    private EditText[] otpFields;
    /**
     * Not one of showSection's sections: showLegal makes it visible, and goToMain finishes the
     * activity without hiding it.
     */
    private View legalContainer;

    /**
     * Shared by every request; showProgress reuses a dialog that is already showing instead of
     * stacking a second one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Receives the Facebook login result, which onActivityResult forwards to it.
     */
    private CallbackManager callbackManager;
    /**
     * Set only after registration succeeds, so registerFacebookCallback does not register twice
     * and onDestroy unregisters only what was registered.
     */
    private boolean isFacebookCallbackRegistered;
    /**
     * Set by showLegal and read by onAgreed for its legalId; it is not saved with the instance
     * state, so it is null after the activity is recreated.
     */
    private Legal.Result legalToAccept;
    /**
     * The email the last code was requested for; the resend button and OtpLoginTask use it instead
     * of re-reading the login field.
     */
    private String otpEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Every view is looked up once here, and later code uses these fields without null checks.
        statusLayout = findViewById(R.id.launcher_status_layout);
        statusProgress = findViewById(R.id.launcher_status_progress);
        statusText = findViewById(R.id.launcher_status_text);
        retryButton = findViewById(R.id.launcher_retry);
        onboardingLayout = findViewById(R.id.launcher_onboarding_layout);
        onboardingPager = findViewById(R.id.launcher_onboarding_pager);
        onboardingNext = findViewById(R.id.launcher_onboarding_next);
        loginLayout = findViewById(R.id.launcher_login_layout);
        emailView = findViewById(R.id.launcher_email);
        passwordView = findViewById(R.id.launcher_password);
        otpLayout = findViewById(R.id.launcher_otp_layout);
        otpMessage = findViewById(R.id.launcher_otp_message);
        otpError = findViewById(R.id.launcher_otp_error);
        legalContainer = findViewById(R.id.launcher_legal_container);

        otpFields = new EditText[]{
                findViewById(R.id.OTP1), findViewById(R.id.OTP2),
                findViewById(R.id.OTP3), findViewById(R.id.OTP4),
                findViewById(R.id.OTP5), findViewById(R.id.OTP6)};
        // Each field moves the focus to the next one once it holds its character. The last one
        // hides the error text of a previous attempt instead.
        for (int i = 0; i < otpFields.length; i++) {
            View next = i < otpFields.length - 1 ? otpFields[i + 1] : otpError;
            otpFields[i].addTextChangedListener(new GenericTextWatcher(otpFields[i], next));
        }

        // Retry reruns the whole sequence, including the token request if the token is still
        // missing.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        // Skipping marks onboarding as shown in the same way as finishing the last page does.
        findViewById(R.id.launcher_onboarding_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });
        onboardingNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextOnboardingPage();
            }
        });
        findViewById(R.id.launcher_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.launcher_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptPasswordRecovery();
            }
        });
        // Uses the email typed in the login form; requestOtp handles an empty one.
        findViewById(R.id.launcher_sign_in_with_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp(emailView.getText().toString().trim());
            }
        });
        findViewById(R.id.launcher_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });
        findViewById(R.id.launcher_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launcher.this, Register.class));
            }
        });
        findViewById(R.id.launcher_otp_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptOtpLogin();
            }
        });
        // Resends to otpEmail, so editing the login email box meanwhile does not change the
        // recipient.
        findViewById(R.id.launcher_otp_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp(otpEmail);
            }
        });
        // Going back leaves the code boxes filled; showOtp clears them the next time the section
        // opens.
        findViewById(R.id.launcher_otp_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(loginLayout);
            }
        });

        // Prefills the address saved by storeSignedInUser at the last sign-in.
        emailView.setText(SaveVariablesUtils.getLastEmailValue(this));

        // The manager must exist before registerFacebookCallback, which passes it to LoginManager.
        callbackManager = CallbackManager.Factory.create();
        registerFacebookCallback();

        start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook login screen answers here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back from the code section returns to the login form instead of leaving the app.
        if (otpLayout.getVisibility() == View.VISIBLE) {
            showSection(loginLayout);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still open, so no dialog window outlives the activity.
        showProgress(false);
        if (isFacebookCallbackRegistered) {
            try {
                LoginManager.getInstance().unregisterCallback(callbackManager);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy: unregisterCallback", e);
            }
        }
        super.onDestroy();
    }

    /*********************************************/
    /** Start: access token, server status, onboarding   **/

    private void start() {
        // Resets the status section on every call, since a retry arrives here with the retry
        // button showing and the spinner hidden.
        showSection(statusLayout);
        statusProgress.setVisibility(View.VISIBLE);
        statusText.setText(R.string.launcher_connecting);
        retryButton.setVisibility(View.GONE);

        // The token is asked for once per device; later starts only check the server.
        if (TextUtils.isEmpty(SaveVariablesUtils.getAccessTokenValue(this))) {
            // The device id is sent as the uuid; the task reports whether a token was stored.
            new AccessTokenTask(this, DeviceIdGenerator.readDeviceId(this)).execute();
        } else {
            new ServerCheckTask(this).execute();
        }
    }

    /**
     * Both startup tasks end here on a false or null result, leaving the retry button as the only
     * way on.
     */
    private void showRetry() {
        showSection(statusLayout);
        statusProgress.setVisibility(View.GONE);
        statusText.setText(R.string.launcher_server_unavailable);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void afterServerCheck() {
        // The onboarding flag is set only in finishOnboarding, so the pages appear until the user
        // reaches their end or skips them.
        if (!SaveVariablesUtils.isOnboardingShown(this)) {
            showOnboarding();
        } else {
            route();
        }
    }

    private void showOnboarding() {
        onboardingPager.setAdapter(new OnboardingAdapter(getSupportFragmentManager(), ONBOARDING_IMAGES));
        onboardingPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateOnboardingButton();
            }
        });
        // Sets the first label now, since the listener only fires on a page change.
        updateOnboardingButton();
        showSection(onboardingLayout);
    }

    private void updateOnboardingButton() {
        // With three images, pages 0 and 1 show the next label and page 2 shows the start label.
        boolean isLast = onboardingPager.getCurrentItem() >= ONBOARDING_IMAGES.length - 1;
        onboardingNext.setText(isLast ? R.string.launcher_onboarding_start : R.string.launcher_onboarding_next);
    }

    /**
     * From page 0 the button moves to page 1; on page 2 (the last) it finishes onboarding instead.
     */
    private void nextOnboardingPage() {
        int current = onboardingPager.getCurrentItem();
        if (current < ONBOARDING_IMAGES.length - 1) {
            onboardingPager.setCurrentItem(current + 1);
        } else {
            finishOnboarding();
        }
    }

    private void finishOnboarding() {
        // Saved before routing, so the next start goes from the server check straight to route().
        SaveVariablesUtils.setOnboardingShown(this, true);
        route();
    }

    /**
     * A stored user goes in, everyone else signs in.
     */
    private void route() {
        if (IzitApp.isLoggedIn()) {
            enterApp();
        } else {
            showSection(loginLayout);
        }
    }

    /**
     * Passing null hides all four sections, as showLegal does before showing the terms.
     */
    private void showSection(View section) {
        View[] sections = {statusLayout, onboardingLayout, loginLayout, otpLayout};
        for (View view : sections) {
            view.setVisibility(view == section ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inner classes, so onPostExecute can call the activity's methods; each result first checks
     * that the activity is still alive.
     */
    public class AccessTokenTask extends GetAccessToken {

        public AccessTokenTask(Context context, String uuid) {
            super(context, uuid);
        }

        @Override
        protected void onPostExecute(Boolean stored) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            Log.v(TAG, "AccessTokenTask: stored: " + stored);
            // A null result counts as failure in the same way as false.
            if (stored != null && stored) {
                new ServerCheckTask(Launcher.this).execute();
            } else {
                showRetry();
            }
        }
    }

    public class ServerCheckTask extends ServerStatusTask {

        public ServerCheckTask(Context c) {
            super(c);
        }

        @Override
        protected void onPostExecute(Boolean isOk) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            Log.v(TAG, "ServerCheckTask: ok: " + isOk);
            if (isOk != null && isOk) {
                afterServerCheck();
            } else {
                showRetry();
            }
        }
    }

    /*********************************************/
    /** Sign-in   **/

    /**
     * Keeps a signed-in user: stores it, rebuilds the request parameters (which adds accountid)
     * and remembers the email for the next sign-in. Register uses it too.
     */
    public static void storeSignedInUser(Context context, User user, String email) {
        IzitApp.storeUser(context, user);
        IzitApp.setSuffix(context);
        // Prefers the email the server returned; when it is empty the typed email is kept, e.g. a
        // Facebook sign-in passes null and so stores the user's own email or null.
        SaveVariablesUtils.storeLastEmailValue(context, TextUtils.isEmpty(user.getEmail()) ? email : user.getEmail());
    }

    private void signedIn(User user, String email) {
        storeSignedInUser(this, user, email);
        enterApp();
    }

    /**
     * Whitespace-only input counts as empty, and the field gets the required error and the focus.
     */
    private boolean isEmpty(EditText field) {
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(getString(R.string.screen_error_field_required));
            field.requestFocus();
            return true;
        }
        return false;
    }

    private void attemptLogin() {
        // Both fields are checked (no short circuit) so each empty one shows its error.
        if (isEmpty(passwordView) | isEmpty(emailView)) {
            return;
        }
        // The email is trimmed but the password is sent as typed, so spaces in a password are
        // kept.
        String email = emailView.getText().toString().trim();
        showProgress(true);
        new LoginTask(this, email, passwordView.getText().toString()).execute();
    }

    private void attemptPasswordRecovery() {
        if (isEmpty(emailView)) {
            return;
        }
        showProgress(true);
        new RecoveryTask(this, emailView.getText().toString().trim()).execute();
    }

    /**
     * Asks for a one-time code for the email. The device id goes as the "phone", as it does for
     * the code login.
     */
    private void requestOtp(String email) {
        // An empty email, e.g. a resend with no otpEmail yet, returns to the login form and marks
        // the email field as required.
        if (TextUtils.isEmpty(email)) {
            showSection(loginLayout);
            isEmpty(emailView);
            return;
        }
        // Saved before the request so the code screen, resend and code login all use the same
        // address.
        otpEmail = email;
        showProgress(true);
        // This task takes its arguments through execute in the order context, email, device id.
        new GetOtpTask().execute(this, email, DeviceIdGenerator.readDeviceId(this));
    }

    private void showOtp(String message) {
        // Clears the boxes each time, including after a resend, so an old code is not submitted
        // again.
        for (EditText field : otpFields) {
            field.setText("");
            field.setError(null);
        }
        otpError.setVisibility(View.GONE);
        otpMessage.setText(TextUtils.isEmpty(message) ? getString(R.string.launcher_otp_title) : message);
        showSection(otpLayout);
        otpFields[0].requestFocus();
    }

    private void showOtpError(String message) {
        otpError.setText(TextUtils.isEmpty(message) ? getString(R.string.screen_error_general) : message);
        otpError.setVisibility(View.VISIBLE);
    }

    private void attemptOtpLogin() {
        StringBuilder code = new StringBuilder();
        // Stops at the first empty box, e.g. with boxes 1, 2, empty, 4, 5, 6 the third box gets
        // the error and nothing is sent; six filled boxes give a code such as "123456".
        for (EditText field : otpFields) {
            if (isEmpty(field)) {
                return;
            }
            code.append(field.getText().toString().trim());
        }
        showProgress(true);
        // Arguments in the order context, device id, email, code.
        new OtpLoginTask().execute(this, DeviceIdGenerator.readDeviceId(this), otpEmail, code.toString());
    }

    private void registerFacebookCallback() {
        // loginWithFacebook calls this again on each tap, so an earlier success returns here.
        if (isFacebookCallbackRegistered) {
            return;
        }
        try {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The token is kept so FbLoginTask can store it once the server accepts the
                    // sign-in.
                    String token = loginResult.getAccessToken().getToken();
                    showProgress(true);
                    new FbLoginTask(Launcher.this, token).execute();
                }

                @Override
                public void onCancel() {
                    // No progress dialog is open at this point, so a cancel needs no cleanup.
                    Log.v(TAG, "Facebook login: cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e(TAG, "Facebook login: ", error);
                    showMessage(error.getMessage());
                }
            });
            isFacebookCallbackRegistered = true;
        } catch (Exception e) {
            // Without a set-up Facebook SDK the other ways to sign in still work.
            Log.e(TAG, "registerFacebookCallback: ", e);
        }
    }

    private void loginWithFacebook() {
        // Retries registration in case it failed during onCreate.
        registerFacebookCallback();
        try {
            LoginManager.getInstance().logInWithReadPermissions(this, IzitConstants.FACEBOOK_PERMISSIONS.BASIC);
        } catch (Exception e) {
            Log.e(TAG, "loginWithFacebook: ", e);
            showMessage(e.getMessage());
        }
    }

    public class LoginTask extends UserLoginTask {
        /**
         * Kept to pass to signedIn as the fallback address.
         */
        private final String email;

        public LoginTask(Context c, String email, String password) {
            super(c, email, password);
            this.email = email;
        }

        @Override
        protected void onPostExecute(Login login) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            // Sign-in needs a result, an ok status and a user; anything else shows the server's
            // error, or the general message when the result is null.
            if (login != null && login.isOk() && login.getResponse() != null) {
                signedIn(login.getResponse(), email);
            } else {
                showError(login == null ? null : login.getE());
            }
        }
    }

    public class FbLoginTask extends UserFbLoginTask {
        private final String token;

        public FbLoginTask(Context c, String token) {
            super(c, token);
            this.token = token;
        }

        @Override
        protected void onPostExecute(Login login) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            if (login != null && login.isOk() && login.getResponse() != null) {
                // The Facebook token and flag are stored only after the server accepts the
                // sign-in.
                SaveVariablesUtils.storeFbTokenValue(Launcher.this, token);
                SaveVariablesUtils.storeIsFbUserValue(Launcher.this, true);
                signedIn(login.getResponse(), null);
            } else {
                showError(login == null ? null : login.getE());
            }
        }
    }

    public class GetOtpTask extends UserGetOTPTask {

        @Override
        protected void onPostExecute(OTP otp) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            if (otp != null && otp.isOk()) {
                // Opens the code section with the server's message, or the default title when
                // there is none.
                showOtp(otp.response == null ? null : otp.response.message);
            } else {
                showError(otp == null ? null : otp.e);
            }
        }
    }

    public class OtpLoginTask extends UserLoginWithOTPTask {

        @Override
        protected void onPostExecute(LoginWithOTP result) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            if (result != null && result.isOk() && result.response != null) {
                LoginWithOTP.Response response = result.response;
                // Signs in only when the code was accepted, the user exists and a profile came
                // back.
                if (response.otpValidated && response.userExists && response.data != null && response.data.profile != null) {
                    signedIn(response.data.profile, otpEmail);
                    return;
                }
                String msg = response.error == null ? null : response.error.msg;
                if (TextUtils.isEmpty(msg)) {
                    // Without a server message, an accepted code with no user shows the no-user
                    // text and a rejected code shows the invalid text.
                    msg = getString(response.otpValidated ? R.string.launcher_otp_no_user : R.string.launcher_otp_invalid);
                }
                showOtpError(msg);
            } else if (result != null && result.e != null) {
                showOtpError(result.e.getMsg());
            } else {
                showOtpError(result == null || result.error == null ? null : result.error.msg);
            }
        }
    }

    public class RecoveryTask extends PasswordRecoveryTask {

        public RecoveryTask(Context c, String email) {
            super(c, email);
        }

        @Override
        protected void onPostExecute(PasswordRecovery result) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            if (result != null && result.isOK()) {
                String msg = result.getResponse() == null ? null : result.getResponse().msg;
                // A success without a message still confirms with the default recovery text.
                showMessage(TextUtils.isEmpty(msg) ? getString(R.string.launcher_recovery_sent) : msg);
            } else {
                showError(result == null ? null : result.getErrorObj());
            }
        }
    }

    /*********************************************/
    /** Legal terms and the way in   **/

    /**
     * Checks for terms to accept before MainActivity. A user who declined them less than two days
     * ago goes on without being asked again.
     */
    private void enterApp() {
        // e.g. a user who declined once yesterday (count 1) goes straight in; with a count of 0,
        // never declined or reset by accepting, the server is always asked.
        if (SaveVariablesUtils.getLegalShownNumber(this) > 0 && !Utils.checkIfLastLegalShownTwoDaysBack(this)) {
            goToMain();
            return;
        }
        showProgress(true);
        // The activity is both the listener given to the task and the context passed to execute.
        new LegalCheckTask(this).execute(this);
    }

    @Override
    public void showLegal(Legal legal) {
        // A false status or no first result lets the user in without terms.
        if (!legal.status || legal.results == null || legal.results.isEmpty() || legal.results.get(0) == null) {
            goToMain();
            return;
        }
        // The first result is the current terms, as in LegalAcceptService.
        legalToAccept = legal.results.get(0);
        // Falls back to the built-in terms address unless the server's legal value starts with
        // "http".
        String url = getString(R.string.service_t_c);
        if (!TextUtils.isEmpty(legalToAccept.legal) && legalToAccept.legal.startsWith("http")) {
            url = legalToAccept.legal;
        }

        showSection(null);
        legalContainer.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the commit run even when the result arrives after the
        // activity saved its state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.launcher_legal_container, TermsAndConditionsFragment.newInstance(url), LEGAL_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private TermsAndConditionsFragment getLegalFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LEGAL_FRAGMENT_TAG);
        // instanceof also covers a missing fragment, returning null.
        return fragment instanceof TermsAndConditionsFragment ? (TermsAndConditionsFragment) fragment : null;
    }

    @Override
    public void onAgreed() {
        if (legalToAccept == null) {
            // Recreated while the terms were shown: ask the server again.
            enterApp();
            return;
        }
        TermsAndConditionsFragment fragment = getLegalFragment();
        if (fragment != null) {
            // Shows progress on the terms screen while the acceptance request runs.
            fragment.progress(true);
        }
        new LegalAcceptTask(String.valueOf(legalToAccept.legalId), new LegalAcceptTask.LegalListener() {
            @Override
            public void success() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Accepted terms start the decline count again.
                SaveVariablesUtils.saveLegalShownNumber(Launcher.this, 0);
                // Clearing the time together with the count means enterApp asks the server again
                // on the next entry.
                SaveVariablesUtils.saveLastLegalShownTime(Launcher.this, 0);
                goToMain();
            }

            @Override
            public void failed() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                TermsAndConditionsFragment fragment = getLegalFragment();
                if (fragment != null) {
                    fragment.progress(false);
                }
                // The terms stay on screen so the user can agree again.
                showMessage(getString(R.string.launcher_legal_accept_error));
            }
        }).execute(this);
    }

    /**
     * Declining lets the user in; the terms are asked for again once two days have passed.
     */
    @Override
    public void onDeclined() {
        // e.g. a count of 0 becomes 1 and the time becomes now, which is what enterApp checks to
        // skip the terms for two days.
        SaveVariablesUtils.saveLegalShownNumber(this, SaveVariablesUtils.getLegalShownNumber(this) + 1);
        SaveVariablesUtils.saveLastLegalShownTime(this, Calendar.getInstance().getTimeInMillis());
        goToMain();
    }

    public class LegalCheckTask extends CheckIfLegalToAcceptTask {

        public LegalCheckTask(LegalListener listener) {
            super(listener);
        }

        @Override
        protected void onPostExecute(Legal legal) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            super.onPostExecute(legal);
            // The task reports nothing when the check failed, so the user goes on.
            if (legal == null) {
                goToMain();
            }
        }
    }

    /**
     * Opens MainActivity as a new task, passing on a link the launcher was opened with.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // A link in the intent data takes precedence over one passed as an extra.
        String link = getIntent() == null ? null : getIntent().getDataString();
        if (link == null && getIntent() != null) {
            link = getIntent().getStringExtra(IzitConstants.EXTRA.FIREBASE_DEEP_LINK);
        }
        if (link != null) {
            intent.putExtra(IzitConstants.EXTRA.FIREBASE_DEEP_LINK, link);
        }
        // Clearing the task removes the launcher from the back stack, so back from MainActivity
        // does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /*********************************************/
    /** Progress and messages   **/

    private void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                // Indeterminate and not cancelable, so back cannot dismiss it while a request
                // runs.
                progressDialog = ProgressDialog.show(this, getString(R.string.connecting_service),
                        getString(R.string.wait_a_moment), true, false);
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void showError(IzitError error) {
        showMessage(error == null ? null : error.getMsg());
    }

    private void showMessage(String msg) {
        // Skips the dialog once the activity is going away, since a dialog cannot be shown for a
        // finishing activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.msg_alert_title)
                .setMessage(TextUtils.isEmpty(msg) ? getString(R.string.screen_error_general) : msg)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
