/*
 * Application object that holds process-wide state in static fields: the logged user, drawer,
 * bananas, inbox, last location, display metrics and the query parameters sent with service
 * requests. onCreate starts analytics, Fresco and OneSignal, prepares the vibrator and a SoundPool
 * with two sounds, restores the stored user, builds the request parameters, configures the image
 * loader and listens for location-provider changes. Display metrics use a zero field to mean "not
 * measured in this process" and fall back to stored values, while their setters write both memory
 * and storage. The sound and vibration helpers rely on onCreate having filled their fields first.
 */
package cl.dorvalix.android.izit;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import cl.dorvalix.android.izit.object.Bananas;
import cl.dorvalix.android.izit.object.Drawer;
import cl.dorvalix.android.izit.object.Inbox;
import cl.dorvalix.android.izit.object.OneSignalInAppNoti;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.receiver.LocationChangedReceiver;
import cl.dorvalix.android.izit.tracking.Tracking;
import cl.dorvalix.android.izit.tracking.TrackingFactory;
import cl.dorvalix.android.izit.tracking.localtracking.LocalTracking;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;
import cl.dorvalix.android.izit.utils.IzitFlurryHelper;
import cl.dorvalix.android.izit.utils.Log;
import cl.dorvalix.android.izit.utils.OneSignalUserIdObserver;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;
import cl.dorvalix.android.izit.utils.Utils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.onesignal.OSDeviceState;
import com.onesignal.OSInAppMessageAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OSSubscriptionObserver so a caller can be handed the OneSignal user id once it
 * becomes known, if it is not available when asked for.
 */
public class IzitApp extends MultiDexApplication implements OSSubscriptionObserver{
    private final static String TAG = IzitApp.class.getSimpleName();
    /**
     * Null means logged out; isLoggedIn, getUserAccountId and the accountid request parameter all
     * depend on this one field.
     */
    private static User USER = null;
    private static Drawer DRAWER_LIST = null;
    private static Bananas BANANAS;
    private static Inbox WHISPERS;
    private IzitFlurryHelper.Factory flurry = new IzitFlurryHelper.Factory();

    private OneSignalUserIdObserver mOneSignalUserIdObserver;

    private static Location lastLocation = null;
    /**
     * Zero marks these three values as not yet set in this process, which sends their getters to
     * SaveVariablesUtils instead.
     */
    private static float density = 0;
    private static int displayWidth = 0;
    private static int displayHeight = 0;

    private static HashMap<String, Long> receivedFences = new HashMap<>();

    private static boolean isDrawingWhisper;
    private static boolean timeIsCorrect = true;
    private static int facebookPost = -1;

    //////////////////
    /////// Sound and Vibrate
    //////////////////

    private static SoundPool mSound;
    /**
     * Sample ids returned by SoundPool.load in onCreate; beep and beepBananas play them.
     */
    private static int soundID;
    private static int soundIDBananas;
    private static Vibrator vibe;
    /**
     * Read once in onCreate and used as both left and right volume for every play, so later volume
     * changes are not picked up.
     */
    private static int streamVolume;

    /**
     * Returns the value just stored, so a caller can set and test in one expression.
     */
    public boolean setIsDrawingWhisper(boolean value){
        isDrawingWhisper = value;
        return isDrawingWhisper;
    }

    public boolean getIsDrawingWhisper(){
        return isDrawingWhisper;
    }

    public static Location getLocation() {
        return lastLocation;
    }

    public static void setLocation(Location location) {
        lastLocation = location;
    }

    /**
     * Until setDensity runs, each call reads the stored density again; that value is not cached in
     * the field, so the field stays 0.
     */
    public static float getDensity(Context context) {
        if (density == 0) return SaveVariablesUtils.getDisplayDensity(context);
        return density;
    }

    /**
     * Persisting the value lets a later process start get a density from getDensity before
     * anything has measured the display.
     */
    public static void setDensity(Context context, float density) {
        IzitApp.density = density;
        Log.v(TAG, "density: " + IzitApp.density);
        SaveVariablesUtils.storeDisplayDensity(context, IzitApp.density);
    }

    public static int getDisplayWidth(Context context) {
        if (displayWidth == 0) return SaveVariablesUtils.getDisplayWidth(context);
        return displayWidth;
    }

