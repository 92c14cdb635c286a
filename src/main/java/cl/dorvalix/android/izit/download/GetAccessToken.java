/*
 * Requests an access token for the given uuid, stores it through SaveVariablesUtils and then calls
 * IzitApp.setSuffix. The Boolean result is true only when the reply was OK.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.Auth;
import cl.dorvalix.android.izit.utils.Log;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

public class GetAccessToken extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = IzitConstants.Logs.Download_TAG + GetAccessToken.class.getSimpleName();
    private Context context;
    private String uuid;

	public GetAccessToken(Context context, String uuid) {
		this.context = context;
        this.uuid = uuid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Auth result = Api.getAccessToken(context, uuid);
			if (result.isOK()){
				SaveVariablesUtils.storeAccessTokenValue(context, result.getAccesstoken());
				// setSuffix runs only after the new token has been stored.
				IzitApp.setSuffix(context);
                return true;
			}
		} catch (IzitException e) {
			Log.e(TAG, "IzitException: ", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception: ", e);
		}
        // Non-OK replies and any exception both end as false; exceptions are also logged.
        return false;
	}
}
