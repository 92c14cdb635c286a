/*
 * Downloads one kind of whisper from the server, replaces the matching rows in the local database,
 * and returns the list, sorted, to a listener on the main thread. doInBackground calls
 * fetchWhispersFromServer, which picks the endpoint by type and fills in display fields on each
 * whisper. It then clears and inserts rows through the DAO before sorting. A null context, a
 * rejected inbox or any exception yields null, which onPostExecute reports as onFail.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.Inbox;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.room.WhispersDao;
import cl.dorvalix.android.izit.room.WhispersRoomDatabase;
import cl.dorvalix.android.izit.utils.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
   Fetches the whispers from the server, replaces the local copies and sorts them.
   The result is passed onto the main UI thread in onPostExecute.

   @see Api#getNotAcceptedWhispers(Context)
   @see Api#getAcceptedWhispers(Context)
 */
public class WhispersFromServerTask extends AsyncTask<Context, Void, List<Whispers>> {
    private int whispersType;
    private OnCompletionListener listener;

    public WhispersFromServerTask(int whispersType, OnCompletionListener listener) {
        this.whispersType = whispersType;
        this.listener = listener;
    }

    @Override
    protected List<Whispers> doInBackground(Context... params) {
        try {
            Context context = params[0];
            if (context == null) return null;

            List<Whispers> allWhispers = fetchWhispersFromServer(context, whispersType);
            if (allWhispers == null)
                return null;

            // save into local database (type 1 = non accepted, type 2 = accepted)
            WhispersDao whispersDao = WhispersRoomDatabase.getDatabase(context).whisperDao();
            // Rows are deleted only for types 1 and 2; any other type was fetched from the
            // accepted endpoint but is inserted without clearing anything.
            if (whispersType == 1) {
                whispersDao.deleteNonAcceptedWhispers();
            } else if (whispersType == 2) {
                whispersDao.deleteAcceptedWhispers();
            }
            whispersDao.insertWhisper(allWhispers);
            // Sorting happens after the insert, so the database gets the server's order while the
            // listener gets the list in the natural order of Whispers.
            Collections.sort(allWhispers);
            return allWhispers;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Whispers> whispers) {
        super.onPostExecute(whispers);
        if (whispers != null) {
            listener.onSuccess(whispers);
        } else {
            listener.onFail();
        }
    }

    private List<Whispers> fetchWhispersFromServer(Context context, int whispersType) throws Exception {
        Inbox inbox;
        if (whispersType == 1) {
            inbox = Api.getNotAcceptedWhispers(context);
        } else {
            inbox = Api.getAcceptedWhispers(context);
        }

        // A missing inbox, an inbox that reports not ok, and an inbox without a whisper list are
        // all treated alike as failure.
        if (inbox == null || !inbox.isOk() || inbox.getWhispers() == null) {
            return null;
        }

        List<Whispers> allWhispers = inbox.getWhispers();

        // prepare and modify whispers to be displayed into the list
        long currentTime = System.currentTimeMillis();
        for (Whispers w : allWhispers) {
            w.calculateExpiresOnCalculated(currentTime);
            Date date = DateUtils.getDateFromUtc(w.getDateDay(), "yyyy-MM-dd HH:mm:ss");
            w.setmDate(date);
            w.setDateWithFormat(DateUtils.getDateSectionsFormat(date));
        }

        return allWhispers;
    }

    public interface OnCompletionListener {
        void onSuccess(List<Whispers> allWhispers);
        void onFail();
    }
}