    public static void setDisplayWidth(Context context, int displayWidth) {
        IzitApp.displayWidth = displayWidth;
        Log.v(TAG, "displayWidth: " + IzitApp.displayWidth);
        SaveVariablesUtils.storeDisplayWidth(context, IzitApp.displayWidth);
    }

    public static int getDisplayHeight(Context context) {
        if (displayHeight == 0) return SaveVariablesUtils.getDisplayHeight(context);
        return displayHeight;
    }

    public static void setDisplayHeight(Context context, int displayHeight) {
        IzitApp.displayHeight = displayHeight;
        Log.v(TAG, "displayHeight: " + IzitApp.displayHeight);
        SaveVariablesUtils.storeDisplayHeight(context, IzitApp.displayHeight);
    }

    public static void beep(Context context){
        // Priority 1, loop 0 (play once) and rate 1f (normal speed).
        mSound.play(soundID, streamVolume, streamVolume, 1, 0, 1f);
    }

    public static void beepBananas(Context context){
        mSound.play(soundIDBananas, streamVolume, streamVolume, 1, 0, 1f);
    }

    public static void vibe(Context context){
        // Vibrates for 50 ms.
        vibe.vibrate(50);
    }

    /**
     * Null until setSuffix first runs; getServiceSuffix then returns null and
     * updateNotificationAndLocationStatus does nothing.
     */
    private static Map<String, String> params;
    // Each request gets its own copy, so the keys it adds stay out of later requests
    public static Map<String, String> getServiceSuffix(){
        return params == null ? null : new HashMap<>(params);
    }

