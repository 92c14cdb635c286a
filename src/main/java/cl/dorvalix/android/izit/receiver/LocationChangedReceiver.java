/*
 * When location settings change and the device's location mode is anything but off, schedules a
 * fence sync named "location_change" with no input data; with location off nothing is scheduled.
 */
package cl.dorvalix.android.izit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import cl.dorvalix.android.izit.utils.Utils;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

public class LocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.getLocationServiceMode(context) != Settings.Secure.LOCATION_MODE_OFF) {
            WorkManagerScheduler.scheduleFencesSyncWork(context, "location_change", null);
        }
    }
}
