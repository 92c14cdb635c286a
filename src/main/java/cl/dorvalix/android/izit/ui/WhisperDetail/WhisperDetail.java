/*
 * Shows one whisper in detail, taking it either as JSON from the "DATA" extra or by fetching it
 * through the "ID" extra, and hosts the screens for it in content_frame: the detail fragment, the
 * re-whisper fragment and a web-view fragment. The whisper, the raw JSON and the list position are
 * shared fields that the menu, sharing, accepting and saving all read, so most actions need the
 * whisper to be loaded first. The nested task subclasses run network calls and report back on the
 * UI thread through showProgress and showSnack, ignoring results once the activity is going away.
 * Accepting a whisper broadcasts the change locally, marks it on the server and swaps the detail
 * fragment back in.
 */
package cl.dorvalix.android.izit.ui.WhisperDetail;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.BananaTask;
import cl.dorvalix.android.izit.download.DeleteLocationRequestsLoggedBefore10MinutesTask;
import cl.dorvalix.android.izit.download.ReWhisperTask;
import cl.dorvalix.android.izit.download.ShareTask;
import cl.dorvalix.android.izit.download.WhisperByIdTask;
import cl.dorvalix.android.izit.download.WhisperMarkAsAcceptedTask;
import cl.dorvalix.android.izit.object.Inbox;
import cl.dorvalix.android.izit.object.ReWhisper;
import cl.dorvalix.android.izit.object.Share;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.fragment.BananasFragment;
import cl.dorvalix.android.izit.utils.Log;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

/**
 * Implements the detail fragment's walkthrough listener so that fragment can ask this activity to
 * show or hide the highlight over its accept button.
 */
public class WhisperDetail extends AppCompatActivity implements WhisperDetailFragment.AcceptButtonWalkthroughListener {
    private static final String TAG = WhisperDetail.class.getSimpleName();
    /**
     * Set to true by goBackToWhisperDetailFragmentAndShowMonkey after the accept task is started;
     * nothing in this class resets it.
     */
    public boolean isWhisperAccepted;
    private ProgressDialog progressDialog = null;
    /**
     * Null until it is parsed from DATA, fetched by ID or restored from the saved state; the
     * options menu and every share and accept action read it.
     */
    protected Whispers whisper;
    /**
     * The raw JSON from the intent, passed on unchanged in the accept broadcast; it is null when
     * the activity was opened by ID only.
     */
    protected String data;
    /**
     * List position from the intent, or -1 when the extra is absent; it is also sent in the accept
     * broadcast.
     */
    protected int position;
    /**
     * Taken from the DETAIL_WALKTHROUGH extra only, so it stays false unless the caller asks for
     * the walkthrough.
     */
    private boolean shouldShowWalkthrough;
    /**
     * Mirrors the application-wide drawing flag: it is read back after onCreate sets the flag to
     * true and after onStop sets it to false.
     */
    private boolean isDraw;
    private CoordinatorLayout coordinator_layout;
    private WhisperDetailFragment whisperDetailFragment;
    private ReWhisperFragment reWhisperFragment;
    private FancyShowCaseView walkThrough;
    /**
     * Only one snackbar is kept, so each new message or progress dialog can dismiss the previous
     * one first.
     */
    private Snackbar snackbar;

