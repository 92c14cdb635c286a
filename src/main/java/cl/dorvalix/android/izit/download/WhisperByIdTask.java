/*
 * Fetches one whisper by id in the background and returns an Inbox in every case. A success gives
 * the API result. Network and app exceptions give an Inbox built from the exception's error
 * object, and any other exception gives one built from its message. No onPostExecute is defined
 * here.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.Inbox;
import cl.dorvalix.android.izit.utils.Log;

public class WhisperByIdTask extends AsyncTask<Void, Void, Inbox> {

    private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + WhisperByIdTask.class.getSimpleName();

    private String id;
    private final Context context;

    /**
     * The id is passed to the API unchanged; no null or empty check happens here.
     */
    public WhisperByIdTask(Context context, String id){
        this.context = context;
        this.id = id;
    }

    @Override
    protected Inbox doInBackground(Void... params) {
        try {
            return Api.getWhisperById(context, id);
        }catch (NoNetworkException e) {
            Log.e(TAG, "NoNetworkException: ", e);
            return new Inbox(e.getErrorObj());
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new Inbox(e.getErrorObj());
        } catch (Exception e){
            Log.e(TAG, "Exception: ", e);
            // Message-only Inbox for failures that carry no server error object, so callers can
            // still inspect a non-null result.
            return new Inbox(e.getMessage());
        }
    }

}
