package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.OTP;
import cl.dorvalix.android.izit.utils.Log;

/**
 * Requests a one-time password for an email and device id.
 */
public class UserGetOTPTask extends AsyncTask<Object, Void, OTP> {

    private static final String TAG = IzitConstants.Logs.Download_TAG + UserGetOTPTask.class.getSimpleName();

    @Override
    protected OTP doInBackground(Object... params) {
        try {
            // Params must be Context, email and device id in that order. A wrong type or a missing
            // entry throws inside the try and ends in the generic catch.
            Context context = (Context) params[0];
            String email = (String) params[1];
            String deviceId = (String) params[2];

            return Api.getOTP(context, email, deviceId);

        } catch (NoNetworkException e) {
            Log.e(TAG, "NoNetworkException: ", e);
            return new OTP(e.getErrorObj());
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new OTP(e.getErrorObj());
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
            return new OTP(e.getMessage());
        }
    }
}
