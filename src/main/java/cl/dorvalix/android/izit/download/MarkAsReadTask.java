/*
 * Marks a whisper as read on the server in the background. It reports true when the call returned
 * a non-null object; exceptions are logged and give false.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;

public class MarkAsReadTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + MarkAsReadTask.class.getSimpleName();
	private final Context context;
    private String id;

	public MarkAsReadTask(Context context, String id) {
		this.context = context;
        this.id = id;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
            // Only nullness is checked here; any OK flag in the reply is not examined.
            return Api.markAsRead(context, id) != null;
		} catch (IzitException e) {
			Log.e(TAG, "IzitException: ", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception: ", e);
		}
		return false;
	}

}
