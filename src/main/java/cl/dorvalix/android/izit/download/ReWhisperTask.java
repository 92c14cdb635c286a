/*
 * Asks the server, in the background, to rewhisper the item with the given id to the given target.
 * A ReWhisper is returned in every case. Network and app exceptions yield one built from the
 * exception's error object, and any other exception yields one built from its message. With no
 * onPostExecute here, the result is read through get() or a subclass override.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.ReWhisper;

public class ReWhisperTask extends AsyncTask<Void, Void, ReWhisper> {

    private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + ReWhisperTask.class.getSimpleName();

    private String id;
    private String to;
    private final Context context;

    /**
     * Both strings are passed unchanged to Api.rewhisper; no check for null or empty values
     * happens here.
     */
    public ReWhisperTask(Context context, String id, String to){
        this.context = context;
        this.id = id;
        this.to = to;
    }

    @Override
    protected ReWhisper doInBackground(Void... params) {
        try {
            // A successful call returns whatever Api.rewhisper produced, which could itself be
            // null.
            return Api.rewhisper(context, id, to);
        }catch (NoNetworkException e) {
            Log.e(TAG, "NoNetworkException: ", e);
            return new ReWhisper(e.getErrorObj());
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new ReWhisper(e.getErrorObj());
        } catch (Exception e){
            Log.e(TAG, "Exception: ", e);
            // A message-only result marks a failure that carries no server error object.
            return new ReWhisper(e.getMessage());
        }
    }

}
