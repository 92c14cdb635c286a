/*
 * Rebuilds scheduled alarms after an app update: onHandleWork cancels the active alarms, sets the
 * daily alarms again and then marks the version as updated in saved settings.
 */
package cl.dorvalix.android.izit.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.utils.AlarmScheduler;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

public class VersionUpdateJobService extends JobIntentService {
    private static final int JOB_ID = IzitConstants.JOBSERVICE.JOB_ID_VERSION_UPDATE_SERVICE;

    public static void enqueueWork(@NonNull Context context) {
        enqueueWork(context, VersionUpdateJobService.class, JOB_ID, new Intent(context, VersionUpdateJobService.class));
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        AlarmScheduler.cancelActiveAlarms(this);
        AlarmScheduler.setDailyAlarms(this, true, false, false);
        // Set last, so the flag is stored only after the alarms were rescheduled.
        SaveVariablesUtils.setVersionUpdated(this, true);
    }
}