    /**
     * Because super is not called, back never pops the fragment back-stack entries added below; it
     * closes the walkthrough if one is up, and otherwise ends the activity in one step.
     */
    @Override
    public void onBackPressed() {
        // If the walkthrough is showing, hide it instead of
        // closing this activity
        if (walkThrough != null && walkThrough.isShown()) {
            walkThrough.hide();
            return;
        }

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu only exists for a whisper that allows sharing and has not expired; returning
        // false shows no menu. invalidateOptionsMenu is called once a whisper is loaded, which
        // runs this check again.
        if (whisper != null && whisper.isSharing() && !whisper.isExpired()) {
            getMenuInflater().inflate(R.menu.menu_whisper_detail, menu);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // When the screen was opened by ID, Up starts MainActivity with CLEAR_TOP so there
                // is a home screen to return to; when it was opened with DATA only, Up just
                // finishes.
                if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("ID"))) {
                    startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                finish();
                return true;
            case R.id.menu_share:
                onShare();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to load the native library is logged and the activity carries on without
            // it.
            System.loadLibrary("webp");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.toString());
        }

        setContentView(R.layout.include_list_viewpager);
        ((IzitApp) getApplication()).setIsDrawingWhisper(true);
        isDraw = ((IzitApp) getApplication()).getIsDrawingWhisper();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The shared list layout has tabs, which this single-page screen clears and hides.
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.GONE);
        setTitle(R.string.whisper);
        //This is the coordinator Layout used in the snackbar
        coordinator_layout = findViewById(R.id.coordinator_layout);

        if (findViewById(R.id.content_frame) != null) {
            // However, if we're being restored from a previous state,
            // then we don't need to do anything and should return or else
            // we could end up with overlapping fragments.
            if (savedInstanceState != null) {
                // On restore the FragmentManager re-attaches the fragments itself; the whisper
                // comes back from the saved state, data and position from the intent.
                whisper = new Gson().fromJson(savedInstanceState.getString("WHISPER"), Whispers.class);
                data = getIntent().getStringExtra("DATA");
                position = getIntent().getIntExtra("POSITION", -1);
                // The tag must match the "DETAIL" tag given in openWhisperDetail, or the restored
                // fragment is not found.
                whisperDetailFragment = (WhisperDetailFragment) getSupportFragmentManager().findFragmentByTag("DETAIL");
                return;
            }
            Intent intent = getIntent();
            String id = "";

            // getStringExtra returns null when DATA is absent; TextUtils.isEmpty below treats null
            // and "" the same way.
            data = intent == null ? "" : getIntent().getStringExtra("DATA");

            if (getIntent() != null) {
                id = getIntent().getStringExtra("ID");
            }

            position = getIntent() == null ? -1 : getIntent().getIntExtra("POSITION", -1);

            Intent intentReceived = getIntent();
            if (intentReceived.hasExtra("DETAIL_WALKTHROUGH")) {
                shouldShowWalkthrough = intentReceived.getBooleanExtra("DETAIL_WALKTHROUGH", false);
            }

            // The result is set up front so the caller receives this marker even if the user
            // leaves at once; showAcceptWalkthrough may later replace it with "walkthrough".
            if (intentReceived.hasExtra("DETAIL_TO_HOME")) {
                Intent intent_OneSignalPopup = new Intent();
                intent_OneSignalPopup.putExtra("DETAIL_TO_HOME", "OneSignalPopup");
                setResult(RESULT_OK, intent_OneSignalPopup);
            }

            // DATA takes precedence: when both extras are present, the ID is ignored and nothing
            // is fetched.
            if (!TextUtils.isEmpty(data)) {
                Log.v(TAG, "whisper: " + data);
                try {
                    Gson gson = new Gson();
                    // A parse failure is logged and the activity finishes.
                    whisper = gson.fromJson(data, Whispers.class);
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    Log.e(TAG, "Whisper detail: error gson ", e);
                    finish();
                }

                isDraw = ((IzitApp) getApplication()).getIsDrawingWhisper();
                openWhisperDetail();

            } else if (!TextUtils.isEmpty(id)) {
                Log.v(TAG, "whisper id: " + id);
                // In the ID path the detail fragment is not added here; it is added in
                // MyWhisperDetail.onPostExecute once the fetch returns a whisper. Two other tasks
                // are started alongside the fetch.
                new BananaTask(this).execute();
                new MyWhisperDetail(this, id).execute();
                new DeleteLocationRequestsLoggedBefore10MinutesTask(null).execute(this);
            } else { //data and id is null or empty
                Log.v(TAG, "whisper and id: null or empty");
                // With neither DATA nor ID there is nothing to show, so the activity closes.
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored with the same Gson mapping that onCreate uses to read WHISPER back on restore.
        outState.putString("WHISPER", new Gson().toJson(whisper));
    }

    /* open fragment of detail */
    private void openWhisperDetail() {
        // A new fragment is added under the tag "DETAIL" and kept in the field, so goBack methods
        // can put this same instance back later. commitAllowingStateLoss lets this run from a task
        // callback even after the state has been saved.
        whisperDetailFragment = new WhisperDetailFragment();
        // Add the fragment to the 'content_frame' view
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.content_frame, whisperDetailFragment, "DETAIL");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /*
     redirection to the opening of Share in the category re-Whisper
     */
    private void shareRewhisper() {
        // Falls back to the bubble text when content is empty, and passes only the image at index
        // 0.
        reWhisperFragment = ReWhisperFragment.newInstance(
                (TextUtils.isEmpty(whisper.content) ? whisper.bubble : whisper.content),
                whisper.getImg(this, 0),
                whisper.getBrandName(),
                whisper.getBrandImg(this),
                whisper.getId(), whisper.getTimeExpire(this),
                whisper.getLocationName());

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // replace removes the detail fragment from the container, but the field still holds it for
        // goBackToWhisperDetailFragment.
        fragmentTransaction.replace(R.id.content_frame, reWhisperFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /*
     replace current fragment with WhisperDetailFragment
    */
    public void goBackToWhisperDetailFragment() {

        // The field is null until openWhisperDetail has run or a restore has found it by tag, and
        // in that case there is nothing to go back to.
        if (whisperDetailFragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, whisperDetailFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /*
    replace current fragment with WhisperDetailFragment and shows the monkey accept
    */
    public void goBackToWhisperDetailFragmentAndShowMonkey() {

        if (whisper == null) {
            return;
        }

        // Order of steps: notify the home list, mark the local copy accepted, start the server
        // call, then swap the detail fragment in and forward to its onButton.
        updateHomeScreen();
        whisper.setAccepted(true);

        new WhisperMarkAsAcceptedTask(whisper.getId()).execute(this);
        isWhisperAccepted = true;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, whisperDetailFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        onButton(null);

    }

    /*
    Accept update homepage whisper is accepted
    */
    private void updateHomeScreen() {
        // Local broadcast carrying the raw JSON and list position so a receiver can update that
        // row. For example, when the screen was opened by ID only, DATA is null and POSITION is
        // -1.
        Intent intent = new Intent("action_whisper_accepted");
        intent.putExtra("DATA", data);
        intent.putExtra("POSITION", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Open the given url in a BananasFragment
     */
    public void goToWebView(String url) {
        // Each call adds another back-stack entry on top of whatever content_frame holds.
        BananasFragment newFragment = BananasFragment.newInstance(url);

        // Replace whatever is in the content_frame view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, newFragment);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commitAllowingStateLoss();
    }


    /**
     * Does nothing; the single View parameter matches the signature of a layout click handler.
     */
    @SuppressWarnings("unused")
    public void onImageClick(View view) {

    }

    @SuppressWarnings("unused")
    public void onClose2(View view) {
        // Forwards to the detail fragment.
        whisperDetailFragment.close2();
    }

    /**
     * Copies the whisper code to the clipboard
     */
    @SuppressWarnings("unused")
    public void copyCodeClicked(View view) {
        // copy to clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the whisper code as plain text labelled "Code".
        ClipData clip = ClipData.newPlainText("Code", whisper.getCode());
        clipboard.setPrimaryClip(clip);
    }

    /*
    Select share type
     */
    public void onShare() {

        // When both kinds of sharing are allowed the user picks one. Index 1 means link and any
        // other index means re-whisper, so the order of the R.array.share entries must match. When
        // neither kind is allowed, nothing happens.
        if (whisper.isSharingLink() && whisper.isSharingRewhisper()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.share);
            builder.setItems(R.array.share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 1) {//Share via Text
                        shareLink();
                    } else { //Share via Rewhisper
                        shareRewhisper();
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (whisper.isSharingLink()) {
            shareLink();
        } else if (whisper.isSharingRewhisper()) {
            shareRewhisper();
        }
    }

    /*
    create a sharable link
     */
    private void shareLink() {
        // The whisper's promotion_uid is the token sent to ShareTask; the result is handled in
        // MyShareLink.onPostExecute.
        new MyShareLink(this, whisper.promotion_uid).execute();
    }

    @SuppressWarnings("unused")
    public void onButton(View view) {
        // Also called with a null view from goBackToWhisperDetailFragmentAndShowMonkey.
        whisperDetailFragment.onButton();
    }

    /**
     * Build a new task to send a re-Whisper to a friend
     */
    public MyRewhisper onRewhisperFriend(String idFriend) {
        // Returns the task without running it, so the caller must call execute; its result comes
        // back to MyRewhisper.onPostExecute.
        return new MyRewhisper(this, whisper.getId(), idFriend);
    }


    /*
    PopUp progreso al conectar con los servicios
     */
    private void showProgress(boolean show) {

        // Any snackbar is dismissed first, so it never shows at the same time as the dialog.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        if (show) {//Mostrar progreso
            // An indeterminate dialog that the user cannot cancel; only showProgress(false)
            // removes it.
            progressDialog = ProgressDialog.show(this, getString(R.string.connecting_service),
                    getString(R.string.wait_a_moment), true, false);
        } else {//Ocultar progreso
            // Hiding when no dialog was ever shown is a no-op.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * An inner, non-static class so its callbacks can set the activity's whisper and add fragments
     * to it.
     */
    public class MyWhisperDetail extends WhisperByIdTask {

        public MyWhisperDetail(Context ctx, String id) {
            super(ctx, id);
        }

        @Override
        protected void onPostExecute(final Inbox inbox) {
            // do nothing once the activity is finishing or destroyed
            if (isFinishing() || isDestroyed()) {
                return;
            }

            showProgress(false);

            // Success needs an ok inbox with at least one whisper and a non-null first entry; only
            // element 0 is used.
            if (inbox != null && inbox.isOk() && inbox.getSize() > 0 && inbox.getWhispers().get(0) != null) {
                Log.v(TAG, "MyWhisperDetail");
                try {
                    whisper = inbox.getWhispers().get(0);
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    Log.e(TAG, "MyWhisperDetail: error gson: ", e);
                    finish();
                }

                openWhisperDetail();
            } else if (inbox != null && !inbox.isOk() && inbox.getErrorObj() != null && !TextUtils.isEmpty(inbox.getErrorObj().getErrorMessage())) {
                showSnack(inbox.getErrorObj().getErrorMessage(),Snackbar.LENGTH_INDEFINITE);
            } else {//general error
                Log.v(TAG, "MyWhisperDetail: error general ");
                // Covers a null inbox, and an error that has no message.
                showSnack(R.string.msg_error_general_1);
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the progress dialog on cancel as well, since onPostExecute does not run then.
            showProgress(false);
        }
    }

    /**
     * Task for send ReWhisper
     */
    public class MyRewhisper extends ReWhisperTask {
        public MyRewhisper(Context mContext, String idWhisper, String idFriend) {
            super(mContext, idWhisper, idFriend);
        }

        @Override
        protected void onPostExecute(final ReWhisper response) {
            // do nothing once the activity is finishing or destroyed
            if (isFinishing() || isDestroyed()) {
                return;
            }

            showProgress(false);

            //Muestro un mensaje al estar todo OK
            if (response != null && response.isOK()) {
                Log.v(TAG, "MyRewhisper");
                showSnack(response.getMessage());

            } else if (response != null && !response.isOK() && response.getErrorObj() != null
                    && !TextUtils.isEmpty(response.getErrorObj().getErrorMessage())
                    && "No internet, please check the Wi-Fi or 3G connection.".contains(response.getErrorObj().getErrorMessage())) {//No internet
                // Reached only when the server's error message is a substring of the fixed
                // no-internet sentence: for example "No internet" matches and stays on screen,
                // while "Timeout" falls through to the branch below.
                showSnack(response.getErrorObj().getErrorMessage(),Snackbar.LENGTH_INDEFINITE);
            } else { //Error generico
                Log.v(TAG, "MyRewhisper: error general ");
                // For any other non-null response the snackbar shows its getMessage, not the error
                // object's message; the general string is used only for a null response.
                showSnack(response != null ? response.getMessage() : getString(R.string.msg_error_general_1));
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * Task to get link to Share Whisper
     */
    public class MyShareLink extends ShareTask {
        public MyShareLink(Context ctx, String token) {
            super(ctx, token);
        }

        @Override
        protected void onPostExecute(final Share share) {
            // do nothing once the activity is finishing or destroyed
            if (isFinishing() || isDestroyed()) {
                return;
            }

            showProgress(false);

            //Muestro un mensaje al estar todo OK
            if (share != null && share.isOK()) {
                Log.v(TAG, "MyShareLink");

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, share.getUrl()));
                intent.setType("text/plain");
                startActivity(intent);

            } else if (share != null && !share.isOK() && share.getErrorObj() != null
                    && !TextUtils.isEmpty(share.getErrorObj().getErrorMessage())) {
                showSnack(share.getErrorObj().getErrorMessage(),Snackbar.LENGTH_INDEFINITE);
            } else { //Error generico
                Log.v(TAG, "MyShareLink: error general ");
                showSnack(R.string.msg_error_accept_1);
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * The overloads chain from resource ID to text and default to LENGTH_LONG.
     */
    public void showSnack(int messageResId) {
        showSnack(getString(messageResId));
    }

    public void showSnack(String messageStr) {
        showSnack(messageStr, Snackbar.LENGTH_LONG);
    }

    public void showSnack(String messageStr, int duration) {

        if (snackbar != null) {
            snackbar.dismiss();
        }

        // Anchored to coordinator_layout, built with empty text, given the primary dark background
        // and then given its text; the previous snackbar is dismissed first so only one is shown.
        snackbar = Snackbar.make(coordinator_layout, "", duration);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        snackbar.setText(messageStr);
        snackbar.show();
    }

    private void showAcceptWalkthroughInternal(View target) {
        // Highlights the target with a rounded rectangle and closes on any touch. Touches on the
        // highlighted view still reach it, so the accept button can be tapped while the overlay is
        // up. The inflate and dismiss listeners do nothing.
        walkThrough = new FancyShowCaseView.Builder(this)
                .focusOn(target)
                .roundRectRadius(1)
                .closeOnTouch(true)
                .disableFocusAnimation()
                .enableTouchOnFocusedView(true)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .customView(R.layout.walk_through_whisper_detail, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {

                    }
                })
                .dismissListener(new DismissListener() {
                    @Override
                    public void onDismiss(String s) {

                    }

                    @Override
                    public void onSkipped(String s) {

                    }
                })
                .build();
        walkThrough.show();
    }

    @Override
    public void showAcceptWalkthrough(View target) {
        // The walkthrough only runs when the intent asked for it, and then the result sent to the
        // caller becomes "walkthrough", replacing any marker set in onCreate.
        if (!shouldShowWalkthrough) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("DETAIL_TO_HOME", "walkthrough");
        setResult(RESULT_OK, intent);
        showAcceptWalkthroughInternal(target);
    }

    @Override
    public void hideAcceptWalkthrough() {
        // Hide the walkthrough if it is showing
        if (walkThrough != null && walkThrough.isShown()) {
            walkThrough.hide();
        }
    }

    @Override
    protected void onStop() {
        // Clears the application-wide flag that onCreate set to true.
        super.onStop();
        ((IzitApp) getApplication()).setIsDrawingWhisper(false);
        isDraw = ((IzitApp) getApplication()).getIsDrawingWhisper();
    }
}