    /**
     * Builds "?" plus the encoded query from Utils.getQuery; if encoding fails, an empty string is
     * returned, so the URL gets no query at all rather than a bare "?".
     */
    public static String getServiceSuffixString(){
        try {
            return "?" + Utils.getQuery(params);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static int getFacebookPost() {
        return facebookPost;
    }

    public static void setFacebookPost(int facebookPost) {
        IzitApp.facebookPost = facebookPost;
        Log.v(TAG, "facebookPost: " + IzitApp.facebookPost);
    }


    public static boolean isTimeIsCorrect() {
        return timeIsCorrect;
    }

    public static void setTimeIsCorrect(long serverTimeMillis) {
        timeIsCorrect = true;
    }


    /**
     * Replaces the whole parameter map on each call, so values set in place by
     * updateNotificationAndLocationStatus are overwritten with fresh readings.
     */
    public static void setSuffix(Context context){
        String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        // Keeps only a language_COUNTRY pair of exactly five characters: "en_US" stays as it is,
        // while a locale with no country gives "en_" (three characters) and falls back to "en".
        language = language.length() == 5 ? language : "en";
        Log.v(TAG, "setSufix: language: " + language);
        // Stays "0.0.0" when the package lookup throws.
        String version = "0.0.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {}
        Log.v(TAG, "setSufix: version: " + version);
        Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        // SimpleDateFormat("Z") formats in the device's default time zone, not the calendar's GMT,
        // so the result is the device offset, e.g. "GMT-0300".
        String timezone = "GMT" + new SimpleDateFormat("Z").format(date);
        Log.v(TAG, "setSufix: timeZone: " + timezone);

        params = new HashMap<>();
        params.put("platform", "android");
        params.put("device_model", android.os.Build.MODEL);
        params.put("device_brand", android.os.Build.BRAND);
        params.put("provider", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        params.put("lang", language);
        params.put("version", version);
        params.put("timezone", timezone);
        params.put("accesstoken", SaveVariablesUtils.getAccessTokenValue(context));
        params.put("notifications_enabled", "" + Utils.getNotificationStatus(context));
        params.put("location_enabled", "" + Utils.getLocationStatus(context));

        // Only sent when logged in, because getUserAccountId returns "" for a logged-out user.
        if(!TextUtils.isEmpty(getUserAccountId()))
            params.put("accountid", getUserAccountId());

        // The access token is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("accesstoken");
        Log.v(TAG, "setSufix: serviceSufix: " + loggedParams.toString());
    }

    /**
     * Refreshes only the two status flags in the shared map; maps already handed out by
     * getServiceSuffix are copies and keep their old values.
     */
    public static void updateNotificationAndLocationStatus(Context context){
        if(params == null)
            return;
        params.put("notifications_enabled", "" + Utils.getNotificationStatus(context));
        params.put("location_enabled", "" + Utils.getLocationStatus(context));
    }

    // Logged user manager


    public static void storeUser(Context context, User user){
        USER = user;
        SaveVariablesUtils.storeUser(context, USER);
    }

    public static User getLoggedUser(){
        return USER;
    }

    public  static String getUserAccountId(){
        return isLoggedIn() ? USER.getId() : "";
    }

    public static boolean isLoggedIn(){
        return USER != null;
    }

    public static Drawer getDrawerList() {
        return DRAWER_LIST;
    }

    public static void setDrawerList(Drawer list) {
        DRAWER_LIST = list;
    }

    /**
     * Returns the integer part as text: "12.50" gives "12" and "7" gives "7". ".5" has its dot at
     * index 0, so it is returned unchanged, and a missing or empty value gives "0".
     */
    public static String getBananas(){
        if(BANANAS != null && !TextUtils.isEmpty(BANANAS.getBananas()))
            return BANANAS.getBananas().indexOf(".") < 1 ? BANANAS.getBananas() : BANANAS.getBananas().substring(0, BANANAS.getBananas().indexOf("."));
        else
            return "0";
    }

    public static void setBananas(Bananas bananas){
        // Sets the new value in both branches but plays the bananas sound only when the integer
        // part changed: old "10.2" to new "10.9" is silent, "10.2" to "11" beeps. The very first
        // value (BANANAS null) is always silent.
        if(BANANAS == null || getBananas().equalsIgnoreCase(bananas.getBananas().indexOf(".") < 1 ? bananas.getBananas() : bananas.getBananas().substring(0, bananas.getBananas().indexOf("."))))
            BANANAS = bananas;
        else{
            BANANAS = bananas;
            beepBananas(null);
        }
    }

    public static Inbox getWhispers(){
        return WHISPERS;
    }

    public static void setWhispers(Inbox whispers){
        WHISPERS = whispers;
    }

    /**
     * Clears the in-memory user, drawer and bananas, then rebuilds the parameters so accountid is
     * no longer sent.
     */
    public static void logout(Context context){
        BANANAS = null;
        DRAWER_LIST = null;
        USER = null;
        setSuffix(context);
    }

    private void setOnesignal(){
        // The context is set before the app id, and the three handlers below are registered after
        // both.
        OneSignal.initWithContext(this);

        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        OneSignal.setInAppMessageClickHandler(new OneSignal.OSInAppMessageClickHandler() {
            @Override
            public void inAppMessageClicked(OSInAppMessageAction result) {
                if (result == null) return;
                // The click name of the in-app action carries JSON that Gson parses into
                // OneSignalInAppNoti and broadcasts locally under "response"; a parse or send
                // failure is swallowed, so a bad click name does nothing.
                String jsonData = result.getClickName();
                if (jsonData == null) return;
                try {
                    OneSignalInAppNoti data = (new Gson()).fromJson(jsonData, OneSignalInAppNoti.class);

                    Intent intent = new Intent("cl.dorvalix.android.izit.ONESIGNAL_INAPP_NOTIFICATION_CLICK");
                    intent.putExtra("response", data);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } catch (Exception ignored) {}
            }
        });

        OneSignal.setNotificationOpenedHandler(
            new OneSignal.OSNotificationOpenedHandler() {
                @Override
                public void notificationOpened(OSNotificationOpenedResult result) {
                    // For a logged-in user with a messageid, a task stack of MainActivity then
                    // WhisperDetail (extra "ID") is started, so Back from the detail returns to
                    // the main screen. Every other case opens Launcher.
                    if(isLoggedIn()) {
                        JSONObject data = result.getNotification().getAdditionalData();
                        if (data != null && data.has("messageid")) {
                            try {
                                String id = data.getString("messageid");
                                Intent parentIntent = new Intent(getApplicationContext(), MainActivity.class);
                                Intent resultIntent = new Intent(getApplicationContext(), WhisperDetail.class);
                                resultIntent.putExtra("ID", id);
                                TaskStackBuilder.create(getApplicationContext())
                                        .addNextIntent(parentIntent)
                                        .addNextIntentWithParentStack(resultIntent).
                                        startActivities();
                            } catch (Exception ignored) {
                            }
                        } else {
                            Intent intentCallEx = new Intent(getApplicationContext(), Launcher.class);
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            intentCallEx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentCallEx);
                        }
                    } else {
                        Intent intentCallEx = new Intent(getApplicationContext(), Launcher.class);
                        intentCallEx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentCallEx);
                    }
                }
            }
        );

        OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
            @Override
            public void notificationWillShowInForeground(OSNotificationReceivedEvent osNotificationReceivedEvent) {
                // Sent before the optional log and before completion, so local receivers for this
                // action hear of every notification that arrives in the foreground.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_push_notification"));

                //Debug log
                if(Tracking.isMinimumLogsEnabled()) {
                    // Logs the messageid with a 24-hour timestamp; if the data has no messageid,
                    // getString throws JSONException and the exception text is logged instead.
                    Tracking tracking = TrackingFactory.getLocalTracking(IzitApp.this, "Received whispers");
                    try {
                        JSONObject data = osNotificationReceivedEvent.getNotification().getAdditionalData();
                        if (data != null){
                            String id = data.getString("messageid");
                            tracking.trackLog("Received (" + LocalTracking.getCurrentTimeIn24Hours() + ") - " + id);
                        } else {
                            tracking.trackLog("Received (" + LocalTracking.getCurrentTimeIn24Hours() + ") - data null");
                        }
                    } catch (JSONException e) {
                        tracking.trackLog("Received (" + LocalTracking.getCurrentTimeIn24Hours() + ") - " + e.toString());
                    }
                }

                // OneSignal shows the notification once the event is completed; left open, it
                // waits 25 s first.
                osNotificationReceivedEvent.complete(osNotificationReceivedEvent.getNotification());
            }
        });

    }

    /**
     * Null when OneSignal has no device state yet or no user id.
     */
    private String getOneSignalUserId(){
        OSDeviceState deviceState = OneSignal.getDeviceState();
        return (deviceState != null ? deviceState.getUserId() : null);
    }

    /**
     * Calls back at once if the id is already known; otherwise keeps the listener (a later call
     * replaces it) and waits for onOSSubscriptionChanged.
     */
    public void setOneSignalUserIdObserver(OneSignalUserIdObserver listener){
        String userId = getOneSignalUserId();
        if(userId != null)
            listener.update(userId);
        else {
            mOneSignalUserIdObserver = listener;
            OneSignal.addSubscriptionObserver(this);
        }
    }

    @Override
    public void onCreate() {
        // The order below matters: OneSignal is set up before anything reads its state, and USER
        // is restored before setSuffix so accountid can be included.
        super.onCreate();

        flurry.create(this, getString(R.string.flurry_key_ActiveUsers));

        if(!Fresco.hasBeenInitialized()){
            Fresco.initialize(this);
        }

        Log.setLogLevel(getString(R.string.log_level));
        Log.v(TAG, "onCreate: google service: " + getResources().getInteger(R.integer.google_play_services_version));

        setOnesignal();

        Log.v(TAG, "onCreate: access token: " + (TextUtils.isEmpty(SaveVariablesUtils.getAccessTokenValue(this)) ? "none" : "present"));

        ///// Get vibe
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        ///// Set sound
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // At most one stream, so only one of the two sounds can play at a time.
            mSound = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            soundID = mSound.load(this, R.raw.whisper, 1);
            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        } catch (Exception ex){
            Log.e(TAG, "onCreate: Error initiating sound", ex);
        }

        ///// Set sound for bananas
        try{
            // In a separate try so that, if the SoundPool setup above failed and mSound is null,
            // the resulting exception is caught here instead of stopping onCreate.
            soundIDBananas = mSound.load(this, R.raw.get_bananas3b, 1);
        }catch (Exception ex){
            Log.e(TAG, "onCreate: Error iniating sound", ex);
        }
        USER = SaveVariablesUtils.getUser(this);

        setSuffix(this);

        initImageLoader(this);

        // Location-settings changes no longer reach a manifest receiver (API 26 and up), so the
        // fences sync on such a change is registered for the life of the process.
        registerReceiver(new LocationChangedReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Loader threads run below normal priority, one size per image is kept in memory, and disk
     * files get MD5 names within a 50 MiB cache. LIFO makes the most recently requested images
     * load first.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        android.util.Log.v(TAG, "Flurry Terminated");
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        if(stateChanges == null)
            return;

        if(stateChanges.getTo() == null)
            return;

        String userId = stateChanges.getTo().getUserId();
        if(userId == null)
            return;
        // User's OneSignal ID exists, return it.

        if(mOneSignalUserIdObserver != null) {
            mOneSignalUserIdObserver.update(userId);
            mOneSignalUserIdObserver = null;
        }
    }
}
