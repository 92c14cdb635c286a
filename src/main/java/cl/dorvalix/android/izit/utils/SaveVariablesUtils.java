/*
 * Persists the app's settings and session state in one private SharedPreferences file through
 * static getter and setter pairs, each pair bound to a fixed key and a fixed default. Plain values
 * are stored directly, while the User and the fence list are stored as JSON text via Gson, and
 * getFencesIds parses that same fence text back to collect IDs. clearEmailPwd reads a chosen set
 * of values, logs out, wipes the file and writes them back, so its reads must run before the
 * clear. Some writers use commit, which writes synchronously, and others use apply, which updates
 * memory at once and writes to disk in the background.
 */
package cl.dorvalix.android.izit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.object.NearFence;
import cl.dorvalix.android.izit.object.User;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds no state of its own; every method reopens the preferences file from the Context it
 * receives.
 */
public class SaveVariablesUtils {

    private static SharedPreferences getShare(Context context) {
        // All keys in this class share this one "settings" file.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Logs out and wipes every key in "settings", keeping only a chosen few. It does nothing when
     * context is null or IzitApp.getLoggedUser() is null. Keys not carried over return to their getter
     * defaults. These include FB_TOKEN, IS_FB_USER, user, FENCES, GEOFENCE,
     * LAST_FENCES_UPDATE_TIME, the permission-denied and version flags, and the last request
     * coordinates.
     */
    public static void clearEmailPwd(Context context) {
        if (context != null) {
            if (IzitApp.getLoggedUser() != null) {

                // Stays empty for Facebook users, and storeLastEmailValue ignores empty strings,
                // so after the clear LAST_EMAIL is absent and getLastEmailValue returns "".
                String lastEmail = "";
                if (!isFbUserValue(context)){
                    lastEmail = IzitApp.getLoggedUser().getEmail();
                }
                // These reads fall back to getter defaults when a key is unset, and those defaults
                // are then written back as real values. For example, an unset DISPLAY_WIDTH is
                // read as 320 and stored as 320 after the clear.
                long lastDeletedTime = SaveVariablesUtils.getLastTimeCacheDeleted(context);
                float densityCache = SaveVariablesUtils.getDisplayDensity(context);
                int widthCache = SaveVariablesUtils.getDisplayWidth(context);
                int heightCache = SaveVariablesUtils.getDisplayHeight(context);
                String currentToken = SaveVariablesUtils.getAccessTokenValue(context);
                int legalNumber = SaveVariablesUtils.getLegalShownNumber(context);
                long legalTime = SaveVariablesUtils.getLastLegalShownTime(context);
                long fencesSyncTime = SaveVariablesUtils.getLastFencesSyncedTime(context);
                boolean onboardingShown = SaveVariablesUtils.isOnboardingShown(context);
                boolean walkthroughShown = SaveVariablesUtils.isWalkthroughShown(context);

                // Runs before the clear, so any keys that logout writes into this file are erased
                // by the next line.
                IzitApp.logout(context);
                // Committed synchronously, so the clear is done before the write-backs below
                // start.
                getShare(context).edit().clear().commit();

                // Restores the values captured above; every other key now reads as its getter
                // default.
                storeLastEmailValue(context, lastEmail);
                storeLastTimeCacheDeleted(context, lastDeletedTime);
                storeDisplayDensity(context, densityCache);
                storeDisplayHeight(context, heightCache);
                storeDisplayWidth(context, widthCache);
                storeAccessTokenValue(context, currentToken);
                // These four restores use apply, unlike the commit-based stores before them, so
                // they reach disk in the background.
                saveLegalShownNumber(context, legalNumber);
                saveLastLegalShownTime(context, legalTime);
                saveLastFencesSyncedTime(context, fencesSyncTime);
                setOnboardingShown(context, onboardingShown);
                setWalkthroughShown(context, walkthroughShown);
            }

        }
    }

    public static String getAccessTokenValue(Context context) {
        final SharedPreferences sp = getShare(context);
        // An empty string means no token has been stored.
        return sp.getString("accesstoken", "");
    }

    public static void storeAccessTokenValue(Context context, String accessToken) {
        final SharedPreferences sp = getShare(context);
        sp.edit().putString("accesstoken", accessToken).commit();
    }

    public static String getLastEmailValue(Context context) {
        final SharedPreferences sp = getShare(context);
        return sp.getString("LAST_EMAIL", "");
    }

    //only store last email if valid
    public static void storeLastEmailValue(Context context, String email) {
        // TextUtils.isEmpty treats null and "" alike, so neither overwrites a saved email. An
        // address such as one ending in "@facebook.com" is skipped too, and the previous
        // LAST_EMAIL stays.
        if (!TextUtils.isEmpty(email) && !email.contains("facebook.com")) {
            getShare(context).edit().putString("LAST_EMAIL", email).commit();
        }
    }

    public static void storeUser(Context context, User user) {
        Gson gson = new Gson();
        // Gson writes a null user as the text "null", which getUser later reads back as null.
        getShare(context).edit().putString("user", gson.toJson(user)).commit();
    }

    public static User getUser(Context context) {
        Gson gson = new Gson();
        String userString = getShare(context).getString("user", "");
        // With no stored user the default "" makes Gson return null, so callers must handle a null
        // result.
        return gson.fromJson(userString, User.class);
    }

    public static long getLastLegalShownTime(Context context){
        return getShare(context).getLong("LAST_LEGAL_SHOWN", 0);
    }

    public static void saveLastLegalShownTime(Context context, long legalTime){
        getShare(context).edit().putLong("LAST_LEGAL_SHOWN", legalTime).apply();
    }

    public static int getLegalShownNumber(Context context){
        return getShare(context).getInt("LEGAL_SHOWN_NUMBER", 0);
    }

    public static void saveLegalShownNumber(Context context, int number){
        getShare(context).edit().putInt("LEGAL_SHOWN_NUMBER", number).apply();
    }

    public static String getFbTokenValue(Context context) {
        final SharedPreferences sp = getShare(context);
        return sp.getString("FB_TOKEN", "");
    }

    public static void storeFbTokenValue(Context context, String fbToken) {
        getShare(context).edit().putString("FB_TOKEN", fbToken).commit();
    }

    public static boolean isFbUserValue(Context context){
        // Defaults to false, so an account counts as non-Facebook until storeIsFbUserValue(true)
        // is called; clearEmailPwd relies on this to decide whether to keep the email.
        return getShare(context).getBoolean("IS_FB_USER", false);
    }

    public static void storeIsFbUserValue(Context context, boolean isFbUser){
        getShare(context).edit().putBoolean("IS_FB_USER", isFbUser).commit();
    }

    public static long getLastTimeCacheDeleted( Context context){
        return getShare(context).getLong("CACHE_TIME", 0);
    }

    public static void storeLastTimeCacheDeleted(Context context, long time){
        getShare(context).edit().putLong("CACHE_TIME", time).commit();
    }

    public static float getDisplayDensity(Context context){
        // A density of 1 is returned until a positive value is stored.
        return getShare(context).getFloat("DISPLAY_DENSITY", 1);
    }

    public static void storeDisplayDensity(Context context, float density){
        // Zero or negative density is dropped, so the stored value, when present, is always
        // positive.
        if (density > 0) {
            getShare(context).edit().putFloat("DISPLAY_DENSITY", density).commit();
        }
    }

    public static int getDisplayHeight(Context context) {
        // Returns 480 until a positive height is stored; storeDisplayHeight ignores values of 0 or
        // below.
        return getShare(context).getInt("DISPLAY_HEIGHT", 480);
    }

    public static void storeDisplayHeight(Context context, int height) {
        if (height > 0) {
            getShare(context).edit().putInt("DISPLAY_HEIGHT", height).commit();
        }
    }

    public static int getDisplayWidth(Context context) {
        // Returns 320 until a positive width is stored; storeDisplayWidth ignores values of 0 or
        // below.
        return getShare(context).getInt("DISPLAY_WIDTH", 320);
    }

    public static void storeDisplayWidth(Context context, int width) {
        if (width > 0) {
            getShare(context).edit().putInt("DISPLAY_WIDTH", width).commit();
        }
    }

    public static String getFences(Context context) {
        // Returns the raw JSON text written by storeFences, or "" when nothing has been stored.
        return getShare(context).getString("FENCES", "");
    }

    public static void storeFences(Context context, String fences) {
        getShare(context).edit().putString("FENCES", fences).commit();
    }

    public static Set<String> getFencesIds(Context context){
        Gson gson = new Gson();
        String jsonArray = getShare(context).getString("FENCES", "");
        // The anonymous TypeToken subclass captures the array type for Gson. Unset FENCES gives
        // "", which Gson parses to null; malformed text makes Gson throw instead.
        NearFence[] fences = gson.fromJson(jsonArray,  new TypeToken<NearFence[]>(){}.getType());
        Set<String> fencesSet = new HashSet<>();
        // A null array yields an empty set, and fences with the same ID are stored only once in
        // the HashSet.
        if (fences != null) {
            for (NearFence fence : fences) {
                fencesSet.add(fence.getId());
            }
        }
        return fencesSet;
    }



    public static void saveGeofences(Context ctx, String geofences) {
        // Kept separately from FENCES; clearEmailPwd does not restore it.
        getShare(ctx).edit().putString("GEOFENCE", geofences).apply();
    }

    public static String getGeofences(Context ctx) {
        return getShare(ctx).getString("GEOFENCE", "");
    }

    /**
     * Removes only this key, after which getGeofences returns "" again.
     */
    public static void removeGeofences(Context ctx) {
        getShare(ctx).edit().remove("GEOFENCE").apply();
    }

    public static long getLastFencesSyncedTime(Context context){
        return getShare(context).getLong("LAST_SYNC", 0);
    }

    public static void saveLastFencesSyncedTime(Context context, long fencesSyncTime){
        // The only fence timestamp that clearEmailPwd restores; LAST_FENCES_UPDATE_TIME is reset
        // to 0.
        getShare(context).edit().putLong("LAST_SYNC", fencesSyncTime).apply();
    }

    public static long getLastFencesUpdatedTimeInMillis(Context context){
        return getShare(context).getLong("LAST_FENCES_UPDATE_TIME", 0);
    }

    public static void saveLastFencesUpdatedTimeInMillis(Context context, long lastFencesUpdatedInMillis){
        // Written with apply, so a read straight after sees the new value from memory even before
        // it reaches disk.
        getShare(context).edit().putLong("LAST_FENCES_UPDATE_TIME", lastFencesUpdatedInMillis).apply();
    }


    public static void setOnboardingShown(Context context, boolean onboardingShown) {
        getShare(context).edit().putBoolean("IS_ONBOARDING_SHOWN", onboardingShown).apply();
    }

    public static Boolean isOnboardingShown(Context context) {
        return getShare(context).getBoolean("IS_ONBOARDING_SHOWN", false);
    }

    public static void setWalkthroughShown(Context context, boolean walkthroughShown) {
        getShare(context).edit().putBoolean("IS_WALKTHROUGH_SHOWN", walkthroughShown).apply();
    }

    public static Boolean isWalkthroughShown(Context context) {
        return getShare(context).getBoolean("IS_WALKTHROUGH_SHOWN", false);
    }

    public static void setForegroundPermissionDenied(Context context) {
        // Writes only true; the flag returns to false only when clearEmailPwd clears the file.
        getShare(context).edit().putBoolean("IS_FOREGROUND_PERMISSION_DENIED", true).apply();
    }

    public static Boolean isForegroundPermissionDenied(Context context) {
        return getShare(context).getBoolean("IS_FOREGROUND_PERMISSION_DENIED", false);
    }

    public static void setBackgroundPermissionDenied(Context context) {
        // Like the foreground flag, this setter writes only true and is reset only by the clear in
        // clearEmailPwd.
        getShare(context).edit().putBoolean("IS_BACKGROUND_PERMISSION_DENIED", true).apply();
    }

    public static Boolean isBackgroundPermissionDenied(Context context) {
        return getShare(context).getBoolean("IS_BACKGROUND_PERMISSION_DENIED", false);
    }

    public static void setVersionUpdated(Context context, boolean isNewVersion){
        // Unlike the permission flags, this one can be set back to false by passing false.
        getShare(context).edit().putBoolean("IS_VERSION_UPDATED", isNewVersion).apply();
    }

    public static Boolean isVersionUpdated(Context context){
        return getShare(context).getBoolean("IS_VERSION_UPDATED", false);
    }

    public static void setLastCurrentLocationRequestLat(Context context, String lat) {
        // Latitude is kept as text, not as a number; callers must parse it.
        getShare(context).edit().putString("LAST_REQUEST_LAT", lat).apply();
    }

    public static String getLastCurrentLocationRequestLat(Context context) {
        // Returns "0" when no request has been saved, including after clearEmailPwd.
        return getShare(context).getString("LAST_REQUEST_LAT", "0");
    }

    public static void setLastCurrentLocationRequestLong(Context context, String longitude) {
        getShare(context).edit().putString("LAST_REQUEST_LONG", longitude).apply();
    }

    public static String getLastCurrentLocationRequestLong(Context context) {
        // Shares the "0" default with the latitude getter, so an unset pair reads as "0","0".
        return getShare(context).getString("LAST_REQUEST_LONG", "0");
    }
}
