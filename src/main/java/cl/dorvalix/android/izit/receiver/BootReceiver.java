package cl.dorvalix.android.izit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.utils.AlarmScheduler;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

/**
 * Esta clase es la que recibe las intent del sistema justo despues del boot del dispositivo.
 * Al recibirla se reprograman las alarmas diarias y se agenda la sincronizacion de geofences.*/
public class BootReceiver extends BroadcastReceiver {

    /**
     * Runs after every device restart, since scheduled alarms do not survive a reboot and must be
     * set again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler.setDailyAlarms(context, true, false, false);

        Data.Builder dataBuilder = new Data.Builder();
        // REBOOT sets boot-triggered syncs apart from the DAILY_SYNC used by DailySyncReceiver.
        dataBuilder.putInt(IzitConstants.EXTRA.FENCE_SYNC_WORKER_PURPOSE, IzitConstants.WORKER_PURPOSE.REBOOT);
        WorkManagerScheduler.scheduleFencesSyncWork(context, "boot", dataBuilder.build());
    }
}
