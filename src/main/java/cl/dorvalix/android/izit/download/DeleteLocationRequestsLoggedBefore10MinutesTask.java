/*
 * Removes from the local Room database the fence-request rows logged before a fixed time window,
 * then tells the listener on the main thread.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.room.LocationRequestsDatabase;

import java.util.concurrent.TimeUnit;

public class DeleteLocationRequestsLoggedBefore10MinutesTask extends AsyncTask<Context, Void, Void> {

    private DeleteLocationRequestsLoggedBefore10MinutesTask.DeleteRequestsListener deleteRequestsListener;

    public DeleteLocationRequestsLoggedBefore10MinutesTask(DeleteLocationRequestsLoggedBefore10MinutesTask.DeleteRequestsListener deleteRequestsListener) {
        this.deleteRequestsListener = deleteRequestsListener;
    }

    @Override
    protected Void doInBackground(Context... params) {
        // The Context comes from execute(). A null one skips the delete, yet onPostExecute still
        // calls onDelete.
        Context context = params[0];
        if (context == null)
            return null;
        LocationRequestsDatabase locationRequestsDatabase = LocationRequestsDatabase.getDatabase(context);

        // The window is converted from seconds to milliseconds (60 s becomes 60000 ms) and passed
        // with the current time, so both values share the unit of System.currentTimeMillis.
        locationRequestsDatabase.fenceRequestDao()
                .deleteEntriesLoggedBefore10Minutes(TimeUnit.SECONDS.toMillis(IzitConstants.FENCE_REQUEST_DIFFERENCE_IN_SECONDS), System.currentTimeMillis());

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(deleteRequestsListener != null) {
            deleteRequestsListener.onDelete();
        }
    }

    public interface DeleteRequestsListener{
        void onDelete();
    }
}
