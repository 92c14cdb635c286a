/*
 * Forwards each received intent to WorkManager, converting it to work Data with Utils.intentToData
 * and scheduling fence sync work under the fixed name fence_sync_service.
 */
package cl.dorvalix.android.izit.service;

import android.app.IntentService;
import android.content.Intent;

import cl.dorvalix.android.izit.utils.Utils;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

public class FencesJobSyncService extends IntentService {

    private static final String TAG = FencesJobSyncService.class.getName();

    public FencesJobSyncService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent referenceIntent) {
        WorkManagerScheduler.scheduleFencesSyncWork(this, "fence_sync_service", Utils.intentToData(referenceIntent));
    }
}
