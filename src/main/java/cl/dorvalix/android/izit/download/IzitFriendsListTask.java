/*
 * Fetches the friends list for the given Facebook token in the background. Network and service
 * failures come back as a FacebookFriend wrapping the error object; any other exception comes back
 * as null.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.FacebookFriend;

public class IzitFriendsListTask extends AsyncTask<Void, Void, FacebookFriend> {
	private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + IzitFriendsListTask.class.getSimpleName();
	private final Context context;
    private String fbToken;

	public IzitFriendsListTask(Context context, String fbToken) {
		this.context = context;
        this.fbToken = fbToken;
	}

	@Override
	protected FacebookFriend doInBackground(Void... params) {
		FacebookFriend friends;
		try {
			friends = Api.getIzitFriendsList(context, fbToken);
		} catch (NoNetworkException e) {
			Log.e(TAG, "NoNetworkException: ", e);
			// Both network and service failures keep the error object from the exception, so the
			// returned object carries the failure instead of list data.
			friends = new FacebookFriend(e.getErrorObj());
		} catch (IzitException e) {
			Log.e(TAG, "IzitException: ", e);
			friends = new FacebookFriend(e.getErrorObj());
		} catch (Exception e) {
			Log.e(TAG, "Exception: ", e);
			friends = null;
		}
		return friends;
	}

}
