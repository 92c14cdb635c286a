/*
 * Asks the server in the background for the legal status, using the Context passed to execute().
 * The result goes to the listener on the main thread.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.Legal;

public class CheckIfLegalToAcceptTask extends AsyncTask<Context, Void, Legal> {
    private LegalListener listener;

    public CheckIfLegalToAcceptTask(LegalListener listener){
        this.listener = listener;
    }

    @Override
    protected Legal doInBackground(Context... params) {
        // Any exception is swallowed and becomes null. On failure, as with a missing listener,
        // showLegal is simply not called.
        try {
            return Api.getLegalStatus(params[0]);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Legal legal) {
        super.onPostExecute(legal);
        if(legal != null && listener != null) {
            listener.showLegal(legal);
        }
    }

    public interface LegalListener{
        void showLegal(Legal legal);
    }

}
