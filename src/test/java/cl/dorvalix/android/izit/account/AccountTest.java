/*
 * Drives the Settings account entries for Ana, who is signed in through Screens.signInAna before
 * MainActivity starts. tapSetting switches the bottom navigation to Settings, clicks a preference
 * by its key and returns the activity that click starts, which each test casts to the screen it
 * expects. Results are checked twice: in IzitApp's in-memory user and in what SaveVariablesUtils
 * keeps. The sign-off tests also read the Room whisper table off the main thread, to see it fill
 * after sign-in and empty after sign-off.
 */
package cl.dorvalix.android.izit.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.room.WhispersRoomDatabase;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.edit.EditInterests;
import cl.dorvalix.android.izit.ui.edit.EditProfile;
import cl.dorvalix.android.izit.ui.edit.UserId;
import cl.dorvalix.android.izit.ui.fragment.SettingsFragment;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import device.AppTestCase;
import device.Device;

import static cl.dorvalix.android.izit.AccountScreens.click;
import static cl.dorvalix.android.izit.AccountScreens.interests;
import static cl.dorvalix.android.izit.AccountScreens.shown;
import static cl.dorvalix.android.izit.AccountScreens.tapRow;
import static cl.dorvalix.android.izit.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account entries of Settings for a signed-in user: profile, interests, id, sign off. */
public class AccountTest extends AppTestCase {

    private MainActivity main;

    /**
     * The user must be stored before MainActivity starts, so the sign-in call has to come first.
     */
    private void openMainAsAna() throws Exception {
        Screens.signInAna(app);
        main = start(MainActivity.class);
    }

    /** Taps a preference of the Settings section of MainActivity; the screen it opens. */
    private Activity tapSetting(String key) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        // Lets the navigation's fragment switch run, so the fragment tagged "settings" exists
        // before it is looked up.
        idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings");
        settings.findPreference(key).performClick();
        // The preference click starts an activity, and next() hands it back uncast.
        return next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts every stored whisper. supplyAsync runs the query on the common pool and join blocks
     * until it ends, which keeps Room off the main thread.
     */
    private int storedWhispers() {
        return CompletableFuture.supplyAsync(
                () -> WhispersRoomDatabase.getDatabase(app).whisperDao().getWhispers().size()).join();
    }

    @Test
    public void profileEditSavesTheChangesAndKeepsTheUser() throws Exception {
        openMainAsAna();
        EditProfile edit = (EditProfile) tapSetting("edit_profile");
        assertEquals("Ana", text(edit, R.id.edit_profile_name));
        type(edit, R.id.edit_profile_name, "Anita");
        click(edit, R.id.edit_profile_save);

        // Saving finishes the screen. Only after that must both the logged user and the stored
        // copy carry the new name.
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("Anita", IzitApp.getLoggedUser().getName());
        assertEquals("Anita", SaveVariablesUtils.getUser(app).getName());
    }

    @Test
    public void interestsEditStartsFromTheUsersChoiceAndSavesIt() throws Exception {
        openMainAsAna();
        EditInterests edit = (EditInterests) tapSetting("edit_interest");
        // The list fills in only after a download, so the test waits for it before reading which
        // rows are checked.
        assertTrue(waitFor(() -> interests(edit) != null));
        ListView list = interests(edit);
        // Row 0 is "all"; Ana has 4 and 9 (rows 1 and 3) of 4, 7, 9, 12, 15.
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            checked.add(list.isItemChecked(i));
        }
        assertEquals(Arrays.asList(false, true, false, true, false, false), checked);

        // Checks row 2, category 7, next to Ana's 4 and 9. The saved categories come back in list
        // order, giving 4, 7, 9.
        tapRow(list, 2);
        click(edit, R.id.edit_interests_save);
        assertTrue(waitFor(edit::isFinishing));
        List<String> ids = new ArrayList<>();
        for (User.Category category : IzitApp.getLoggedUser().getCategories()) {
            ids.add(category.getCategoryid());
        }
        assertEquals(Arrays.asList("4", "7", "9"), ids);
    }

    @Test
    public void interestsLeftBeforeTheListArrivesCloseQuietly() throws Exception {
        openMainAsAna();
        // the device is busy, so the list's download waits behind another task
        CountDownLatch busy = new CountDownLatch(1);
        // AsyncTask.execute queues on the shared serial executor, so this latch-bound task holds
        // back every AsyncTask queued after it.
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The screen queues its list download behind the held task, and is then finished and
        // backed out of before that download can run.
        EditInterests edit = (EditInterests) Device.start(new Intent(app, EditInterests.class));
        edit.finish();
        Device.back();
        // Releasing the latch lets the queued download run and deliver to a screen that is already
        // gone. idle runs that delivery, and the test passes if it throws nothing and the screen
        // stays destroyed.
        busy.countDown();
        idle();
        assertTrue(edit.isDestroyed());
    }

    @Test
    public void userIdScreenShowsTheUser() throws Exception {
        openMainAsAna();
        UserId screen = (UserId) tapSetting("user_identification");
        assertEquals("Ana Rojas", text(screen, R.id.user_id_name));
        assertEquals("ana@izit.test", text(screen, R.id.user_id_email));
        assertEquals("12345678-9", text(screen, R.id.user_id_idnum));
        assertEquals("u1", text(screen, R.id.user_id_account));
    }

    @Test
    public void signOffClearsTheAccountKeepsTheDeviceAndReturnsToSignIn() throws Exception {
        // These device-wide values are seeded before sign-in; sign-off must keep them while it
        // clears the account.
        SaveVariablesUtils.storeAccessTokenValue(app, "tk-device");
        SaveVariablesUtils.setOnboardingShown(app, true);
        openMainAsAna();
        // Waits until the inbox download has put whispers in Room. Without this, the later wait
        // for zero could pass because nothing had arrived yet.
        assertTrue(waitFor(() -> storedWhispers() > 0));
        idle();

        // Sign-off lands on Launcher, which must show the sign-in form with the last email filled
        // in.
        Launcher launcher = (Launcher) tapSetting("sign_off");
        assertFalse(IzitApp.isLoggedIn());
        assertNull(SaveVariablesUtils.getUser(app));
        assertFalse(IzitApp.getServiceSuffix().containsKey("accountid"));
        assertEquals("tk-device", SaveVariablesUtils.getAccessTokenValue(app));
        assertTrue(SaveVariablesUtils.isOnboardingShown(app));
        assertTrue(waitFor(() -> storedWhispers() == 0));
        assertTrue(waitFor(() -> shown(launcher, R.id.launcher_login_layout)));
        assertEquals("ana@izit.test", text(launcher, R.id.launcher_email));
    }

    @Test
    public void facebookUserSignOffKeepsNoEmail() throws Exception {
        openMainAsAna();
        // Marking Ana as a Facebook user after sign-in means sign-off must blank the kept email
        // (to an empty string, not null) and drop the mark.
        SaveVariablesUtils.storeIsFbUserValue(app, true);

        tapSetting("sign_off");
        assertEquals("", SaveVariablesUtils.getLastEmailValue(app));
        assertFalse(SaveVariablesUtils.isFbUserValue(app));
    }
}
