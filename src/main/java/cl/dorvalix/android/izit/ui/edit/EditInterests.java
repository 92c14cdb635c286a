package cl.dorvalix.android.izit.ui.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.InterestsGetCompleteListTask;
import cl.dorvalix.android.izit.download.UserProfileUpdateTask;
import cl.dorvalix.android.izit.object.EditUserProfile;
import cl.dorvalix.android.izit.object.Interests;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.utils.Log;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lets the signed-in user change the interests: the complete list with the user's current
 * categories checked, as in InterestsFragment (row 0 is "all", row k is interest k-1). Saving
 * sends the picked ids as categories through UserProfileUpdateTask, which stores the user the
 * server returns.
 */
public class EditInterests extends AppCompatActivity {

    private static final String TAG = EditInterests.class.getSimpleName();

    private ListView lv;
    private View progressView;
    private View errorLayout;
    private Button saveButton;
    private ProgressDialog progressDialog = null;
    private Interests.Interest[] allInterests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_interests);
        setTitle(R.string.edit_interests_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        lv = (ListView) findViewById(R.id.edit_interests_list);
        progressView = findViewById(R.id.edit_interests_progress);
        errorLayout = findViewById(R.id.edit_interests_error_layout);
        saveButton = (Button) findViewById(R.id.edit_interests_save);

        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row has already toggled. Checking "all" checks every row, unchecking it
                // clears them; unchecking another row clears "all".
                boolean isChecked = lv.isItemChecked(position);
                if (position == 0) {
                    for (int i = 1; i < lv.getCount(); i++) {
                        lv.setItemChecked(i, isChecked);
                    }
                } else if (!isChecked) {
                    lv.setItemChecked(0, false);
                }
            }
        });
        findViewById(R.id.edit_interests_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        load();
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

    private void load() {
        progressView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        saveButton.setEnabled(false);
        new InterestsListTask(this).execute();
    }

    public class InterestsListTask extends InterestsGetCompleteListTask {

        public InterestsListTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(Interests result) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            progressView.setVisibility(View.GONE);
            if (result != null && result.isOk()) {
                showInterests(result.response.interests);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showInterests(Interests.Interest[] interests) {
        allInterests = interests;

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("col_1", getString(R.string.interests_all));
        list.add(map);
        for (Interests.Interest interest : interests) {
            map = new HashMap<String, String>();
            map.put("col_1", interest.name);
            list.add(map);
        }
        lv.setAdapter(new SimpleAdapter(this, list, R.layout.simple_list_item_multiple_choice,
                new String[]{"col_1"}, new int[]{android.R.id.text1}));

        // The user's current categories start checked, and "all" when every one is.
        Set<String> userIds = new HashSet<String>();
        User user = SaveVariablesUtils.getUser(this);
        if (user != null && user.getCategories() != null) {
            for (User.Category category : user.getCategories()) {
                if (category != null && category.getCategoryid() != null) {
                    userIds.add(category.getCategoryid());
                }
            }
        }
        int count = 0;
        for (int i = 0; i < interests.length; i++) {
            boolean isChecked = userIds.contains(interests[i].id);
            lv.setItemChecked(i + 1, isChecked);
            if (isChecked) {
                count++;
            }
        }
        lv.setItemChecked(0, count == interests.length);
        saveButton.setEnabled(true);
    }

    /**
     * The checked ids as ArrayList.toString(), e.g. "[4, 9]", as InterestsFragment reports them;
     * null when none is checked.
     */
    private String getSelectedItems() {
        if (allInterests == null) {
            return null;
        }
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < allInterests.length; i++) {
            if (lv.isItemChecked(0) || lv.isItemChecked(i + 1)) {
                ids.add(allInterests[i].id);
            }
        }
        return ids.isEmpty() ? null : ids.toString();
    }

    private void save() {
        String selected = getSelectedItems();
        if (selected == null) {
            showMessage(getString(R.string.edit_interests_none_selected));
            return;
        }
        Log.v(TAG, "save: categories: " + selected);
        // Only the categories are filled, so only they are sent.
        User user = new User();
        user.setCategory(selected);
        showProgress(true);
        new InterestsUpdateTask(this, user).execute();
    }

    public class InterestsUpdateTask extends UserProfileUpdateTask {

        public InterestsUpdateTask(Context c, User user) {
            super(c, user);
        }

        @Override
        protected void onPostExecute(EditUserProfile result) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            showProgress(false);
            if (result != null && result.isOk()) {
                Toast.makeText(EditInterests.this, R.string.edit_interests_saved, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                showMessage(result == null || result.getE() == null ? null : result.getE().getMsg());
            }
        }
    }

    private void showProgress(boolean show) {
        if (show) {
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
        new AlertDialog.Builder(this)
                .setTitle(R.string.msg_alert_title)
                .setMessage(TextUtils.isEmpty(msg) ? getString(R.string.screen_error_general) : msg)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
