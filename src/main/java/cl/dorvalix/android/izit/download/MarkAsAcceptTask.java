/*
 * Marks a whisper as accepted on the server in the background. No exception leaves the task:
 * service and network errors become an AcceptWhisper holding the error object, and any other
 * exception becomes one holding its message.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.AcceptWhisper;

public class MarkAsAcceptTask extends AsyncTask<Void, Void, AcceptWhisper> {
	private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + MarkAsAcceptTask.class.getSimpleName();
	private final Context context;
    private String id;

	public MarkAsAcceptTask(Context context, String id) {
		this.context = context;
        this.id = id;
	}

	@Override
	protected AcceptWhisper doInBackground(Void... params) {
        AcceptWhisper result;
		try {
			// The success path returns the server reply directly, without going through result.
			return Api.markAsAccept(context, id);
		} catch (NoNetworkException e) {
			result = new AcceptWhisper(e.getErrorObj());
		} catch (IzitException e) {
			result = new AcceptWhisper(e.getErrorObj());
		} catch (Exception e) {
			result = new AcceptWhisper(e.getMessage());
		}
        return result;
	}

}
