/*
 * Performs an email and password login in the background and returns a Login in every case. A
 * success gives the API result. Network and app exceptions give a Login built from the exception's
 * error object. Any other exception gives one built from its message, so a caller inspects the
 * returned object rather than checking for null.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.Login;
import cl.dorvalix.android.izit.utils.Log;

public class UserLoginTask extends AsyncTask<Void, Void, Login> {

    private static final String TAG = IzitConstants.Logs.Download_TAG + UserLoginTask.class.getSimpleName();

    /**
     * Final, so one task instance always sends the same credentials; a retry needs a new instance,
     * as AsyncTask runs only once anyway.
     */
    private final String mEmail;
    private final String mPassword;
    private Context context;

    public UserLoginTask(Context context, String email, String password) {
        this.context = context;
        mEmail = email;
        mPassword = password;
    }

    @Override
    protected Login doInBackground(Void... params) {
        try {
            // Credentials are sent exactly as given; no trimming or empty check happens here.
            return Api.getLogin(context, mEmail, mPassword);
        } catch (NoNetworkException e) {
            Log.e(TAG, "NoNetworkException: ", e);
            return new Login(e.getErrorObj());
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new Login(e.getErrorObj());
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
            // The message-only Login covers failures that carry no server error object.
            return new Login(e.getMessage());
        }
    }
}
