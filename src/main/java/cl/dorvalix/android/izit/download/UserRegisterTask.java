/*
 * Registers a new account in the background with the given user. An IzitException yields a
 * Registration built from its error object, and any other exception yields one built from its
 * message. Each failure is logged twice, once with the stack trace and once as verbose text.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.Registration;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.utils.Log;

public class UserRegisterTask extends AsyncTask<Void, Void, Registration> {

    private static final String TAG = IzitConstants.Logs.Download_TAG + UserRegisterTask.class.getSimpleName();

    private final User user;
    private Context context;

    public UserRegisterTask(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    @Override
    protected Registration doInBackground(Void... params) {
        try {
            // The user object is sent unchanged; any validation of its fields is left to the API
            // layer.
            return Api.getRegisterAccount(context, user);
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            Log.v(TAG, "IzitException-v1:"+e.toString());
            return new Registration(e.getErrorObj());
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
            // The verbose line adds the exception's toString next to the stack trace logged just
            // above.
            Log.v(TAG, "IzitException-v2:"+e.toString());
            return new Registration(e.getMessage());
        }
    }
}
