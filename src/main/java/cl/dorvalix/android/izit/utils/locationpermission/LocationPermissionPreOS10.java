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
 * <b>Work as Android versions below 10</b>
 * Here we only ask for foreground location.
 */

public class LocationPermissionPreOS10 extends LocationPermission {


    LocationPermissionPreOS10(Activity activity, LocationPermissionListener listener) {
        super(activity, listener);
    }

    @Override
    boolean isForegroundPermissionGranted() {
        // Only fine location counts, so a coarse-only grant reads as not granted.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    boolean isBackgroundPermissionGranted() {
        //Due to we cannot ask for background permission nor check if it has that permission
        //we will assume that the user has it allowed.
        return true;
    }


    @Override
    public void checkPermission() {
        //Only if listener exists, we continue the flow.
        if (listener == null) return;


        if (isForegroundPermissionGranted()) {
            getUserLocation();
            // There is no background step, so the flow ends right after foreground access is
            // found.
            listener.locationPermissionFlowOver();
        } else {
            //evaluate if the user has permanently disabled the location,
            // and clicked on don't ask again.
            if (SaveVariablesUtils.isForegroundPermissionDenied(activity)) {
                listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled_below_10), LocationPermission.REDIRECT_APP_PERMISSION_SETTINGS);
                listener.locationPermissionFlowOver();
            } else {

                //Verify if the user has updated the application and wasn't awared
                //that location was an important permission.
                if (SaveVariablesUtils.isVersionUpdated(activity)) {
                    // With the permission missing, a false rationale is recorded as a permanent
                    // denial, so the re-run shows the app-settings snackbar instead of the
                    // explanation.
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
                    //if the permission to access the location has no value it has been
                    //yet denied, a we need to explain why we will need that permission.
                    listener.showForegroundPermissionImportance(activity.getString(R.string.location_title), activity.getString(R.string.location_background_message));
                }
            }
        }
    }

    @Override
    public void askPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, IzitConstants.MY_PERMISSIONS_REQUESTED.ACCESS_LOCATION);
    }

    @Override
    public void locationImportanceDenied() {
        // This goes through the base guard, so the end of the flow is reported at most once and a
        // null listener is skipped.
        locationPermissionFlowOver();
    }


    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {

        // An interrupted request delivers empty arrays, so nothing is reported and the flow stays
        // open.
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
                }
                // This is reached for grant and denial alike, so each fine-location result ends
                // the flow.
                locationPermissionFlowOver();
            }
        }
    }

    @Override
    public void backFromAppSettings(boolean isFine) {
        if (isFine) {
            //If the user comes back from App Settings and All was granted
            //there is the case of the location being deactivated on the phone.
            if (!isForegroundPermissionGranted()) {
                // The checks run in order, permission first and then the location service.
                // Location is fetched only when both pass, unlike the Android 10 and later
                // classes.
                listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled_below_10), LocationPermission.REDIRECT_APP_PERMISSION_SETTINGS);
            } else if (!isLocationServiceEnabled()) {
                listener.snackBarWithActionAppSetting(activity.getString(R.string.location_disabled), LocationPermission.REDIRECT_LOCATION_SETTINGS);
            } else {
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
