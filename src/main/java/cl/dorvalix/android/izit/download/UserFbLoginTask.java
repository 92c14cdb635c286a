/*
 * Logs in with a token in the background. An IzitException becomes a Login built from its error
 * object, and any other exception becomes null. There is no separate network branch.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.Login;
import cl.dorvalix.android.izit.utils.Log;

public class UserFbLoginTask extends AsyncTask<Void, Void, Login> {

    private static final String TAG = IzitConstants.Logs.Download_TAG + UserFbLoginTask.class.getSimpleName();

    private final String token;
    private Context context;

    public UserFbLoginTask(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    @Override
    protected Login doInBackground(Void... params) {
        try {
            // The token is stored once in the constructor and sent unchanged.
            return Api.getFbLogin(context, token);
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new Login(e.getErrorObj());
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
            // Null rather than an error Login, so readers of the result need a null check.
            return null;
        }
    }
}
