/*
 * Looks up nearby fences for one position off the main thread and passes them to a listener.
 * doInBackground takes latitude, longitude and accuracy strings, calls Api.getLocation, and
 * returns the fence list from the response. It returns null for a null argument, a null response,
 * a null or empty list, or an IzitException or IOException. Each null-result check after the
 * request is logged through the optional Tracking. onPostExecute turns a list into onSuccess and
 * null into onFail, then drops its Context reference.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.Location;
import cl.dorvalix.android.izit.object.NearFence;
import cl.dorvalix.android.izit.tracking.Tracking;

import java.io.IOException;
import java.util.ArrayList;

public class NearbyFenceTask extends AsyncTask<String, Void, ArrayList<NearFence>> {

    private static final String TAG = NearbyFenceTask.class.getSimpleName();

    /**
     * Optional; when null, onPostExecute returns early, the result is discarded and the context
     * reference is kept.
     */
    private NearFenceListener listener;

    private Context context;

    /**
     * Optional log sink; both track overloads do nothing when it is null, so the task works
     * without tracking.
     */
    private Tracking mTracking;

    public NearbyFenceTask(Context context, Tracking tracking, NearFenceListener listener) {
        this.context = context;
        this.mTracking = tracking;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<NearFence> doInBackground(String... params) {
        // Expects latitude, longitude and the accuracy in that order. Fewer than three params
        // throws here, before the try.
        String latitude = params[0];
        String longitude = params[1];
        String accuracy = params[2];

        // Any missing value ends the task with null, which the listener sees as onFail; this case
        // is not logged.
        if(latitude == null || longitude == null || accuracy == null){
            return null;
        }
        try {

            track(TAG, " - Location request - "+latitude+", "+longitude+", "+accuracy);

            Location result = Api.getLocation(context, latitude, longitude, accuracy, "");

            if (result == null) {
                track(TAG, " - Null response");
                return null;
            }

            ArrayList<NearFence> fenceList = result.getNearFences();

            if (fenceList == null) {
                track(TAG, " - Null fences");
                return null;
            }

            // An empty list counts as failure, so onSuccess only ever receives a list with at
            // least one fence.
            if (fenceList.size() == 0) {
                track(TAG, " - Fences count zero");
                return null;
            }

            return fenceList;

        } catch (IzitException e) {
            // Both exception types end as null without a log line, so the listener cannot tell
            // them apart from an empty result.
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<NearFence> fenceList) {
        super.onPostExecute(fenceList);

        if (listener == null) {
            return;
        }

        // The fence list is non-null only when the background step found at least one fence.
        if (fenceList != null) {
            listener.onSuccess(fenceList);
        } else {
            listener.onFail();
        }

        // Runs only after a listener was notified; a null listener returns before this line.
        context = null;
    }

    private void track(String message) {
        if (mTracking != null) {
            mTracking.trackLog(message);
        }
    }

    private void track(String tag, String message) {
        if (mTracking != null) {
            mTracking.trackLog(tag, message);
        }
    }

    public interface NearFenceListener{
        void onSuccess(ArrayList<NearFence> fenceList);
        void onFail();
    }
}
