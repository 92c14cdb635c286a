/*
 * Static helpers that build URL-encoded form bodies for the app's server requests and answer
 * device-state questions for callers. Every request builder ends in getQuery, which joins
 * URL-encoded key=value pairs with '&'. All of them except createAuthToken start from the map
 * returned by IzitApp.getServiceSuffix() and add their own keys to it; createAuthToken starts from
 * an empty HashMap. The state helpers read secure settings, runtime permissions and the power and
 * connectivity services, and report the answer as an int, a boolean or a short string such as
 * "1"/"0" or "accurate"/"off". The class keeps no state beyond its log tag; the remaining methods
 * post a notification, compare saved timestamps with the current time, convert dp to pixels and
 * copy Intent extras into WorkManager Data.
 */
package cl.dorvalix.android.izit.utils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.work.Data;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.connect.Connection;
import cl.dorvalix.android.izit.object.NearFence;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.ui.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Log tag shared by every Log.v call in this class, formed from the download log prefix and
     * the simple name of Connection.
     */
    private static final String TAG = IzitConstants.Logs.Download_TAG + Connection.class.getSimpleName();

    /**
     * Looks up the string resource named app_id_izit by name at runtime; getIdentifier returns 0
     * when no such resource exists, so a build without it yields an empty client_id instead of
     * throwing.
     */
    private static String getAppId(Context context) {
        int resourceId = context.getResources().getIdentifier("app_id_izit", "string", context.getPackageName());
        if (resourceId > 0) {
            return context.getResources().getString(resourceId);

        } else {
            return "";
        }
    }

    /**
     * Query made of the service suffix map alone, with no extra keys added.
     */
    public static String createDefault() throws UnsupportedEncodingException {
        String defaultQuery = Utils.getQuery(IzitApp.getServiceSuffix());

        // The verbose check only skips the string concatenation for the log; the query is already
        // built either way.
        if (Log.isVerbose()) {
            Log.v(TAG, "createDefault: " + defaultQuery);
        }

        return defaultQuery;
    }

    /**
     * Tri-state result: 1 when notifications are enabled for the app, 0 when blocked, and -1 when
     * the check itself throws, so callers can tell an unknown state from an off one.
     */
    public static int getNotificationStatus(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Yields 1 only when the location mode is high accuracy and both fine and coarse permissions
     * are granted; battery-saving or device-only mode gives 0. A missing LOCATION_MODE setting
     * throws SettingNotFoundException from the helper below, which lands in the catch and gives
     * -1.
     */
    public static int getLocationStatus(Context context) {
        try {
            return isHighAccuracyLocationModeEnabled(context) && isLocationPermissionGiven(context)
                    ? 1
                    : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the raw secure setting and lets SettingNotFoundException propagate to
     * getLocationStatus rather than choosing a default here.
     */
    private static boolean isHighAccuracyLocationModeEnabled(Context context) throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    private static boolean isLocationPermissionGiven(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds gps_level and bat_omitization to the suffix map. getQuery encodes every value, so both
     * arguments must be non-null.
     */
    public static String createWhispers(String locationStatus, String batteryState) throws UnsupportedEncodingException {
        Map<String, String> queryParams = IzitApp.getServiceSuffix();
        queryParams.put("gps_level", locationStatus);
        queryParams.put("bat_omitization", batteryState);
        String whispersQuery = Utils.getQuery(queryParams);

        if (Log.isVerbose()) {
            Log.v(TAG, "createDefault: " + whispersQuery);
        }

        return whispersQuery;
    }

    /**
     * Same runtime lookup as getAppId, for the resource named app_secret_izit, with an empty
     * string when it is absent.
     */
    private static String getAppSecret(Context context) {
        int resourceId = context.getResources().getIdentifier("app_secret_izit", "string", context.getPackageName());
        if (resourceId > 0) {
            return context.getResources().getString(resourceId);

        } else {
            return "";
        }
    }

    /**
     * Built on a fresh HashMap, so this body carries none of the service suffix keys, and its
     * three pairs come out in HashMap iteration order rather than insertion order. Only the key
     * names are logged, so the values never reach the log.
     */
    public static String createAuthToken(Context context, String phoneToken) throws UnsupportedEncodingException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("client_id", Utils.getAppId(context));
        queryParams.put("client_secret", Utils.getAppSecret(context));
        queryParams.put("tokenphone", phoneToken);
        String authTokenQuery = Utils.getQuery(queryParams);

        if (Log.isVerbose()) {
            Log.v(TAG, "createAuthToken: " + queryParams.keySet());
        }

        return authTokenQuery;
    }

    /**
     * Login body: suffix plus email and password; as with the other credential builders, only key
     * names are logged.
     */
    public static String createLogin(Context context, String email, String password) throws UnsupportedEncodingException {

        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        queryParam.put("email", email);
        queryParam.put("password", password);

        String loginQuery = Utils.getQuery(queryParam);

        if (Log.isVerbose()) {
            Log.v(TAG, "createLogin: " + queryParam.keySet());
        }

        return loginQuery;
    }

    /**
     * OTP request body: suffix plus email and accesstoken.
     */
    public static String createOTP(Context context, String email, String accessToken) throws UnsupportedEncodingException {

        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        queryParam.put("email", email);
        queryParam.put("accesstoken", accessToken);

        String otpQuery = Utils.getQuery(queryParam);

        if (Log.isVerbose()) {
            Log.v(TAG, "createOTP: " + queryParam.keySet());
        }

        return otpQuery;
    }

    /**
     * Same keys as createOTP plus the otp value.
     */
    public static String createLoginWithOTP(Context context, String email, String accessToken, String otp) throws UnsupportedEncodingException {

        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        queryParam.put("email", email);
        queryParam.put("accesstoken", accessToken);
        queryParam.put("otp", otp);

        String loginOTPQuery = Utils.getQuery(queryParam);

        if (Log.isVerbose()) {
            Log.v(TAG, "createLoginWithOTP: " + queryParam.keySet());
        }

        return loginOTPQuery;
    }

    /**
     * Suffix plus the single fbtoken key.
     */
    public static String createFbLogin(Context context, String fbToken) throws UnsupportedEncodingException {
        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        queryParam.put("fbtoken", fbToken);

        String loginQuery = Utils.getQuery(queryParam);

        if (Log.isVerbose()) {
            Log.v(TAG, "createFbLogin: " + queryParam.keySet());
        }

        return loginQuery;
    }

    /**
     * whisperId is sent under the key inboxid and comment under message, alongside fbtoken.
     */
    public static String createRewhisperFriends(Context context, String fbToken, String whisperId, String comment) throws UnsupportedEncodingException {
        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        queryParam.put("fbtoken", fbToken);
        queryParam.put("inboxid", whisperId);
        queryParam.put("message", comment);
        String requestStringParams = Utils.getQuery(queryParam);

        if (Log.isVerbose()) {
            Log.v(TAG, "createRewhisperFriends: " + queryParam.keySet());
        }

        return requestStringParams;
    }

    /**
     * A null user returns "" instead of throwing. Every field is put without a check, and getQuery
     * encodes each value, so each getter here must return non-null; createUserProfile, by
     * contrast, skips empty fields.
     */
    public static String createRegister(Context context, User user) throws UnsupportedEncodingException {
        if (user == null) {
            return "";
        }

        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        queryParam.put("email", user.getEmail());
        queryParam.put("password", user.getPassword());
        queryParam.put("name", user.getName());
        queryParam.put("lastname", user.getLastname());
        queryParam.put("birthday", user.getBirthday());
        queryParam.put("gender", user.getGender());
        queryParam.put("categories", user.getCategoriesToSend());
        queryParam.put("deviceid", DeviceIdGenerator.readDeviceId(context));
        String requestStringParams = Utils.getQuery(queryParam);

        if (Log.isVerbose()) {
            Log.v(TAG, "createRegister: " + queryParam.keySet());
        }

        return requestStringParams;
    }

    /**
     * A null email returns "" without building a query.
     */
    public static String createRecovery(String email) throws UnsupportedEncodingException {
        if (email == null) {
            return "";
        }

        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        queryParam.put("email", email);
        String requestStringParams = Utils.getQuery(queryParam);

        Log.v(TAG, "createRecovery: " + requestStringParams);

        return requestStringParams;
    }

    /**
     * Location report body; lat, lon, accuracy and gps_level go in as given and must be non-null
     * for getQuery.
     */
    public static String createLocation(String latitude, String longitude, String accuracy, String gpsLevel, String bcode) throws UnsupportedEncodingException {

        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        queryParam.put("lat", latitude);
        queryParam.put("lon", longitude);
        queryParam.put("accuracy", accuracy);
        queryParam.put("gps_level", gpsLevel);
        // Null or empty bcode is replaced by "0", so the bcode key is present in every location
        // report.
        if (!TextUtils.isEmpty(bcode)) {
            queryParam.put("bcode", bcode);
        } else {
            queryParam.put("bcode", "0");
        }

        String requestStringParams = Utils.getQuery(queryParam);
        if (Log.isVerbose()) {
            Log.v(TAG, "createLocation: " + requestStringParams);
        }
        return requestStringParams;
    }

    /**
     * Suffix plus promotion_uid.
     */
    public static String createWhisperPromotionUid(String promotionUid) throws UnsupportedEncodingException {
        Map<String, String> params = IzitApp.getServiceSuffix();
        params.put("promotion_uid", promotionUid);
        String requestStringParams = Utils.getQuery(params);
        if (Log.isVerbose()) {
            Log.v(TAG, "createWhisperPromotionUid: " + requestStringParams);
        }
        return requestStringParams;
    }

    /**
     * Suffix plus the whisper id under the key id.
     */
    public static String createWhisperId(String whisperId) throws UnsupportedEncodingException {
        Map<String, String> params = IzitApp.getServiceSuffix();
        params.put("id", whisperId);
        String requestStringParams = Utils.getQuery(params);
        if (Log.isVerbose()) {
            Log.v(TAG, "createWhisperId: " + requestStringParams);
        }
        return requestStringParams;
    }

    /**
     * Suffix plus id and the recipient under the key to.
     */
    public static String createReWhisper(String whisperId, String email) throws UnsupportedEncodingException {
        Map<String, String> params = IzitApp.getServiceSuffix();
        params.put("id", whisperId);
        params.put("to", email);
        String requestStringParams = Utils.getQuery(params);
        if (Log.isVerbose()) {
            Log.v(TAG, "createWhisperId: " + requestStringParams);
        }
        return requestStringParams;
    }

    /**
     * Suffix plus legal_id for the accepted legal document.
     */
    public static String createAcceptLegal(String id) throws UnsupportedEncodingException {
        Map<String, String> params = IzitApp.getServiceSuffix();
        params.put("legal_id", id);

        String requestStringParams = Utils.getQuery(params);

        if (Log.isVerbose()) {
            Log.v(TAG, "createAcceptLegals: " + requestStringParams);
        }

        return requestStringParams;
    }

    /**
     * A null map and an empty map both give "". The first flag puts '&' only between pairs, so
     * there is no leading or trailing separator. Example: {lat=-33.4, msg=a b} becomes
     * "lat=-33.4&msg=a+b", because URLEncoder turns a space into '+'. Pair order follows the map's
     * own iteration order.
     */
    public static String getQuery(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (String key : params.keySet()) {

            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // URLEncoder.encode throws NullPointerException on a null string, so a null value
            // anywhere in the map aborts the whole query.
            result.append(URLEncoder.encode(params.get(key), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * A null user returns "". Only non-empty fields are sent, so a user with just a name set
     * produces the suffix keys plus name; blank fields are left out rather than sent empty.
     */
    public static String createUserProfile(Context context, User user) throws UnsupportedEncodingException {
        if (user == null) {
            return "";
        }

        Map<String, String> queryParam = IzitApp.getServiceSuffix();
        if (!TextUtils.isEmpty(user.getName())) {
            queryParam.put("name", user.getName());
        }
        if (!TextUtils.isEmpty(user.getLastname())) {
            queryParam.put("lastname", user.getLastname());
        }
        if (!TextUtils.isEmpty(user.getBirthday())) {
            queryParam.put("birthday", user.getBirthday());
        }
        if (!TextUtils.isEmpty(user.getGender())) {
            queryParam.put("gender", user.getGender());
        }
        if (!TextUtils.isEmpty(user.getCategoriesToSend())) {
            queryParam.put("categories", user.getCategoriesToSend());
        }
        String requestStringParams = Utils.getQuery(queryParam);

        if (Log.isVerbose()) {
            Log.v(TAG, "createUserProfile: " + requestStringParams);
        }

        return requestStringParams;
    }

    /**
     * Is network status Available?<br>
     * <i>ACCESS_NETWORK_STATE permission is required</i>
     *
     * @param context the interface to global information about an application environment
     * @return true if network status is available, false otherwise
     */
    public static boolean isNetworkStatusAvailable(Context context) {
        // getSystemService may return null, which is treated as no network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null) {
                // True only for an active network that reports connected; a network that is still
                // connecting counts as unavailable.
                if (netInfos.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts at LOCATION_MODE_OFF so that a device without the setting reports location as off.
     */
    public static int getLocationServiceMode(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            // Missing setting is treated as location off
        }
        return locationMode;
    }

    public static boolean isLocationPermissionAccepted(Context context) {

        // ACCESS_BACKGROUND_LOCATION exists only from Android Q, so from Q on both fine and
        // background location are required, and below Q fine location alone is enough. Coarse
        // location is not checked in either branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {

                return false;
            }

            return true;
        }

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            return false;
        }
        return true;
    }

    /**
     * Maps the secure location mode to the string labels; any value not listed falls into default
     * and reads as "off", as does a missing setting.
     */
    public static String getUserLocationMode(Context context) {

        String mode = "";

        switch (Utils.getLocationServiceMode(context)) {
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                mode = "accurate";
                break;

            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                mode = "device_only";
                break;

            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                mode = "battery_saving";
                break;

            case Settings.Secure.LOCATION_MODE_OFF:
            default:
                mode = "off";
        }

        return mode;
    }

    /**
     * Elapsed time is cut to whole days by integer division, so 47 hours gives 1 day and false
     * while 48 hours gives 2 and true. A stored time later than now gives a negative count and
     * false.
     */
    public static boolean checkIfLastFencesSyncTwoDaysBack(Context context) {
        long lastSyncedTime = SaveVariablesUtils.getLastFencesSyncedTime(context);
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();

        int nDays = (int) ((now - lastSyncedTime) / (24 * 60 * 60 * 1000));

        if (nDays >= 2) {
            return true;
        }

        return false;
    }

    /**
     * Same whole-day rule as the fences check, applied to the time the legal screen was last
     * shown.
     */
    public static boolean checkIfLastLegalShownTwoDaysBack(Context context) {
        long lastShownTime = SaveVariablesUtils.getLastLegalShownTime(context);
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();

        int nDays = (int) ((now - lastShownTime) / (24 * 60 * 60 * 1000));

        if (nDays >= 2) {
            return true;
        }

        return false;
    }

    /**
     * Tapping the notification opens MainActivity on top of its declared parent stack. Request
     * code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent and updates it in
     * place, and posting again with the same id replaces the earlier notification.
     */
    public static void sendNotification(Context context, String msg_Title, String msgAlert, int id) {
        Intent resultIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the channel is registered on each call, and
        // re-creating an existing channel id leaves that channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_01";// The id of the channel.
            CharSequence name = context.getString(R.string.app_name);// The user-visible name of the channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            // Register the notification channel.
            if (mNotifyMgr != null) {
                mNotifyMgr.createNotificationChannel(mChannel);
            }
        }

        // This literal must match CHANNEL_ID above, or on Android O and later the notification
        // would target a channel that was never created.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel_01");
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setColor(Color.RED)
                .setContentTitle(msg_Title)
                .setContentText(msgAlert)
                .setContentIntent(resultPendingIntent);
        // Auto-cancel removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true);

        if (mNotifyMgr != null) {
            mNotifyMgr.notify(id, notificationBuilder.build());
        }
    }

    /**
     * Overload that resolves the title and message string resource ids and delegates to the String
     * version.
     */
    public static void sendNotification(Context context, int title, int msgAlert, int id) {
        sendNotification(context, context.getString(title), context.getString(msgAlert), id);
    }

    /**
     * Returns "1" below Android M, when the power service is missing, on any exception, or when
     * the app is on the ignoring-optimizations list; "0" comes only from a PowerManager that
     * reports the app as still subject to battery optimization.
     */
    public static String isBatteryOptimizationON(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return "1";
            } else {
                Object systemService = context.getSystemService(Context.POWER_SERVICE);
                if (systemService == null) {
                    return "1";
                } else {
                    PowerManager powerManager = (PowerManager) systemService;
                    String packageName = context.getPackageName();
                    if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        return "1";
                    } else {
                        return "0";
                    }
                }
            }
        } catch (Exception e) {
            return "1";
        }
    }

    /**
     * Writes one line per fence as id, msg, lat and lon, each followed by a comma, so every line
     * ends in ",\n"; an empty list gives "". Commas inside msg are not escaped.
     */
    public static String nearFenceList(List<NearFence> nearFencesList) {
        StringBuilder fencesDet = new StringBuilder();
        for (NearFence sfence : nearFencesList) {
            fencesDet.append(sfence.getId());
            fencesDet.append(",");
            fencesDet.append(sfence.getMsg());
            fencesDet.append(",");
            fencesDet.append(sfence.getLat());
            fencesDet.append(",");
            fencesDet.append(sfence.getLon());
            fencesDet.append(",");
            fencesDet.append("\n");
        }
        return fencesDet.toString();
    }

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160). Example: 16 dp at 480 dpi gives 16 × 3 = 48
     * px, and 11 dp at 240 dpi gives 16.5, truncated by the int cast to 16.
     */
    public static int convertDpToPixel(@NonNull Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float)metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * The url argument is used as a package name. getPackageInfo throws NameNotFoundException when
     * the package is absent, and any exception is read as not installed.
     */
    public static boolean isAppInstalled(PackageManager packageManager, String url){
        boolean installed;
        try {
            packageManager.getPackageInfo(url, 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns null, not empty Data, when the intent or its extras are null. Each extra is read
     * with getString, so extras that are not Strings come through as null values, because
     * Bundle.getString returns null for other types.
     */
    public static Data intentToData(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }

        Data.Builder builder = new Data.Builder();
        for (String key : extras.keySet()) {
            builder.putString(key, extras.getString(key));
        }

        return builder.build();
    }

}
