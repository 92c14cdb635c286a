/*
 * Runs a two-step sign-up inside one activity by toggling visibility between the form layout and
 * the interests layout. A single next button either validates and moves to interests, or calls
 * onNext2 when interests are showing. onNext2 validates again, builds a User from the fields, the
 * password and the picked categories, and runs RegisterTask behind a progress dialog.
 * isRegistering blocks a second send and keeps back from returning to the form while a request
 * runs. On success the user is stored through Launcher.storeSignedInUser and MainActivity replaces
 * the task. On failure the form comes back with the server's message.
 */
package cl.dorvalix.android.izit.ui.start.register;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.UserRegisterTask;
import cl.dorvalix.android.izit.object.Registration;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.fragment.InterestsFragment;
import cl.dorvalix.android.izit.utils.Log;

import java.util.Calendar;
import java.util.Locale;

/**
 * Sign-up in two steps: the form (email, password, name, last name, birthday, gender), then the
 * interests (InterestsFragment). onNext2 sends the registration; a registered user is signed in
 * and goes on to MainActivity.
 */
public class Register extends AppCompatActivity {

    private static final String TAG = Register.class.getSimpleName();
    /**
     * Lookup key shared by the add in showInterests and the lookup after recreation in onCreate.
     */
    private static final String INTERESTS_FRAGMENT_TAG = "interests";

    private View formView;
    private View interestsLayout;
    private EditText emailView;
    private EditText passwordView;
    private EditText nameView;
    private EditText lastnameView;
    private EditText birthdayView;
    private RadioGroup genderGroup;
    private Button nextButton;

