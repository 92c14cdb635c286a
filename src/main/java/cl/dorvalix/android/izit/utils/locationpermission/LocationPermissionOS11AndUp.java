package cl.dorvalix.android.izit.utils.locationpermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

/**
 * <b>Work as Android 11 and greater.</b>
 * Here we know we can ask for background location separately.
 * We handle the flow as such:
 * 1) Check for foreground location permission:
 * a) If we already have the permission we continue with background permission.
 * b) If we don't have it we ask for it.
 * <p>
 * 2) Check for background location permission:
 * a) If we already have the permission we do nothing and continue with our normal app and flow.
 * b) If we don't have it and we asked for it already and the user doesn't allows us to use background location, here we wait for the user to go to settings to allow it manually.
 * c) if we don't have it, and it's the first time we ask the user for locationing we show the user an explanation of why background location is important, and after that we ask the user for background location permission.
 */

public class LocationPermissionOS11AndUp extends LocationPermission {

    LocationPermissionOS11AndUp(Activity activity, LocationPermissionListener listener) {
        super(activity, listener);
    }

    @Override
    boolean isForegroundPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    boolean isBackgroundPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void checkPermission() {
        //Only if listener exists, we continue the flow.
        if (listener == null) return;

        //If we already have permission for foreground location and
        //also we already have permission for background location
        //we continue the flow getting the user location and listening for location changed.
        //Getting permission is the first-and-only step we ask for before using location.
        if (isForegroundPermissionGranted()) {
            // Location is fetched with foreground access alone, before the background step is
            // resolved.
            getUserLocation();

            if (isBackgroundPermissionGranted()) {
                // This is called on the listener directly, so it does not set
                // isLocationPermissionFlowOver.
                listener.locationPermissionFlowOver();
            } else {
                if (SaveVariablesUtils.isBackgroundPermissionDenied(activity)) {
                    //We have asked for background permission before and the user
                    //denied it, then we don't ask again for it.
                    listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled_above_10), LocationPermission.REDIRECT_APP_PERMISSION_SETTINGS);
                    listener.locationPermissionFlowOver();
                } else {
                    showBackgroundPermissionImportance();
                }
            }
        } else {
            if (SaveVariablesUtils.isForegroundPermissionDenied(activity)) {
                listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled_above_10), LocationPermission.REDIRECT_APP_PERMISSION_SETTINGS);
                listener.locationPermissionFlowOver();
            } else {
                if (SaveVariablesUtils.isVersionUpdated(activity)) {
                    // With the permission missing, a false rationale is recorded as a permanent
                    // denial, so the re-run shows the app-settings snackbar instead of the
                    // explanation.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        SaveVariablesUtils.setForegroundPermissionDenied(activity);
                    }
                    // The update flag has to be cleared before the re-run, otherwise
                    // checkPermission would enter this branch again.
                    SaveVariablesUtils.setVersionUpdated(activity, false);
                    checkPermission();
                } else {
                    //Show importance of location, afterwards show native popup to allow
                    //or not latter.
                    listener.showForegroundPermissionImportance(activity.getString(R.string.location_title), activity.getString(R.string.location_foreground_message));
                }
            }
        }
    }

    //We ask for permisse depending which one we currently have...
    @Override
    public void askPermission() {
        // Only one permission is asked per request. Fine location comes first, and background is
        // asked only once fine is held, because from Android 11 up background is requested
        // separately. With both held nothing is requested and no result arrives.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, IzitConstants.MY_PERMISSIONS_REQUESTED.ACCESS_LOCATION);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, IzitConstants.MY_PERMISSIONS_REQUESTED.ACCESS_LOCATION);
        }
    }

    @Override
    public void locationImportanceDenied() {
        if (listener != null) {
            listener.locationPermissionFlowOver();
        }
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // grantResults is read in step with permissions. An interrupted request delivers empty
        // arrays, so nothing is reported.
        for (int x = 0; x < permissions.length; x++) {
            if (permissions[x].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[x] == PackageManager.PERMISSION_GRANTED) {
                    getUserLocation();
                    // A foreground grant moves straight on to the background step within the same
                    // callback.
                    if (isBackgroundPermissionGranted()) {
                        locationPermissionFlowOver();
                    } else {
                        showBackgroundPermissionImportance();
                    }
                } else {
                    // After a denial, a false rationale means the user chose not to be asked
                    // again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[x])) {
                        SaveVariablesUtils.setForegroundPermissionDenied(activity);
                    }
                    // A foreground denial ends the flow, and background is not asked without it.
                    locationPermissionFlowOver();
                }
            } else if (permissions[x].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                if (grantResults[x] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionFlowOver();
                } else {
                    // The permission is still askable, so the explanation is offered again. If it
                    // was already shown, this ends the flow instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[x])) {
                        showBackgroundPermissionImportance();
                    } else {
                        SaveVariablesUtils.setBackgroundPermissionDenied(activity);
                        locationPermissionFlowOver();
                    }
                }
            }
        }

    }

    @Override
    public void backFromAppSettings(boolean isFine) {

        if (isFine) {
            // With both permissions granted and location off, the user is sent to location
            // settings. With anything missing they go to app settings. With both granted and
            // location on, no snackbar is shown.
            if (isForegroundPermissionGranted() && isBackgroundPermissionGranted()) {
                if (!isLocationServiceEnabled()) {
                    listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled), LocationPermission.REDIRECT_LOCATION_SETTINGS);
                }
            } else {
                listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled_above_10), LocationPermission.REDIRECT_APP_PERMISSION_SETTINGS);
            }

            // Foreground access alone is enough to fetch location.
            if (isForegroundPermissionGranted()) {
                getUserLocation();
            }
        }
    }

    @Override
    public void backFromFusedLocationSettings(int resultCode) {
        if (resultCode == Activity.RESULT_CANCELED) {
            // Clearing the flag lets a later getUserLocation call reach the listener again. Result
            // codes other than cancelled and OK are ignored.
            isLocationFetched = false;
            listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled), LocationPermission.REDIRECT_LOCATION_SETTINGS);

        } else if (resultCode == Activity.RESULT_OK) {
            if (listener != null) {
                listener.requestFusedLocationClient();
            }
        }
    }
}
