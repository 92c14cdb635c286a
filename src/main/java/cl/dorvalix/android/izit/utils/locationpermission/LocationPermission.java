package cl.dorvalix.android.izit.utils.locationpermission;

import android.app.Activity;
import android.provider.Settings;

import cl.dorvalix.android.izit.R;

/**
 * <b>LocationPermission will work as a superclass for:</b>
 * > LocationPermissionPreOS10: work as Android versions below 10.</br>
 * > LocationPermissionOS10: work as Android 10</br>
 * > LocationPermissionOS11AndUp: work as Android 11 and greater</br>
 *
 * Each class will handle the permission flow for GPS.
 * Communicate with the parent activity using listener.
 */
public abstract class LocationPermission {
    /**
     * Used for strings, the settings content resolver and, in subclasses, the permission checks
     * and requests.
     */
    protected Activity activity;

    //This variable is for evaluating if it's the first time we're
    //fetching the user's location.
    protected boolean isLocationFetched = false;

    //We will save if the we already asked user if we are allowed to
    //get his background location.
    //if the user doesn't allows us to get the the background location/
    //the variable is not reseted, and we don't ask him again.
    private boolean isBackgroundPermissionImportanceShown = false;

    //We use this variable, to evaluate for android Q and greater, the permission
    //for foreground and background came separate and in two steps, then we need to
    //identify when we finish asking for permission.
    private boolean isLocationPermissionFlowOver = false;

    //We define two actions for snackbar, which one redirect us to the location settings,
    //and the other one to the App settings.
    public static final int REDIRECT_LOCATION_SETTINGS = 1;
    /**
     * These values only tell the two snackbar actions apart in snackBarWithActionAppSetting, so
     * they must stay distinct.
     */
    public static final int REDIRECT_APP_PERMISSION_SETTINGS = 2;


    /**
     * May be null. The listener-driven methods in this class then do nothing.
     */
    protected LocationPermissionListener listener;

    LocationPermission(Activity activity, LocationPermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public abstract void checkPermission();

    public abstract void askPermission();

    public abstract void locationImportanceDenied();

    public abstract void onRequestPermissionsResult(String[] permissions, int[] grantResults);

    public abstract void backFromAppSettings(boolean isFine);

    public abstract void backFromFusedLocationSettings(int resultCode);

    abstract boolean isForegroundPermissionGranted();

    //Check if the background location permission is granted.
    abstract boolean isBackgroundPermissionGranted();

    //Initiate the listener to get user location via permission.
    void getUserLocation() {
        // The flag is set before the callback, so a re-entrant call cannot fire twice. It stays
        // true until a subclass resets it after the user cancels the location-settings prompt.
        if (listener != null && !isLocationFetched) {
            isLocationFetched = true;
            listener.getUserLocation();
        }
    }

    //Show the background permission importance only if is available.
    void showBackgroundPermissionImportance() {
        // The explanation is offered at most once per instance, and a later call ends the flow
        // instead. With no listener it falls through to locationPermissionFlowOver, which then
        // does nothing.
        if (listener != null && !isBackgroundPermissionImportanceShown) {
            isBackgroundPermissionImportanceShown = true;
            listener.showBackgroundPermissionImportance(activity.getString(R.string.background_location_title), activity.getString(R.string.location_background_message));
        } else {
            locationPermissionFlowOver();
        }
    }

    //Something happened like user denied permission or nor available background permission...
    void locationPermissionFlowOver() {
        // The end of the flow is reported at most once per instance, and the flag is never reset.
        // Subclasses that call listener.locationPermissionFlowOver() directly do not go through
        // this guard.
        if (listener != null && !isLocationPermissionFlowOver) {
            isLocationPermissionFlowOver = true;
            listener.locationPermissionFlowOver();
        }
    }

    //check if user has disabled from phone settings the use of location.
    boolean isLocationServiceEnabled() {
        int locationMode = 0;
        try {
            // A missing setting throws, and that is treated as location being off.
            locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
        // Every mode other than LOCATION_MODE_OFF counts as enabled.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    //GpsReceiver is listening for the GPS settings and
    //trigger his listener when the user changes it settings.
    public void gpsReceiverTriggered() {
        // This runs on each settings change, so it may run many times. getUserLocation still
        // reaches the listener at most once until isLocationFetched is reset.
        if (listener == null) return;

        if (!isLocationServiceEnabled()) {
            listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled), REDIRECT_LOCATION_SETTINGS);
        } else {
            listener.disableLocationSnackBar();
            getUserLocation();
        }
    }

    /**
     * Implemented by the hosting activity. Each call moves the UI to the next step of the
     * permission flow.
     */
    public interface LocationPermissionListener {
        //Using the parent activity for calling or initiating the whatevermentod
        //needed to obtain user location.
        void getUserLocation();

        //Initiate the equivalent on fusedLocationClient for
        //getting permission from google services.
        void requestFusedLocationClient();

        //If we lost context of our snackbar, this method dissmiss the snackbar attached to the activity.
        void disableLocationSnackBar();

        //This is to communicate with the activity trough snackbar with action.
        // the action is defined on REDIRECT_LOCATION_SETTINGS, REDIRECT_APP_PERMISSION_SETTINGS.
        void snackBarWithActionAppSetting(String message, int action);

        //Show to user importance of user foreground permission,
        // this is shown only if the user would get disqualified permission
        void showForegroundPermissionImportance(String title, String importance);

        //Show to user importance of user background permission,
        // this is shown only if the android version allows to get background permission separately
        void showBackgroundPermissionImportance(String title, String importance);

        //Some sort of evaluated if is the current permission is over,
        // for OS 10 evaluate when the two permisos were taked, foreground and background,
        // and this is the case that we only want to listen the last permission.
        void locationPermissionFlowOver();
    }

}
