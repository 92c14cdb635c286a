/*
 * Sends a password recovery request for one email in the background and returns a PasswordRecovery
 * in every case. Network and app errors produce an object built from the exception's error object,
 * and any other exception produces one built from its message. No onPostExecute is defined, so the
 * result is only reachable through get() or an override in a subclass.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.PasswordRecovery;

public class PasswordRecoveryTask extends AsyncTask<Void, Void, PasswordRecovery> {

    private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + PasswordRecoveryTask.class.getSimpleName();

    private String email;
    private final Context context;

    public PasswordRecoveryTask(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    @Override
    protected PasswordRecovery doInBackground(Void... params) {
        try {
            return Api.recoveryPassword(context, email);
        }catch (NoNetworkException e) {
            Log.e(TAG, "NoNetworkException: ", e);
            return new PasswordRecovery(e.getErrorObj());
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new PasswordRecovery(e.getErrorObj());
        } catch (Exception e){
            Log.e(TAG, "Exception: ", e);
            return new PasswordRecovery(e.getMessage());
        }
    }
}
