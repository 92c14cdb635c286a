/*
 * Reads the stored user and writes name, email, identification number and account id into text
 * views, and closes at once when no user is stored.
 */
package cl.dorvalix.android.izit.ui.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

/**
 * Shows the signed-in user's identification: name, email, identification number and account id.
 */
public class UserId extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_id);
        setTitle(R.string.user_id_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The same user IzitApp keeps: IzitApp.storeUser writes it here too.
        User user = SaveVariablesUtils.getUser(this);
        // With no stored user there is nothing to show, so the screen closes before any view is
        // filled.
        if (user == null) {
            finish();
            return;
        }
        // Missing parts are left out so no "null" or stray space appears. Name "A" with no last
        // name gives "A". A last name "B" alone gives " B", which trim reduces to "B".
        String name = (TextUtils.isEmpty(user.getName()) ? "" : user.getName())
                + (TextUtils.isEmpty(user.getLastname()) ? "" : " " + user.getLastname());
        ((TextView) findViewById(R.id.user_id_name)).setText(name.trim());
        ((TextView) findViewById(R.id.user_id_email)).setText(user.getEmail());
        ((TextView) findViewById(R.id.user_id_idnum)).setText(TextUtils.isEmpty(user.getIdnum()) ? "-" : user.getIdnum());
        ((TextView) findViewById(R.id.user_id_account)).setText(user.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
