/*
 * Sends the edited user to the server in the background. The user from the response is stored
 * locally before the result is returned, so the stored profile is only replaced on the success
 * path. App exceptions give an EditUserProfile built from the error object, and any other
 * exception gives one built from its message.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.EditUserProfile;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.utils.Log;

public class UserProfileUpdateTask extends AsyncTask<Void, Void, EditUserProfile> {

    private static final String TAG = IzitConstants.Logs.Download_TAG + UserProfileUpdateTask.class.getSimpleName();

    private Context context;
    private final User user;

    public UserProfileUpdateTask(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    @Override
    protected EditUserProfile doInBackground(Void... params) {
        try {
            // Storing follows the call directly. If the response or its user is missing, the
            // chained getters throw a NullPointerException, the generic catch returns a
            // message-only result, and nothing is stored.
            EditUserProfile editUserProfile = Api.getUpdateUserProfile(context, user);

            //These are the updated params
            IzitApp.storeUser(context, editUserProfile.getResponse().getUser());

            return editUserProfile;
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            // Only IzitException has its own branch here; all other failures fall through to the
            // message-only result below.
            return new EditUserProfile(e.getErrorObj());
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
            return new EditUserProfile(e.getMessage());
        }
    }
}
