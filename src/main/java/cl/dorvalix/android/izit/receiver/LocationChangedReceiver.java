package cl.dorvalix.android.izit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cl.dorvalix.android.izit.utils.Utils;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

public class LocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 means the location service is off
        if (Utils.getLocationServiceMode(context) != 0) {
            // No Data is passed, so this request carries no FENCE_SYNC_WORKER_PURPOSE.
            WorkManagerScheduler.scheduleFencesSyncWork(context, "location_change", null);
        }
    }
}
