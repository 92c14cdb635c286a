/*
 * Sends acceptance of the legal document with the given id in the background, then maps the answer
 * to the listener's success or failed callback on the main thread.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.Legal;

public class LegalAcceptTask extends AsyncTask<Context, Void, Boolean> {

    private LegalListener listener;
    private String legalId;

    public LegalAcceptTask(String legalId, LegalListener listener){
        this.legalId = legalId;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        try {
            // The Context comes from execute(). The result is null when the call throws or returns
            // null, and otherwise the status from the reply.
            Legal legal = Api.acceptLegals(params[0], legalId);
            if(legal == null)
                return null;
            return legal.status;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if(listener != null){
            // A null result and false both go to failed, so only an explicit true reports success.
            if(status != null){
                if(status){
                    listener.success();
                }else{
                    listener.failed();
                }
            }else{
                listener.failed();
            }
        }
    }

    public interface LegalListener{
        void success();
        void failed();
    }
}
