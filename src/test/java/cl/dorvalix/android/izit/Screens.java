package cl.dorvalix.android.izit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cl.dorvalix.android.izit.download.UserLoginTask;
import cl.dorvalix.android.izit.object.Login;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.room.WhispersDao;
import cl.dorvalix.android.izit.room.WhispersRoomDatabase;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.fragment.WhisperTabFragment;

import device.Device;

import me.toptas.fancyshowcase.FancyShowCaseView;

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

    /** The row at that position of the tab, or null while it is not laid out. */
    public static View row(MainActivity main, int index, int position) {
        RecyclerView.ViewHolder holder = list(main, index).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The whispers kept in the local store, of the inbox or the accepted tab (read off the main thread, as Room requires). */
    public static List<Whispers> stored(Context context, boolean accepted) {
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            WhispersDao dao = WhispersRoomDatabase.getDatabase(context).whisperDao();
            return reader.submit(() -> accepted ? dao.getAcceptedWhispers() : dao.getNonAcceptedWhispers()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            reader.shutdown();
        }
    }

    public static List<String> ids(List<Whispers> whispers) {
        List<String> ids = new ArrayList<>();
        for (Whispers w : whispers) {
            ids.add(w.getId());
        }
        return ids;
    }

    /** The walkthrough overlay shown over the activity's window, or null. */
    public static FancyShowCaseView walkthrough(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FancyShowCaseView && decor.getChildAt(i).isShown()) {
                return (FancyShowCaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** A shown view of that id in the topmost window that has one (dialogs, action modes, snackbars), or null. */
    public static View windowView(int id) {
        List<View> windows = Device.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }
}
