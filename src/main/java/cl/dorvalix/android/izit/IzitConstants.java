/*
 * Groups the app's shared keys, codes and tags into nested holder classes, so that the code
 * writing a value and the code reading it use the same spelling: intent extras, preference keys,
 * broadcast actions, job and request codes, and log labels. The file holds no behaviour and no
 * changing state, and all fields are static final except the Logs tags. Several constants store a
 * string that differs from the field name, and stored or sent data is matched by that string.
 * Changing a value therefore changes both sides of every exchange and can leave data saved under
 * the old key unreadable.
 */
package cl.dorvalix.android.izit;

import java.util.Arrays;
import java.util.List;

/**
 * Turns off lint's weaker-access and unused warnings for the many public constants declared below.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class IzitConstants {

    // Keys for intent extras; whatever puts an extra and whatever reads it must use the same key.
    // This is an inner class rather than a static nested one, but its fields are static constants,
    // so they are reached as IzitConstants.EXTRA.KEY without any instance.
    public class EXTRA {
        public static final String ROW_POSITION = "POSITION";
        public static final String TIME = "TIME";
        public static final String FIREBASE_DEEP_LINK = "FIREBASE_DEEP_LINK";
        public static final String TITLE = "TITLE";
        public static final String IMG = "IMG";
        public static final String EMAIL = "EMAIL";
        public static final String NAME = "NAME";
        public static final String DATA = "DATA";
        public static final String PLACE = "PLACE";
        public static final String ID = "ID";
        /**
         * The stored key is "DETAIL_TO_HOME", not the field name, so anything matching the raw key
         * must use that value.
         */
        public static final String WHISPER_DETAIL_TO_HOME_PURPOSE = "DETAIL_TO_HOME";
        public static final String BRAND_IMG = "BRAND_IMG";
        public static final String WHISPER_DETAIL_WALKTHROUGH = "DETAIL_WALKTHROUGH";
        public static final String LATITUDE = "LATITUDE";
        public static final String LONGITUDE = "LONGITUDE";
        public static final String ACCURACY = "ACCURACY";
        public static final String FENCE_SYNC_WORKER_PURPOSE = "FENCE_SYNC_WORKER_PURPOSE";
        public static final String TRACKING_FILE_NAME = "TRACKING_FILE_NAME";
        public static final String ONESIGNAL_IN_APP_MESSAGE = "ONESIGNAL_IN_APP_MESSAGE";
    }

    public static class Messages {
        public static final String NO_INTERNET = "No internet, please check the Wi-Fi or 3G connection.";
    }

    // Arrays.asList returns fixed-size lists, so add or remove on these throws
    // UnsupportedOperationException. set can still replace an element, and every holder of the
    // shared list would see that change.
    public static class FACEBOOK_PERMISSIONS {
        public static final List<String> FRIENDS = Arrays.asList("public_profile", "email", "user_friends");
        public static final List<String> BASIC = Arrays.asList("public_profile", "email", "user_birthday");
        public static final List<String> PUBLISH = Arrays.asList("publish_actions");
    }

    // FILE_NAME names the preference store and the other fields are keys inside it. Some keys are
    // shorter than their field names, for example LAST_FENCES_SYNC_TIME is stored as "LAST_SYNC".
    // Changing any value leaves entries already saved under the old key unreachable.
    public static class PreferenceManager_NAMES {
        public static final String FILE_NAME = "settings";
        public static final String USER = "user";
        public static final String ACCESS_TOKEN = "accesstoken";
        public static final String PWD = "pwd";
        public static final String EMAIL = "email";
        public static final String LAST_EMAIL = "LAST_EMAIL";
        public static final String IS_FB_USER = "IS_FB_USER";
        public static final String FB_TOKEN = "FB_TOKEN";
        public static final String DISPLAY_HEIGHT = "DISPLAY_HEIGHT";
        public static final String DISPLAY_WIDTH = "DISPLAY_WIDTH";
        public static final String DISPLAY_DENSITY = "DISPLAY_DENSITY";
        public static final String LEGAL_SHOWN_NUMBER = "LEGAL_SHOWN_NUMBER";
        public static final String LAST_LEGAL_SHOWN_TIME = "LAST_LEGAL_SHOWN";
        public static final String IS_ONBOARDING_SHOWN = "IS_ONBOARDING_SHOWN";
        public static final String LAST_CURRENT_LOCATION_REQUEST_LATITUDE = "LAST_REQUEST_LAT";
        public static final String LAST_CURRENT_LOCATION_REQUEST_LONGITUDE = "LAST_REQUEST_LONG";
        public static final String FENCE = "GEOFENCE";
        public static final String FENCES = "FENCES";
        public static final String LAST_FENCES_SYNC_TIME = "LAST_SYNC";
        public static final String LAST_FENCES_UPDATE_SYNC_TIME = "LAST_FENCES_UPDATE_TIME";
        public static final String CACHE_TIME = "CACHE_TIME";
        public static final String IS_FOREGROUND_PERMISSION_DENIED = "IS_FOREGROUND_PERMISSION_DENIED";
        public static final String IS_BACKGROUND_PERMISSION_DENIED = "IS_BACKGROUND_PERMISSION_DENIED";
        public static final String IS_WALKTHROUGH_SHOWN = "IS_WALKTHROUGH_SHOWN";
        public static final String IS_VERSION_UPDATED = "IS_VERSION_UPDATED";
        public static final String WHISPER = "WHISPER";
    }

    // The three job ids are distinct, so each job can be told apart by its id; a new job needs a
    // number not already used here.
    public class JOBSERVICE {
        public static final int JOB_ID_VERSION_UPDATE_SERVICE = 1;
        public static final int JOB_ID_GEOFENCE_SERVICE = 2;
        public static final int JOB_ID_DELETE_WHISPERS_ON_LOGOUT_SERVICE = 3;
    }

    public static class JSON {
        public static final String android = "android";
    }

    public static class NOTIFICATION {
        public static final int ID = 0;
    }

    // Each action string is prefixed with the app's package name, keeping it apart from other
    // apps' actions. A sender and the filter of its receiver must use exactly the same string.
    public static class BROADCAST {
        public static final String LOCATION = "cl.dorvalix.android.izit.Loc";
        public static final String INBOX = "cl.dorvalix.android.izit.Inbox";
        public static final String BANANAS_UPDATE = "cl.dorvalix.android.izit.BANANAS_UPDATE";
        public static final String SIGNAL_360 = "cl.dorvalix.android.izit.SIGNAL_360";
        public static final String IN_FENCE = "cl.dorvalix.android.izit.IN_FENCE";
        public static final String ONESIGNAL_INAPP_NOTIFICATION_CLICK = "cl.dorvalix.android.izit.ONESIGNAL_INAPP_NOTIFICATION_CLICK";
    }

    public static class OneSignal {
        public static final String TRIGGER = "campaign_popup";
        public static final String RESPONSE = "response";
        public static final String ACTION_SOCIAL_MEDIA_SHARE = "social_media_share";
        public static final String ACTION_OPEN_WEBVIEW = "open_webview";
        public static final String ACTION_VERSION_UPDATE = "version_update";
        public static final String ACTION_OPEN_WHISPER = "open_whisper";
        public static final String ACTION_OPEN_STORE = "open_store";
    }

    public static class FirebaseDynamicLink {
        public static final String USER_ID = "user";
        public static final String WHISPER = "whisper";
        public static final String STORE = "store";
        public static final String INBOX = "inbox";
        public static final String PAYMENT = "payment";
    }

    // The request codes 1 and 6 differ, so a permission result can be matched to the request that
    // produced it.
    public static class MY_PERMISSIONS_REQUESTED {
        public static final int ACCESS_LOCATION = 1;
        public static final int BEGIN = 6;
    }

    // Distinct int codes 1 to 5 that let a single number say which reason started a worker run; a
    // new purpose needs an unused number.
    public static class WORKER_PURPOSE {
        public static final int HOME = 1;
        public static final int DAILY_SYNC = 2;
        public static final int REBOOT = 3;
        public static final int FENCE_CENTROID_REQUEST = 4;
        public static final int CURRENT_LOCATION_REQUEST = 5;
    }

    // All three switches are false, so any logging gated on them is skipped. The strings ending in
    // " - " read as prefixes placed before further text, and the last three serve as titles.
    public static class LOG_TRACKING {
        public static final boolean IS_MINIMUM_LOGS_ENABLED = false;
        public static final boolean IS_MODERATE_LOGS_ENABLED = false;
        public static final boolean IS_MAXIMUM_LOGS_ENABLED = false;
        public static final String HOME = "Home - ";
        public static final String DAILY_SYNC = "Daily sync - ";
        public static final String REBOOT = "Reboot - ";
        public static final String FENCE = "Fence - ";
        public static final String WHISPERS_RECEIVED = "Received whispers";
        public static final String TRIGGERED_LOCATIONS = "Triggered Locations";
        public static final String LOCATION_REQUESTS = "Location Requests";
    }

    // Unlike every other holder here, these tags are not final. Code can reassign them at runtime,
    // and every later use then sees the new value.
    public static class Logs {
        public static String Download_TAG = "Downloads_";
        public static String Whispers_Fragment_TAG = "Whispers_Fragment_";
        public static String SectionedRVA = "SectionedRVA";
        public static String GEOFENCE_TAG = "Geofence_Detection";
    }

    // Ten minutes expressed in seconds.
    public static final int FENCE_REQUEST_DIFFERENCE_IN_SECONDS = 600;
}
