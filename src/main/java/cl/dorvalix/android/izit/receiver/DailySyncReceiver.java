/*
 * Forwards each received broadcast to WorkManagerScheduler as a fence sync job named
 * "fence_sync_service". The intent's extras are converted into WorkManager Data tagged with the
 * DAILY_SYNC purpose.
 */
package cl.dorvalix.android.izit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

public class DailySyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WorkManagerScheduler.scheduleFencesSyncWork(context, "fence_sync_service", intentToData(intent));
    }

    /**
     * Returns null, not an empty Data, when there is no intent or no extras, so in those cases the
     * job gets no purpose tag.
     */
    private Data intentToData(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            Bundle extra = intent.getExtras();

            if (extra == null) {
                return null;
            }

            Data.Builder dataBuilder = new Data.Builder();
            for (String key : extra.keySet()) {
                dataBuilder.putString(key, extra.getString(key));
            }

            // Written after the copy loop, so it overwrites any extra that already used the
            // purpose key.
            dataBuilder.putInt(IzitConstants.EXTRA.FENCE_SYNC_WORKER_PURPOSE, IzitConstants.WORKER_PURPOSE.DAILY_SYNC);
            return dataBuilder.build();
        }
    }
}
