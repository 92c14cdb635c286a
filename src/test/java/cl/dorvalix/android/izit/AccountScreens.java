package cl.dorvalix.android.izit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cl.dorvalix.android.izit.ui.Launcher;

import org.robolectric.shadows.ShadowDialog;

import device.Device;

import static org.junit.Assert.assertTrue;

/** What a user does and sees on the sign-in and account screens (Launcher, Register, the edit screens). */
public final class AccountScreens {
    private AccountScreens() {
    }

    /** From a first start: waits for the onboarding (token and server check done) and skips it. */
    public static Launcher toSignIn(Activity started) {
        Launcher launcher = (Launcher) started;
        assertTrue("onboarding", Device.waitFor(() -> shown(launcher, R.id.launcher_onboarding_layout), 20_000));
        click(launcher, R.id.launcher_onboarding_skip);
        assertTrue("sign-in form", shown(launcher, R.id.launcher_login_layout));
        return launcher;
    }

    public static void signIn(Launcher launcher, String email, String password) {
        type(launcher, R.id.launcher_email, email);
        type(launcher, R.id.launcher_password, password);
        click(launcher, R.id.launcher_sign_in);
    }

    public static boolean termsShown(Launcher launcher) {
        Fragment terms = launcher.getSupportFragmentManager().findFragmentByTag("legal");
        return terms != null && terms.getView() != null && terms.getView().isShown();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** InterestsFragment's list (Register, EditInterests), once it shows the interests; or null. */
    public static ListView interests(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("interests");
        ListView list = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(android.R.id.list);
        return list != null && list.getAdapter() != null && list.getChildCount() > 0 ? list : null;
    }

    /** Taps a row of a list on screen. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** The message of the alert on screen, or null. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
