/*
 * Logs in with a one-time code in the background. The inputs are passed untyped as Context, device
 * id, email and code. Every outcome becomes a LoginWithOTP: the API result on success, one built
 * from the error object for network and app exceptions, and one built from the message for
 * anything else, including a wrong argument.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.LoginWithOTP;
import cl.dorvalix.android.izit.utils.Log;

public class UserLoginWithOTPTask extends AsyncTask<Object, Void, LoginWithOTP> {

    private static final String TAG = IzitConstants.Logs.Download_TAG + UserLoginWithOTPTask.class.getSimpleName();

    @Override
    protected LoginWithOTP doInBackground(Object... params) {
        try {
            // Expected order is Context, device id, email, code. A wrong type or a missing entry
            // throws inside the try and ends in the generic catch.
            Context context = (Context) params[0];
            String deviceId = (String) params[1];
            String email = (String) params[2];
            String code = (String) params[3];
            // The API takes email before device id, the reverse of the parameter order above, so
            // the two are swapped at this call.
            return Api.getLoginWithOTP(context, email, deviceId, code);

        } catch (NoNetworkException e) {
            Log.e(TAG, "NoNetworkException: ", e);
            return new LoginWithOTP(e.getErrorObj());
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new LoginWithOTP(e.getErrorObj());
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
            return new LoginWithOTP(e.getMessage());
        }
    }
}
