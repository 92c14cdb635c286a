/*
 * Loads whispers from the local Room database on a background thread and passes them to a listener
 * on the main thread. The constructor fixes the listener and the whisper type, and doInBackground
 * picks the DAO query from that type. onPostExecute sends a null result to onFail and any list,
 * even an empty one, to onSuccess.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.room.WhispersDao;
import cl.dorvalix.android.izit.room.WhispersRoomDatabase;

import java.util.List;

public class WhispersFromLocalStorageTask extends AsyncTask<Context, Void, List<Whispers>> {
    private OnCompletionListener listener;
    private int whispersType;

    public WhispersFromLocalStorageTask(OnCompletionListener listener, int whispersType) {
        this.listener = listener;
        this.whispersType = whispersType;
    }

    @Override
    protected List<Whispers> doInBackground(Context... params) {
        // A null context or any exception while opening the database or querying becomes null,
        // which the caller sees only as onFail.
        try {
            Context context = params[0];
            if (context == null) return null;
            // Only type 1 selects non-accepted whispers; every other value, not just 2, reads the
            // accepted ones.
            WhispersDao whispersDao = WhispersRoomDatabase.getDatabase(context).whisperDao();
            // type 1 = non accepted whispers
            return (whispersType == 1)?
                    whispersDao.getNonAcceptedWhispers() : whispersDao.getAcceptedWhispers();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Whispers> whispers) {
        super.onPostExecute(whispers);
        if (whispers == null) {
            listener.onFail();
        } else {
            listener.onSuccess(whispers);
        }
    }

    public interface OnCompletionListener {
        void onSuccess(List<Whispers> allWhispers);
        void onFail();
    }
}
