/*
 * Requests, in the background, the friends list for a rewhisper, built from a token, an inbox id
 * and a message. Network and app exceptions yield a FacebookFriend built from the exception's
 * error object. Unlike the related tasks, any other exception yields null, so a caller reading the
 * result must handle both an error-bearing object and null.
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

public class RewhisperFriendsListTask extends AsyncTask<Void, Void, FacebookFriend> {

    private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + RewhisperFriendsListTask.class.getSimpleName();

    private String msg;
    private String inboxid;
    private String fbToken;
    private final Context context;

    /**
     * Argument order differs from the API call: the token comes before the inbox id here as well
     * as there, but the message is last in both.
     */
    public RewhisperFriendsListTask(Context context, String fbToken, String inboxid, String msg){
        this.context = context;
        this.fbToken = fbToken;
        this.inboxid = inboxid;
        this.msg = msg;
    }

    @Override
    protected FacebookFriend doInBackground(Void... params) {
        try {
            // All three values go straight to the API; none of them is validated here.
            return Api.getRewhisperFriendsList(context, fbToken, inboxid, msg);

        }catch (NoNetworkException e) {
            Log.e(TAG, "NoNetworkException: ", e);
            return new FacebookFriend(e.getErrorObj());
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new FacebookFriend(e.getErrorObj());
        } catch (Exception e){
            Log.e(TAG, "Exception: ", e);
            // Unlike the two typed branches, this returns null, so code reading the result must
            // null-check before using it.
            return null;
        }
    }
}
