package cl.dorvalix.android.izit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cl.dorvalix.android.izit.service.VersionUpdateJobService;

/**
 * Receives MY_PACKAGE_REPLACED once a new version of the app has replaced the old one, and starts
 * the version-update work (daily alarms set again, the version-updated flag raised).
 */
public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VersionUpdateJobService.enqueueWork(context);
    }
}
