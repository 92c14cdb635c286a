/*
 * Walks Register from the sign-in screen through the form and a date dialog to the interests list,
 * then submits. Success is checked through the activity started next and through IzitApp's
 * signed-in user and service suffix. A refused email is checked through the alert text, with the
 * form shown again and nobody signed in.
 */
package cl.dorvalix.android.izit.account;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.start.register.Register;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import device.AppTestCase;
import device.Device;

import static cl.dorvalix.android.izit.AccountScreens.alert;
import static cl.dorvalix.android.izit.AccountScreens.click;
import static cl.dorvalix.android.izit.AccountScreens.interests;
import static cl.dorvalix.android.izit.AccountScreens.shown;
import static cl.dorvalix.android.izit.AccountScreens.tapRow;
import static cl.dorvalix.android.izit.AccountScreens.toSignIn;
import static cl.dorvalix.android.izit.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registration from the sign-in screen, with the interests step. */
public class RegistrationTest extends AppTestCase {

    /**
     * The Register screen the current test drives, set by registerUpToInterests.
     */
    private Register register;

    /** Opens Register from the sign-in, fills the form and goes on to the interests. */
    private ListView registerUpToInterests(String email) {
        click(toSignIn(launch()), R.id.launcher_register);
        register = (Register) next();
        type(register, R.id.register_email, email);
        type(register, R.id.register_password, "secret9");
        type(register, R.id.register_name, "Carla");
        type(register, R.id.register_lastname, "Diaz");
        // The birthday field opens a DatePickerDialog. Its positive button keeps the date the
        // dialog opened on, and idle lets the screen take that date.
        click(register, R.id.register_birthday);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(register, R.id.register_gender_female);
        // With the form filled, next swaps the form for the interests list, which is found only
        // once it is shown.
        click(register, R.id.register_next);
        assertTrue("interests", waitFor(() -> interests(register) != null));
        return interests(register);
    }

    @Test
    public void registrationWithPickedInterestsSignsInAndOpensMain() {
        ListView list = registerUpToInterests("carla@izit.test");
        // Row 2 is category 7, so the new user must end up with that category alone.
        tapRow(list, 2);
        click(register, R.id.register_next);

        assertTrue(waitFor(register::isFinishing));
        assertEquals(MainActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
        User user = IzitApp.getLoggedUser();
        assertEquals("carla@izit.test", user.getEmail());
        // As after a sign-in, the new account's id must also be in the service suffix under
        // accountid.
        assertEquals(user.getId(), IzitApp.getServiceSuffix().get("accountid"));
        assertEquals(1, user.getCategories().length);
        assertEquals("7", user.getCategories()[0].getCategoryid());
    }

    @Test
    public void takenEmailShowsTheServersMessageAndTheForm() {
        // The taken email is refused only at the second next, after the interests step, and the
        // form then shows again.
        registerUpToInterests("ana@izit.test");
        click(register, R.id.register_next);

        assertTrue(waitFor(() -> "There is already an account for ana@izit.test.".equals(alert())));
        assertTrue(shown(register, R.id.register_form));
        assertFalse(IzitApp.isLoggedIn());
    }
}
