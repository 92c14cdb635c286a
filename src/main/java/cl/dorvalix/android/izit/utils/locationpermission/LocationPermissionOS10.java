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
 * <b>Work as Android 10 only, this is because the background and the foreground permission was asked together,</b>
 * and to ask the user for background permission the foreground permission should be granted first.
 */

public class LocationPermissionOS10 extends LocationPermission {

    LocationPermissionOS10(Activity activity, LocationPermissionListener listener) {
        super(activity, listener);
    }

    @Override
    boolean isForegroundPermissionGranted() {
        // Only fine location counts, so a coarse-only grant reads as not granted.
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
            // Location is fetched as soon as foreground access exists, before the background step
            // is resolved.
            getUserLocation();
            if (isBackgroundPermissionGranted()) {
                // This is called on the listener directly, so it does not set
                // isLocationPermissionFlowOver.
                listener.locationPermissionFlowOver();
            } else {
                // A saved background denial is not asked again, and the user is pointed to app
                // settings instead.
                if (SaveVariablesUtils.isBackgroundPermissionDenied(activity)) {
                    listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled_above_10), LocationPermission.REDIRECT_APP_PERMISSION_SETTINGS);
                    listener.locationPermissionFlowOver();
                } else {
                    showBackgroundPermissionImportance();
                }
            }
        } else {
            if (SaveVariablesUtils.isForegroundPermissionDenied(activity)) {
                //The user denied the permission before, so we show a snackbar
                //allowing user to jump directly to App Settings from phone, with the message
                //that location permisson was disabled above 10 android version.
                listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled_above_10), LocationPermission.REDIRECT_APP_PERMISSION_SETTINGS);
                listener.locationPermissionFlowOver();
            } else {
                if (SaveVariablesUtils.isVersionUpdated(activity)) {
                    //if the user has updated his application and doesn't have permission
                    //he would be prompt for that permission without prior explanation.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        //We set that the foreground permission was denied, this is if the user had
                        //permission forever ago and left and now due to update we want to communicate
                        //the importance of location.
                        SaveVariablesUtils.setForegroundPermissionDenied(activity);
                    }
                    // The update flag has to be cleared before the re-run, otherwise
                    // checkPermission would enter this branch again.
                    SaveVariablesUtils.setVersionUpdated(activity, false);
                    //checkPermission() would now according.
                    checkPermission();
                } else {
                    //Show importance of location, afterwards show native popup to allow
                    //or not latter.
                    listener.showForegroundPermissionImportance(activity.getString(R.string.location_title), activity.getString(R.string.location_background_message));
                }
            }
        }
    }

    @Override
    public void askPermission() {
        // On Android 10 both permissions go in one dialog.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        }, IzitConstants.MY_PERMISSIONS_REQUESTED.ACCESS_LOCATION);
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
        // arrays, so nothing is reported and the flow stays open.
        for (int x = 0; x < permissions.length; x++) {
            if (permissions[x].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[x] == PackageManager.PERMISSION_GRANTED) {
                    getUserLocation();
                } else {
                    // After a denial, a false rationale means the user chose not to be asked
                    // again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[x])) {
                        //We save that the user has denied the permission forever.
                        SaveVariablesUtils.setForegroundPermissionDenied(activity);
                    }
                    locationPermissionFlowOver();
                    // the background permission can't be had without this one
                    break;
                }
            } else if (permissions[x].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                if (grantResults[x] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionFlowOver();
                } else {
                    // The permission is denied but can still be asked, so the explanation is
                    // offered again. If it was already shown, this ends the flow instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[x])) {
                        showBackgroundPermissionImportance();
                    } else {
                        //We save that the user has denied the permission forever.
                        SaveVariablesUtils.setBackgroundPermissionDenied(activity);
                        locationPermissionFlowOver();
                    }
                }
            }
        }
    }

    //We come back from App Settings, we listen if the permission have been granted.
    //if everything gone good and permission are aceepted, the rest of the flow continue.
    @Override
    public void backFromAppSettings(boolean isFine) {
        // When isFine is false nothing happens at all.
        if (isFine) {
            if (isForegroundPermissionGranted() && isBackgroundPermissionGranted()) {
                if (!isLocationServiceEnabled()) {
                    listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled), LocationPermission.REDIRECT_LOCATION_SETTINGS);
                }
            } else {
                listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled_above_10), LocationPermission.REDIRECT_APP_PERMISSION_SETTINGS);
            }
            // Foreground access alone is enough to fetch location, even when the app-settings
            // snackbar was just shown.
            if (isForegroundPermissionGranted()) {
                getUserLocation();
            }
        }
    }

    //Depending if user allows or not, we present the permission.
    @Override
    public void backFromFusedLocationSettings(int resultCode) {
        if (resultCode == Activity.RESULT_CANCELED) {
            // Clearing the flag lets a later getUserLocation call, such as from
            // gpsReceiverTriggered, reach the listener again. Result codes other than cancelled
            // and OK are ignored.
            isLocationFetched = false;
            listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled), LocationPermission.REDIRECT_LOCATION_SETTINGS);
        } else if (resultCode == Activity.RESULT_OK) {
            if (listener != null) {
                listener.requestFusedLocationClient();
            }
        }
    }
}
