package cl.dorvalix.android.izit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cl.dorvalix.android.izit.service.GeofenceTransitionsJobService;

/**
 * Esta clase es la que recibe todas las intent necesarias para el correcto seguimiento de los
 * geofences registrados.
 * */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    /**
     * The system creates receivers through a public no-argument constructor.
     */
    public GeofenceBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The work is passed to the job service because onReceive runs on the main thread under a
        // short time limit.
        GeofenceTransitionsJobService.enqueueWork(context, intent);
    }
}
