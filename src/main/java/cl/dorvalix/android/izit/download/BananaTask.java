/*
 * Fetches the bananas data in the background and stores it in IzitApp when the reply is OK, then
 * sends the BANANAS_UPDATE local broadcast. Failed or non-OK replies leave the stored value
 * untouched, send no broadcast and are only logged.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.Bananas;
import cl.dorvalix.android.izit.utils.Log;

public class BananaTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = IzitConstants.Logs.Download_TAG + BananaTask.class.getSimpleName();
	private Context context;

	public BananaTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Bananas result = Api.getBananas(context);
			if(result.isOK()) {
				IzitApp.setBananas(result);
                // The broadcast follows setBananas, so a receiver reacting to it finds the new
                // data already stored.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IzitConstants.BROADCAST.BANANAS_UPDATE) );
            }
		} catch (IzitException e) {
			Log.e(TAG, "IzitException: ", e);
		} catch (Exception e) {
			Log.e(TAG, "Exception: ", e);
		}
		return null;
	}
}
