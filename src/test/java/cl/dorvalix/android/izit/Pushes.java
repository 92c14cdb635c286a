package cl.dorvalix.android.izit;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.UUID;

import device.Device;

/**
 * Pushes as they reach the app on a device, through OneSignal's own entry points: FCM's broadcast to OneSignal's
 * receiver, and the tap on a posted notification, which opens OneSignal's NotificationOpenedReceiver.
 */
public final class Pushes {
    private Pushes() {
    }

    /** FCM hands a push carrying the additional data (none when null) to OneSignal's receiver. */
    public static void receive(Context context, JSONObject additionalData) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName()).setPackage(context.getPackageName())
                .putExtra("custom", custom(additionalData))
                .putExtra("title", "Izit")
                .putExtra("alert", "A new whisper is near you");
        context.sendOrderedBroadcast(push, null);
    }

    /** The user taps the posted notification of a push carrying the additional data (none when null). */
    public static void open(Context context, JSONObject additionalData) throws Exception {
        JSONObject data = new JSONObject()
                .put("title", "Izit")
                .put("alert", "A new whisper is near you")
                .put("custom", custom(additionalData));
        Device.start(new Intent().setClassName(context, "com.onesignal.NotificationOpenedReceiver")
                .putExtra("onesignalData", data.toString())
                .putExtra("androidNotificationId", 1));
        Device.idle();
    }

    /** OneSignal's part of the payload: the notification id and the additional data. */
    private static String custom(JSONObject additionalData) throws Exception {
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString());
        if (additionalData != null) {
            custom.put("a", additionalData);
        }
        return custom.toString();
    }
}
