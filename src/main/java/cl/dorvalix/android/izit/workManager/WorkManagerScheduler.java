/*
 * Enqueues a single run of FencesSyncWorker that waits for any network connection and carries the
 * caller's tag. When data is null, the worker gets empty input: every key reads as missing and the
 * purpose as -1, so it takes the non-reboot path and requests its own location fix.
 */
package cl.dorvalix.android.izit.workManager;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class WorkManagerScheduler {
    public static void scheduleFencesSyncWork(Context context, String tag, Data data) {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(FencesSyncWorker.class)
                .addTag(tag)
                .setConstraints(constraints);

        if (data != null) {
            requestBuilder.setInputData(data);
        }

        OneTimeWorkRequest oneTimeWorkRequest = requestBuilder.build();

        // Each call enqueues a new, independent request; nothing here replaces or deduplicates
        // earlier work that has the same tag.
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }
}
