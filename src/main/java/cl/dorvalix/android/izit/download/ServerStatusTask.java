/*
 * Checks in the background whether the server reports itself as ok and reduces the answer to a
 * Boolean. A missing status, an IzitException or any other exception gives false, so callers only
 * ever see true or false, never null.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.ServerStatus;
import cl.dorvalix.android.izit.utils.Log;

public class ServerStatusTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = IzitConstants.Logs.Download_TAG + ServerStatusTask.class.getSimpleName();

    private Context context;

    public ServerStatusTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ServerStatus serverStatus = Api.getServerStatus(context);
            // True only when a status arrived and reports ok; a null status counts the same as a
            // failed check.
            return serverStatus != null && serverStatus.isOK();
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return false;
        } catch (Exception e){
            Log.e(TAG, "Exception: ", e);
            // Any other exception also maps to false, so a caller cannot tell a failed request
            // from a server reporting not ok.
            return false;
        }
    }
}
