package cl.dorvalix.android.izit;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cl.dorvalix.android.izit.download.UserLoginTask;
import cl.dorvalix.android.izit.object.Login;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.fragment.WhisperTabFragment;

import device.Device;

import static org.junit.Assert.assertTrue;

/** What the inbox and detail tests share: a signed-in user, and the inbox's tabs and rows. */
public final class Screens {
    private Screens() {
    }

    /** Signs a seeded user in as the sign-in screen does: the app's own login call, then the user kept. */
    public static void signIn(Context context, String email, String password) throws Exception {
        Login login = new UserLoginTask(context, email, password).execute().get();
        assertTrue("sign-in of " + email, login.isOk());
        Launcher.storeSignedInUser(context, login.getResponse(), email);
    }

    public static void signInAna(Context context) throws Exception {
        signIn(context, "ana@izit.test", "secret1");
    }

    /** Tab 0 is the inbox, tab 1 the accepted whispers. */
    public static WhisperTabFragment tab(MainActivity main, int index) {
        return (WhisperTabFragment) main.getSupportFragmentManager().findFragmentByTag("whispers")
                .getChildFragmentManager().getFragments().get(index);
    }

    public static RecyclerView list(MainActivity main, int index) {
        return tab(main, index).getView().findViewById(R.id.recyclerView);
    }

    public static int rowCount(MainActivity main, int index) {
        RecyclerView.Adapter<?> adapter = list(main, index).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public static View row(MainActivity main, int index, int position) {
        return list(main, index).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A shown view of that id in any window (dialogs, action modes, snackbars), or null. */
    public static View windowView(int id) {
        for (View root : Device.windows()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }
}
