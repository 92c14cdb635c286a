/*
 * Deletes one whisper by asking the server to mark it as deleted, then removing the local Room row
 * only on an OK reply. The outcome goes to the listener on the main thread, with the list position
 * given at construction handed back unchanged.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.AcceptWhisper;
import cl.dorvalix.android.izit.room.WhispersRoomDatabase;

public class DeleteWhisperTask extends AsyncTask<Void, Void, AcceptWhisper> {
    private Context mContext;
    private String id;
    private int position;
    /**
     * Must be set through setListener before the task finishes, since onPostExecute calls it
     * without a null check.
     */
    private OnDeleteItemListener listener;

    public DeleteWhisperTask(Context context, String id, int position){
        mContext = context;
        this.id = id;
        this.position = position;
    }

    public void setListener(OnDeleteItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected AcceptWhisper doInBackground(Void... params) {
        try {
            // The local row is deleted only once the server answers OK. On an exception the local
            // copy stays, and the exception message is wrapped in the result.
            AcceptWhisper response = Api.markAsDeleted(mContext, id);
            if (response.isOK()) {
                WhispersRoomDatabase.getDatabase(mContext).whisperDao().deleteWhisperById(id);
            }
            return response;
        } catch (Exception e) {
            return new AcceptWhisper(e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(AcceptWhisper acceptWhisper) {
        super.onPostExecute(acceptWhisper);
        // An error object means onFail. No error object and OK means onSuccess(position). No error
        // object and not OK calls neither callback.
        if (acceptWhisper != null) {
            if(acceptWhisper.getErrorObj() == null) {
                if (acceptWhisper.isOK()) {
                    listener.onSuccess(position);
                }
            } else {
                listener.onFail();
            }
        }else{
            listener.onFail();
        }
    }

    public interface OnDeleteItemListener {
        void onSuccess(int position);

        void onFail();

    }
}
