/*
 * Checks and requests location permission for the screens that need it. The check is static and
 * uses the application context, so it runs without a screen; the request is an instance method and
 * needs the activity that will receive the answer.
 */
package com.dravavel.fleetsafetypro.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.application.AppController;

/**
 * Location permission check and request. The answer arrives in the activity's
 * onRequestPermissionsResult with request code 1, fine location first.
 */
public class PermissionsHelper {

    /**
     * The same value arrives as requestCode in onRequestPermissionsResult, so the activity's
     * handler must test for it.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    public static boolean checkPermissionForLocation() {
        // Only fine location counts: a user who granted just coarse location reads as not
        // permitted.
        return ContextCompat.checkSelfPermission(AppController.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForLocation(Activity activity) {
        // If the user grants only coarse location, checkPermissionForLocation still returns false
        // afterwards.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }
}
