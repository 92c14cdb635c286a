/*
 * Loads the stored user from SaveVariablesUtils and, on a fresh start only, copies name, last
 * name, birthday and gender into the form, while the email is only displayed. A click on the
 * birthday field opens a date picker whose choice is written as yyyy-MM-dd. Save checks the two
 * required fields, builds a new User from the trimmed fields plus the stored email, and runs
 * ProfileUpdateTask behind a progress dialog. Its onPostExecute shows a toast and finishes on
 * success, or shows the server message in an alert. Without a stored user the screen closes at
 * once.
 */
package cl.dorvalix.android.izit.ui.edit;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.UserProfileUpdateTask;
import cl.dorvalix.android.izit.object.EditUserProfile;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Edits the signed-in user's name, last name, birthday and gender. The form starts from the
 * stored user; UserProfileUpdateTask sends the changes and stores the user the server returns.
 */
public class EditProfile extends AppCompatActivity {

    private static final String TAG = EditProfile.class.getSimpleName();

    private EditText nameView;
    private EditText lastnameView;
    private EditText birthdayView;
    private RadioGroup genderGroup;
    private ProgressDialog progressDialog = null;
    /**
     * The stored user read in onCreate. save takes the email from it, and the early finish in
     * onCreate keeps a null user from reaching the form.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setTitle(R.string.edit_profile_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        nameView = findViewById(R.id.edit_profile_name);
        lastnameView = findViewById(R.id.edit_profile_lastname);
        birthdayView = findViewById(R.id.edit_profile_birthday);
        genderGroup = findViewById(R.id.edit_profile_gender);

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBirthday();
            }
        });
        findViewById(R.id.edit_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The same user IzitApp keeps: IzitApp.storeUser writes it here too.
        user = SaveVariablesUtils.getUser(this);
        // No signed-in user: the activity finishes before the form is filled. The click listeners
        // above are already set, but the screen is closing.
        if (user == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.edit_profile_email)).setText(user.getEmail());
        // Only on a first start. After recreation the EditTexts bring back what the user typed,
        // and copying the stored values again would overwrite it.
        if (savedInstanceState == null) {
            nameView.setText(user.getName());
            lastnameView.setText(user.getLastname());
            birthdayView.setText(user.getBirthday());
            // Any non-empty gender other than male checks female. An empty gender leaves both
            // buttons unchecked, which save then sends as "".
            if (user.isMale()) {
                genderGroup.check(R.id.edit_profile_gender_male);
            } else if (!TextUtils.isEmpty(user.getGender())) {
                genderGroup.check(R.id.edit_profile_gender_female);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        showProgress(false);
        super.onDestroy();
    }

    private void pickBirthday() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the same day and month 18 years back. It does not read the current
        // field value or limit the selectable range.
        calendar.add(Calendar.YEAR, -18);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence month + 1, so month 0 with day 7 gives
                // "...-01-07". Locale.US keeps ASCII digits whatever the device language.
                birthdayView.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty in save and is sent without the
     * surrounding spaces.
     */
    private String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Name and last name are required. The server gets only the non-empty fields.
     */
    private void save() {
        boolean isMissing = false;
        // Every empty field calls requestFocus. When both are empty, focus therefore ends on
        // nameView, the last one in this array.
        EditText[] required = {lastnameView, nameView};
        for (EditText field : required) {
            if (TextUtils.isEmpty(text(field))) {
                field.setError(getString(R.string.screen_error_field_required));
                field.requestFocus();
                isMissing = true;
            }
        }
        if (isMissing) {
            return;
        }

        // Stays "" when no gender button is checked.
        String gender = "";
        int checked = genderGroup.getCheckedRadioButtonId();
        if (checked == R.id.edit_profile_gender_male) {
            gender = "male";
        } else if (checked == R.id.edit_profile_gender_female) {
            gender = "female";
        }

        // Built from the form rather than by changing the stored user, so that object stays as
        // loaded. The last argument, which Register fills from the password field, is null here.
        User edited = new User(text(nameView), text(lastnameView), text(birthdayView), gender, user.getEmail(), null);
        showProgress(true);
        new ProfileUpdateTask(this, edited).execute();
    }

    /**
     * An inner class, so the result can reach the activity's dialog, toast and finish. It keeps
     * the activity referenced until the request ends.
     */
    public class ProfileUpdateTask extends UserProfileUpdateTask {

        public ProfileUpdateTask(Context c, User user) {
            super(c, user);
        }

        @Override
        protected void onPostExecute(EditUserProfile result) {
            // Skips all UI work when the screen went away while the request ran. onDestroy has
            // already closed the dialog.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            if (result != null && result.isOk()) {
                Toast.makeText(EditProfile.this, R.string.edit_profile_saved, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A null result or missing error body gives null, which showMessage replaces with
                // screen_error_general.
                showMessage(result == null || result.getE() == null ? null : result.getE().getMsg());
            }
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            // Only one dialog at a time. The dialog cannot be cancelled, so a second save cannot
            // be started while it shows.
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

    /**
     * The OK button only closes the alert, leaving the form as typed so the user can correct and
     * retry.
     */
    private void showMessage(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.msg_alert_title)
                .setMessage(TextUtils.isEmpty(msg) ? getString(R.string.screen_error_general) : msg)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