    /**
     * Null until interests are first shown. After recreation, onCreate picks up the restored
     * fragment by tag.
     */
    private InterestsFragment interestsFragment;
    private ProgressDialog progressDialog = null;
    /**
     * True from the send until onPostExecute. It guards onNext2 against a double send and stops
     * onBackPressed from switching steps.
     */
    private boolean isRegistering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.register_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        formView = findViewById(R.id.register_form);
        interestsLayout = findViewById(R.id.register_interests_layout);
        emailView = findViewById(R.id.register_email);
        passwordView = findViewById(R.id.register_password);
        nameView = findViewById(R.id.register_name);
        lastnameView = findViewById(R.id.register_lastname);
        birthdayView = findViewById(R.id.register_birthday);
        genderGroup = findViewById(R.id.register_gender);
        nextButton = findViewById(R.id.register_next);

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBirthday();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both steps. The current step is read from the interests
                // layout's visibility, not kept in a separate field.
                if (interestsLayout.getVisibility() == View.VISIBLE) {
                    onNext2();
                } else if (isFormValid()) {
                    showInterests();
                }
            }
        });

        // After a recreation the FragmentManager has put the interests back already.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(INTERESTS_FRAGMENT_TAG);
        // A restored fragment means the user had reached the interests step, so that step is shown
        // again with the same fragment.
        if (fragment instanceof InterestsFragment) {
            interestsFragment = (InterestsFragment) fragment;
            showInterests();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so from interests it steps back to the form instead
            // of closing.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a registration runs, back is not turned into a step back. It falls through to the
        // default handling.
        if (interestsLayout.getVisibility() == View.VISIBLE && !isRegistering) {
            showForm();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still up if the screen goes away mid-request.
        showProgress(false);
        super.onDestroy();
    }

    private void pickBirthday() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the same day and month 18 years back. It does not read the current
        // field value or restrict the range.
        calendar.add(Calendar.YEAR, -18);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Clears the required-field error that isFormValid may have left on the birthday
                // field.
                birthdayView.setError(null);
                // DatePicker months are 0-based, hence month + 1, so month 0 with day 7 gives
                // "...-01-07". Locale.US keeps ASCII digits.
                birthdayView.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private String text(EditText field) {
        // Used to validate every field, including the password, but onNext2 sends the password
        // without trimming.
        return field.getText().toString().trim();
    }

    private String gender() {
        int checked = genderGroup.getCheckedRadioButtonId();
        if (checked == R.id.register_gender_male) {
            return "male";
        } else if (checked == R.id.register_gender_female) {
            return "female";
        }
        // No button checked. isFormValid treats this "" as a missing gender.
        return "";
    }

    /**
     * Every field is required. Each empty one shows an error and the first gets the focus.
     */
    private boolean isFormValid() {
        EditText[] fields = {emailView, passwordView, nameView, lastnameView, birthdayView};
        // Keeps only the first empty view in array order (email, password, name, last name,
        // birthday, then gender), so focus lands there.
        View firstEmpty = null;
        for (EditText field : fields) {
            if (TextUtils.isEmpty(text(field))) {
                field.setError(getString(R.string.screen_error_field_required));
                if (firstEmpty == null) {
                    firstEmpty = field;
                }
            } else {
                field.setError(null);
            }
        }
        // The gender error is set on the female RadioButton, because a RadioGroup has no error
        // display of its own.
        RadioButton female = findViewById(R.id.register_gender_female);
        if (TextUtils.isEmpty(gender())) {
            female.setError(getString(R.string.screen_error_field_required));
            if (firstEmpty == null) {
                firstEmpty = female;
            }
        } else {
            female.setError(null);
        }
        if (firstEmpty != null) {
            // isFormValid is also called from onNext2, so a failed check on the interests step
            // brings the form back to show the errors.
            showForm();
            firstEmpty.requestFocus();
            return false;
        }
        return true;
    }

    private void showForm() {
        formView.setVisibility(View.VISIBLE);
        interestsLayout.setVisibility(View.GONE);
        nextButton.setText(R.string.register_next);
    }

    private void showInterests() {
        formView.setVisibility(View.GONE);
        interestsLayout.setVisibility(View.VISIBLE);
        // The button label tells which step a press will trigger.
        nextButton.setText(R.string.register_finish);
        // The fragment is added once and only hidden when going back to the form, so the picked
        // interests stay.
        if (interestsFragment == null) {
            interestsFragment = new InterestsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.register_interests_container, interestsFragment, INTERESTS_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Sends the registration with the picked interests ("" when none). InterestsFragment calls
     * it too when the interests list cannot be shown.
     */
    public void onNext2() {
        // Checked again because the fragment may call this directly. A press while a request runs
        // is ignored.
        if (isRegistering || !isFormValid()) {
            return;
        }
        // Null when nothing is checked or no fragment exists. It is sent as "" then, so
        // registration goes ahead without interests.
        String categories = interestsFragment == null ? null : interestsFragment.getSelectedItems();

        // The password is taken untrimmed, unlike the other fields.
        User user = new User(text(nameView), text(lastnameView), text(birthdayView), gender(), text(emailView),
                passwordView.getText().toString());
        user.setCategory(categories == null ? "" : categories);
        Log.v(TAG, "onNext2: categories: " + user.getCategoriesToSend());

        // Set before the task starts, so a tap or fragment call arriving meanwhile returns early.
        isRegistering = true;
        showProgress(true);
        new RegisterTask(this, user).execute();
    }

    public class RegisterTask extends UserRegisterTask {
        /**
         * Kept from the submitted user and passed to storeSignedInUser along with the registration
         * response.
         */
        private final String email;

        public RegisterTask(Context c, User user) {
            super(c, user);
            this.email = user.getEmail();
        }

        @Override
        protected void onPostExecute(Registration registration) {
            // Cleared before the finishing check, so the flag is false even when the screen is
            // going away.
            isRegistering = false;
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            // Success needs an ok flag and a response body. Anything else, including a null
            // registration, counts as a failure.
            if (registration != null && registration.isOk() && registration.getResponse() != null) {
                Launcher.storeSignedInUser(Register.this, registration.getResponse(), email);
                goToMain();
            } else {
                // Back to the form, where a taken email or another field can be changed.
                showForm();
                // A missing registration or error body gives null, which showMessage turns into
                // screen_error_general.
                String msg = registration == null || registration.getE() == null ? null : registration.getE().getMsg();
                showMessage(msg);
            }
        }
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task means back from MainActivity does not return to sign-up or the screens
        // before it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showProgress(boolean show) {
        if (show) {
            // Only one dialog at a time. It cannot be cancelled, so it stays until onPostExecute
            // or onDestroy closes it.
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
        // The OK button only closes the alert, leaving the form open so the user can change the
        // fields and resend.
        new AlertDialog.Builder(this)
                .setTitle(R.string.msg_alert_title)
                .setMessage(TextUtils.isEmpty(msg) ? getString(R.string.screen_error_general) : msg)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
