/*
 * Hosts InterestsFragment in edit_interests_container and a save button that turns the checked
 * interests into a User carrying only categories, then sends it with InterestsUpdateTask, a
 * subclass of UserProfileUpdateTask. A blocking progress dialog covers the request. onPostExecute
 * closes the dialog, then either shows a toast and finishes on an ok result or shows the server's
 * message in an alert. The fragment is looked up by tag before one is added, so a recreated
 * activity reuses the restored fragment instead of stacking a second one.
 */
package cl.dorvalix.android.izit.ui.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.UserProfileUpdateTask;
import cl.dorvalix.android.izit.object.EditUserProfile;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.ui.fragment.InterestsFragment;
import cl.dorvalix.android.izit.utils.Log;

/**
 * Lets the signed-in user change the interests: InterestsFragment shows the complete list with the
 * user's current categories checked. Saving sends the picked ids as categories through
 * UserProfileUpdateTask, which stores the user the server returns.
 */
public class EditInterests extends AppCompatActivity {

    private static final String TAG = EditInterests.class.getSimpleName();
    /**
     * Lookup key shared by the add in onCreate and the findFragmentByTag after recreation, so both
     * must keep the same value.
     */
    private static final String INTERESTS_FRAGMENT_TAG = "interests";

    private InterestsFragment interestsFragment;
    /**
     * Null until the first save. showProgress creates or replaces it, and onDestroy dismisses it
     * so a showing dialog is not left on a destroyed window.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_interests);
        setTitle(R.string.edit_interests_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.edit_interests_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // After a recreation the FragmentManager has put the interests back already.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(INTERESTS_FRAGMENT_TAG);
        // On a first start nothing carries the tag, so a new fragment is added. After recreation
        // the restored instance is kept, so interestsFragment points at the fragment on screen
        // rather than at a detached new one.
        if (fragment instanceof InterestsFragment) {
            interestsFragment = (InterestsFragment) fragment;
        } else {
            interestsFragment = new InterestsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.edit_interests_container, interestsFragment, INTERESTS_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only closes this screen, and nothing is saved.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still up when the screen goes away mid-request, so it does not
        // outlive the window.
        showProgress(false);
        super.onDestroy();
    }

    private void save() {
        // "[4, 9]" as at registration; null when none is checked or the list has not loaded.
        String selected = interestsFragment.getSelectedItems();
        // Stops before any request, so the user gets a message instead of an empty category being
        // sent.
        if (selected == null) {
            showMessage(getString(R.string.edit_interests_none_selected));
            return;
        }
        Log.v(TAG, "save: categories: " + selected);
        // Only the categories are filled, so only they are sent.
        User user = new User();
        user.setCategory(selected);
        // The dialog cannot be cancelled by the user, so it stays up until onPostExecute or
        // onDestroy closes it.
        showProgress(true);
        new InterestsUpdateTask(this, user).execute();
    }

    /**
     * An inner class, so onPostExecute can reach the activity's dialog, toast and finish. The task
     * keeps the activity referenced until it ends.
     */
    public class InterestsUpdateTask extends UserProfileUpdateTask {

        public InterestsUpdateTask(Context c, User user) {
            super(c, user);
        }

        @Override
        protected void onPostExecute(EditUserProfile result) {
            // The request can outlive the screen. All UI work is skipped then, because onDestroy
            // has already closed the progress dialog.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            if (result != null && result.isOk()) {
                Toast.makeText(EditInterests.this, R.string.edit_interests_saved, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A null result, or one without an error body, passes null, and showMessage turns
                // that into screen_error_general.
                showMessage(result == null || result.getE() == null ? null : result.getE().getMsg());
            }
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            // Only one dialog at a time: show(true) while one is already showing does nothing.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, getString(R.string.connecting_service),
                        getString(R.string.wait_a_moment), true, false);
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void showMessage(String msg) {
        // The OK button has no listener, so it only closes the alert and the user stays on the
        // screen to retry.
        new AlertDialog.Builder(this)
                .setTitle(R.string.msg_alert_title)
                .setMessage(TextUtils.isEmpty(msg) ? getString(R.string.screen_error_general) : msg)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
