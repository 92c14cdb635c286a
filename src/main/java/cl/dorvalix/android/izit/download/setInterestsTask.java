/*
 * Requests the complete interests list from the server on a background thread and returns it as
 * the task result. Failures are logged under a tag built from a shared prefix and this class's
 * simple name, and they yield null. The class overrides no completion hook.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.Interests;

public class setInterestsTask extends AsyncTask<Void, Void, Interests> {
    private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + setInterestsTask.class.getSimpleName();
    private final Context context;

    public setInterestsTask(Context context) {
        this.context = context;
    }

    @Override
    protected Interests doInBackground(Void... params) {
        try {
           return Api.getInterestsGetCompleteList(context);
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
        }
        return null;
    }

}
