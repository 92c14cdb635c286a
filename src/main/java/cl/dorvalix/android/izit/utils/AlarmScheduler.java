package cl.dorvalix.android.izit.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cl.dorvalix.android.izit.receiver.DailySyncReceiver;

import java.util.Calendar;

/**
 * Daily alarms that start the daily fence sync through DailySyncReceiver (worker purpose 2).
 * There are three slots in the day, morning, afternoon and evening, each with its own
 * PendingIntent; the alarms are inexact and repeat every day until cancelled or the device
 * reboots (BootReceiver sets them again).
 */
public class AlarmScheduler {

    private static final String TAG = AlarmScheduler.class.getSimpleName();

    /**
     * Extra carried by every alarm intent. DailySyncReceiver only sets the purpose when the intent
     * has an extra, and copies extras as Strings, so the value is the slot name.
     */
    private static final String EXTRA_DAILY_ALARM = "DAILY_ALARM";

    private static final String[] SLOT_NAMES = {"MORNING", "AFTERNOON", "EVENING"};
    private static final int[] SLOT_HOURS = {9, 14, 19};
    private static final int REQUEST_CODE_BASE = 1000;

    private AlarmScheduler() {
    }

    /**
     * Sets the daily alarm of each slot whose flag is true (09:00, 14:00, 19:00 local, inexact)
     * and cancels the others.
     */
    public static void setDailyAlarms(Context context, boolean morning, boolean afternoon, boolean evening) {
        boolean[] enabled = {morning, afternoon, evening};
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e(TAG, "setDailyAlarms: no AlarmManager");
            return;
        }
        for (int slot = 0; slot < SLOT_NAMES.length; slot++) {
            if (enabled[slot]) {
                PendingIntent pendingIntent = getPendingIntent(context, slot, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTime(SLOT_HOURS[slot]),
                        AlarmManager.INTERVAL_DAY, pendingIntent);
                Log.v(TAG, "setDailyAlarms: " + SLOT_NAMES[slot] + " at " + SLOT_HOURS[slot] + ":00");
            } else {
                cancel(context, alarmManager, slot);
            }
        }
    }

    /**
     * Cancels every daily alarm set by setDailyAlarms.
     */
    public static void cancelActiveAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        for (int slot = 0; slot < SLOT_NAMES.length; slot++) {
            cancel(context, alarmManager, slot);
        }
    }

    private static void cancel(Context context, AlarmManager alarmManager, int slot) {
        // FLAG_NO_CREATE gives null when the slot was never set, so nothing new is created here.
        PendingIntent pendingIntent = getPendingIntent(context, slot, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private static PendingIntent getPendingIntent(Context context, int slot, int flags) {
        Intent intent = new Intent(context, DailySyncReceiver.class);
        intent.putExtra(EXTRA_DAILY_ALARM, SLOT_NAMES[slot]);
        return PendingIntent.getBroadcast(context, REQUEST_CODE_BASE + slot, intent, flags);
    }

    /**
     * The next moment, today or tomorrow, when the local clock shows hour:00.
     */
    private static long nextTime(int hour) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }
}
