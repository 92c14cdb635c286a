/*
 * Writes a given list of whispers into the local Room database on a background thread, and can
 * first delete the stored whispers of the same type. It reports nothing back: it has no listener
 * and its result is always null.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.room.WhispersDao;
import cl.dorvalix.android.izit.room.WhispersRoomDatabase;

import java.util.List;

public class WhispersSaveToLocalStorageTask extends AsyncTask<Context, Void, Void> {
    private int whisperType;
    private List<Whispers> whispersList;
    private boolean shouldClearLocalWhispersFirst;

    /**
     * @param shouldClearLocalWhispersFirst if you're saving the new whispers after fetching it from the API,
     *                                      it is likely you want to pass true.
     */
    public WhispersSaveToLocalStorageTask(List<Whispers> whispersList, int whisperType, boolean shouldClearLocalWhispersFirst) {
        this.whispersList = whispersList;
        this.whisperType = whisperType;
        this.shouldClearLocalWhispersFirst = shouldClearLocalWhispersFirst;
    }

    @Override
    protected Void doInBackground(Context... params) {
        // A null context or any exception during the delete or the insert ends the work without
        // any report.
        try {
            Context context = params[0];
            if (context == null) return null;
            WhispersDao whispersDao = WhispersRoomDatabase.getDatabase(context).whisperDao();
            // Clearing applies only when it was requested and the type is 1 or 2; other types are
            // inserted alongside whatever is already stored.
            if (shouldClearLocalWhispersFirst) {
                // type 1 = non accepted, type 2 = accepted
                if (whisperType == 1) {
                    whispersDao.deleteNonAcceptedWhispers();
                } else if (whisperType == 2) {
                    whispersDao.deleteAcceptedWhispers();
                }
            }
            whispersDao.insertWhisper(whispersList);
        } catch (Exception e) {}

        return null;
    }
}
