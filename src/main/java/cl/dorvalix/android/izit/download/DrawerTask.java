/*
 * Loads the drawer list in the background and stores it in IzitApp when the reply is OK; errors
 * are only logged.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.Drawer;
import cl.dorvalix.android.izit.utils.Log;

public class DrawerTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = IzitConstants.Logs.Download_TAG + DrawerTask.class.getSimpleName();
    private Context context;
    /**
     * Optional; it stays null when the one-argument constructor is used.
     */
    private OnDrawerTaskCompleteListener listener;

	public DrawerTask(Context context, OnDrawerTaskCompleteListener listener) {
		this.context = context;
        this.listener = listener;
	}

    public DrawerTask(Context context) {
        this.context = context;
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Drawer result = Api.getDrawerList(context);
			if(result.isOK()) {
				IzitApp.setDrawerList(result);
            }
		} catch (IzitException e) {
			Log.e(TAG, "IzitException: ", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception: ", e);
		}
		return null;
	}

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // onComplete is called after every run, successful or not, so it marks the end of the
        // attempt rather than the arrival of new data.
        if(listener != null)
            listener.onComplete();
    }

    public interface OnDrawerTaskCompleteListener{
        void onComplete();
    }
}
