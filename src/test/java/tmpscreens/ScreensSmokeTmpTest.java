package tmpscreens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.edit.EditInterests;
import cl.dorvalix.android.izit.ui.edit.EditProfile;
import cl.dorvalix.android.izit.ui.edit.UserId;
import cl.dorvalix.android.izit.ui.start.register.Register;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;
import device.AppTestCase;

import static org.junit.Assert.*;

public class ScreensSmokeTmpTest extends AppTestCase {

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView tv = d.findViewById(android.R.id.message);
        return tv == null ? "?" : tv.getText().toString();
    }

    private Activity toLogin() {
        Activity a = launch();
        assertTrue(a instanceof Launcher);
        assertTrue("onboarding", waitFor(() -> a.findViewById(R.id.launcher_onboarding_layout).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.launcher_onboarding_next).performClick();
        a.findViewById(R.id.launcher_onboarding_skip).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.launcher_login_layout).getVisibility());
        return a;
    }

    private void signInAna(Activity a) {
        ((EditText) a.findViewById(R.id.launcher_email)).setText("ana@izit.test");
        ((EditText) a.findViewById(R.id.launcher_password)).setText("secret1");
        a.findViewById(R.id.launcher_sign_in).performClick();
        assertTrue("legal", waitFor(() -> a.findViewById(R.id.btnAgree) != null && a.findViewById(R.id.launcher_legal_container).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.btnAgree).performClick();
        assertTrue("finish", waitFor(a::isFinishing));
        Intent i = device.Device.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(IzitApp.isLoggedIn());
        assertEquals("ana@izit.test", SaveVariablesUtils.getLastEmailValue(app));
    }

    @Test
    public void emailLoginLegalAndEditScreens() {
        Activity a = toLogin();
        a.findViewById(R.id.launcher_sign_in).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.launcher_email)).getError());
        ((EditText) a.findViewById(R.id.launcher_email)).setText("ana@izit.test");
        ((EditText) a.findViewById(R.id.launcher_password)).setText("wrong");
        a.findViewById(R.id.launcher_sign_in).performClick();
        assertTrue(waitFor(() -> dialogText() != null && !dialogText().isEmpty() && !"?".equals(dialogText())));
        System.out.println("WRONG PASSWORD DIALOG: " + dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        signInAna(a);

        // UserId
        UserId u = start(UserId.class);
        System.out.println("USERID: " + ((TextView) u.findViewById(R.id.user_id_name)).getText() + " / "
                + ((TextView) u.findViewById(R.id.user_id_email)).getText() + " / "
                + ((TextView) u.findViewById(R.id.user_id_idnum)).getText() + " / "
                + ((TextView) u.findViewById(R.id.user_id_account)).getText());

        // EditInterests
        EditInterests ei = start(EditInterests.class);
        ListView lv = ei.findViewById(R.id.edit_interests_list);
        assertTrue("interests", waitFor(() -> lv.getCount() > 0));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) sb.append(i).append(lv.isItemChecked(i) ? "x " : "_ ");
        System.out.println("INTERESTS " + lv.getCount() + ": " + sb);
        // check rows 2 and 4 only
        for (int i = 0; i < lv.getCount(); i++) lv.setItemChecked(i, i == 2 || i == 4);
        ei.findViewById(R.id.edit_interests_save).performClick();
        assertTrue("interests saved", waitFor(ei::isFinishing));
        User user = SaveVariablesUtils.getUser(app);
        StringBuilder cats = new StringBuilder();
        for (User.Category c : user.getCategories()) cats.append(c.getCategoryid()).append(',');
        System.out.println("CATEGORIES AFTER: " + cats);

        // EditProfile
        EditProfile ep = start(EditProfile.class);
        assertEquals("Ana", ((EditText) ep.findViewById(R.id.edit_profile_name)).getText().toString());
        ((EditText) ep.findViewById(R.id.edit_profile_name)).setText("Anita");
        ep.findViewById(R.id.edit_profile_save).performClick();
        assertTrue("profile saved", waitFor(ep::isFinishing));
        assertEquals("Anita", SaveVariablesUtils.getUser(app).getName());
        assertEquals("Anita", IzitApp.getUser_2().getName());
    }

    @Test
    public void otpLoginAndRecovery() {
        Activity a = toLogin();
        ((EditText) a.findViewById(R.id.launcher_email)).setText("nobody@izit.test");
        a.findViewById(R.id.launcher_forgot_password).performClick();
        assertTrue(waitFor(() -> dialogText() != null && !"?".equals(dialogText())));
        System.out.println("RECOVERY NOBODY: " + dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) a.findViewById(R.id.launcher_email)).setText("ana@izit.test");
        a.findViewById(R.id.launcher_forgot_password).performClick();
        assertTrue(waitFor(() -> dialogText() != null && dialogText().contains("instructions")));
        System.out.println("RECOVERY ANA: " + dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.launcher_sign_in_with_code).performClick();
        assertTrue("otp", waitFor(() -> a.findViewById(R.id.launcher_otp_layout).getVisibility() == View.VISIBLE));
        System.out.println("OTP MSG: " + ((TextView) a.findViewById(R.id.launcher_otp_message)).getText());
        int[] ids = {R.id.OTP1, R.id.OTP2, R.id.OTP3, R.id.OTP4, R.id.OTP5, R.id.OTP6};
        a.findViewById(R.id.launcher_otp_sign_in).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.OTP1)).getError());
        for (int id : ids) ((EditText) a.findViewById(id)).setText("0");
        a.findViewById(R.id.launcher_otp_sign_in).performClick();
        assertTrue(waitFor(() -> a.findViewById(R.id.launcher_otp_error).getVisibility() == View.VISIBLE));
        System.out.println("OTP ERR: " + ((TextView) a.findViewById(R.id.launcher_otp_error)).getText());
        String code = String.format("%06d", Math.floorMod("ana@izit.test".hashCode(), 1000000));
        for (int i = 0; i < 6; i++) ((EditText) a.findViewById(ids[i])).setText(code.substring(i, i + 1));
        assertEquals(View.GONE, a.findViewById(R.id.launcher_otp_error).getVisibility());
        a.findViewById(R.id.launcher_otp_sign_in).performClick();
        assertTrue("legal", waitFor(() -> a.findViewById(R.id.btnDecline) != null && a.findViewById(R.id.launcher_legal_container).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.btnDecline).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(1, SaveVariablesUtils.getLegalShownNumber(app));
        assertEquals(MainActivity.class.getName(), device.Device.nextStartedActivity().getComponent().getClassName());
        assertEquals("u1", IzitApp.getUserAccountId());
    }

    @Test
    public void register() {
        Register r = start(Register.class);
        r.findViewById(R.id.register_next).performClick();
        assertNotNull(((EditText) r.findViewById(R.id.register_email)).getError());
        ((EditText) r.findViewById(R.id.register_email)).setText("ana@izit.test");
        ((EditText) r.findViewById(R.id.register_password)).setText("secret9");
        ((EditText) r.findViewById(R.id.register_name)).setText("Carla");
        ((EditText) r.findViewById(R.id.register_lastname)).setText("Soto");
        ((EditText) r.findViewById(R.id.register_birthday)).setText("1990-02-03");
        ((RadioGroup) r.findViewById(R.id.register_gender)).check(R.id.register_gender_female);
        r.findViewById(R.id.register_next).performClick();
        idle();
        assertTrue("list", waitFor(() -> { ListView lv = r.findViewById(android.R.id.list); return lv != null && lv.getCount() > 0; }));
        ListView lv = r.findViewById(android.R.id.list);
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        r.findViewById(R.id.register_next).performClick();
        assertTrue(waitFor(() -> dialogText() != null && !"?".equals(dialogText())));
        System.out.println("REGISTER TAKEN: " + dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.VISIBLE, r.findViewById(R.id.register_form).getVisibility());
        ((EditText) r.findViewById(R.id.register_email)).setText("carla@izit.test");
        r.findViewById(R.id.register_next).performClick();
        idle();
        r.findViewById(R.id.register_next).performClick();
        assertTrue(waitFor(r::isFinishing));
        assertEquals(MainActivity.class.getName(), device.Device.nextStartedActivity().getComponent().getClassName());
        User u = IzitApp.getUser_2();
        StringBuilder cats = new StringBuilder();
        if (u.getCategories() != null) for (User.Category c : u.getCategories()) cats.append(c.getCategoryid()).append(',');
        System.out.println("REGISTERED: " + u.getId() + " " + u.getEmail() + " cats=" + cats);
        assertEquals("carla@izit.test", SaveVariablesUtils.getLastEmailValue(app));
    }
}
