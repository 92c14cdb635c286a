/*
 * Works off the main thread: it copies the server list, removes every element equal to any local
 * one, and reports whether anything is left. The listener then receives the server list itself
 * together with that flag. For example, server [a, b, c] against local [a, b] leaves [c], which
 * reports true; against local [a, b, c, d] it leaves nothing, which reports false.
 */
package cl.dorvalix.android.izit.download;

import android.os.AsyncTask;

import cl.dorvalix.android.izit.object.inbox.Whispers;

import java.util.ArrayList;
import java.util.List;

/**
 * Check if server list contains new whispers, compared to local database saved whispers
 */
public class WhisperArrivalViewCheckTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Read only by removeAll; it is never changed by this task.
     */
    private List<Whispers> localWhispersList;
    /**
     * Handed back unchanged to the listener, so it must hold the list the caller wants to display.
     */
    private List<Whispers> serverWhispersList;
    private OnCompletionListener listener;

    public WhisperArrivalViewCheckTask(List<Whispers> localWhispersList, List<Whispers> serverWhispersList, OnCompletionListener listener){
        this.localWhispersList = localWhispersList;
        this.serverWhispersList = serverWhispersList;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try{
            // Copying first keeps the caller's server list intact, because removeAll mutates its
            // receiver. Matching uses Whispers.equals, so what counts as the same whisper depends
            // on that method.
            List<Whispers> checkList = new ArrayList<>(serverWhispersList);
            checkList.removeAll(localWhispersList);

            return checkList.size() > 0;
        }catch (Exception e){
            // A null list or any other failure reports no new arrivals rather than an error.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean newArrivals) {
        super.onPostExecute(newArrivals);

        // The flag is never null from doInBackground; a null listener simply drops the result.
        if(newArrivals != null && listener != null){
            listener.onComplete(serverWhispersList, newArrivals);
        }
    }

    public interface OnCompletionListener{
        void onComplete(List<Whispers> serverWhispers, boolean newArrivals);
    }
}
