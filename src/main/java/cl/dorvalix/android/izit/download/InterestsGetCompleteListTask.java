/*
 * Fetches the full interests list in the background. Any exception is logged and turns into a null
 * result, which whoever reads the result has to handle.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.Interests;

public class InterestsGetCompleteListTask extends AsyncTask<Void, Void, Interests> {
	private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG + InterestsGetCompleteListTask.class.getSimpleName();
	private final Context context;

	public InterestsGetCompleteListTask(Context context) {
		this.context = context;
	}


	@Override
	protected Interests doInBackground(Void... params) {
		try {
			return Api.getInterestsGetCompleteList(context);
		} catch (IzitException e) {
			Log.e(TAG, "IzitException: ", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception: ", e);
		}
		return null;
	}

}
