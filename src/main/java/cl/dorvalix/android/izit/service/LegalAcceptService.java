/*
 * Accepts the current legal terms in the background: it fetches the legal status from the API and,
 * when the status is true and at least one result exists, accepts the first result by its legalId.
 */
package cl.dorvalix.android.izit.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.Legal;

public class LegalAcceptService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 123;

    public static void enqueueWork(@NonNull Context context, @NonNull Intent work) {
        enqueueWork(context, LegalAcceptService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            Legal legal = Api.getLegalStatus(this);
            if (legal != null) {
                if (legal.status) {
                    if (legal.results != null && legal.results.size() > 0) {
                        Legal.Result mostRecent = legal.results.get(0);
                        if (mostRecent != null) {
                            Api.acceptLegals(this, String.valueOf(mostRecent.legalId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, and the job ends without retrying.
            e.printStackTrace();
        }
    }
}
