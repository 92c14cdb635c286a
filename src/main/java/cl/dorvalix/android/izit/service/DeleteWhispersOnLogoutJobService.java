/*
 * Clears every stored whisper in the background: enqueueWork posts an intent under a fixed job ID,
 * and onHandleWork opens the whispers database and calls deleteAllWhispers on its DAO, off the
 * main thread.
 */
package cl.dorvalix.android.izit.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.room.WhispersRoomDatabase;

public class DeleteWhispersOnLogoutJobService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = IzitConstants.JOBSERVICE.JOB_ID_DELETE_WHISPERS_ON_LOGOUT_SERVICE;

    public static void enqueueWork(@NonNull Context context) {
        enqueueWork(context, DeleteWhispersOnLogoutJobService.class, JOB_ID, new Intent(context, DeleteWhispersOnLogoutJobService.class));
    }

    /**
     * @see JobIntentService#onHandleWork(Intent)
     */
    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        // The intent carries no data and is not read.
        WhispersRoomDatabase.getDatabase(this).whisperDao().deleteAllWhispers();
    }
}
