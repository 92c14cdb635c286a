/*
 * Requests a share link for one promotion id in the background. Network and app exceptions yield a
 * Share built from the exception's error object. Any other exception yields null, so a consumer of
 * the result must handle both a failure object and null. No onPostExecute is defined in this
 * class.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.Share;

public class ShareTask extends AsyncTask<Void, Void, Share> {

    private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + ShareTask.class.getSimpleName();

    private String promotion_uid;
    private final Context context;

    public ShareTask(Context context, String promotion_uid) {
        this.context = context;
        this.promotion_uid = promotion_uid;
    }

    @Override
    protected Share doInBackground(Void... params) {
        try {
            // Returns the API result as is on success; no check on the promotion id happens before
            // the call.
            return Api.shareLink(context, promotion_uid);
        }catch (NoNetworkException e) {
            Log.e(TAG, "NoNetworkException: ", e);
            return new Share(e.getErrorObj());
        } catch (IzitException e) {
            Log.e(TAG, "IzitException: ", e);
            return new Share(e.getErrorObj());
        } catch (Exception e){
            Log.e(TAG, "Exception: ", e);
            // Unlike the typed branches, this yields null rather than a Share carrying the
            // message.
            return null;
        }
    }

}
