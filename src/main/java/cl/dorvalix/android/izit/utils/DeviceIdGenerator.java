package cl.dorvalix.android.izit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id sent with registration and OTP login: a random UUID made on first use and kept in
 * its own preferences file, so the logout wipe of "settings" does not change it.
 */
public class DeviceIdGenerator {

    private static final String PREFS_NAME = "device_id";
    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    private DeviceIdGenerator() {
    }

    /**
     * Returns the stored id, creating and storing it first when there is none; never null.
     */
    public static synchronized String readDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
