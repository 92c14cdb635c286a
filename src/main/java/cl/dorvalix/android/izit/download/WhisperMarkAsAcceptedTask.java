/*
 * Marks one whisper as accepted in the local Room database off the main thread. The whisper id
 * comes from the constructor and the Context from execute.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.room.WhispersRoomDatabase;

public class WhisperMarkAsAcceptedTask extends AsyncTask<Context, Void, Void> {

    private String whisperId;

    public WhisperMarkAsAcceptedTask(String whisperId){
        this.whisperId = whisperId;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        try{

            // An empty execute call throws here and is swallowed by the catch below, leaving the
            // row unchanged.
            Context context = contexts[0];

            if(context == null){
                return null;
            }

            WhispersRoomDatabase db = WhispersRoomDatabase.getDatabase(context);
            // Any database failure is also swallowed, so a caller gets no signal either way.
            db.whisperDao().markWhisperAsAccepted(whisperId);

        }catch (Exception e){

        }
        return null;
    }
}
