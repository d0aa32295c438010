/*
 * Entry screen that runs on every launch: it deletes stored geofences and keeps an optional
 * "PUSH_ACTION" extra in mParams, which is forwarded whenever it opens the main screen. If the
 * "RUNNING" preference is positive it goes straight to main. Otherwise it removes "travel", shows
 * the version label and, after 500 ms, checks four permissions. Once all are granted it calls
 * DeviceHelper.turnOnGps; a REQUEST_CHECK_SETTINGS result of OK then triggers the server version
 * check, whose body code decides between the main screen, a forced-update dialog and an
 * optional-update dialog. The flow therefore runs postDelayed, checkAndRequestPermissions,
 * possibly onRequestPermissionsResult, turnOnGps, onActivityResult and finally checkVersion.
 */
package com.dravavel.fleetsafetypro.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.IntentHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.MobileApp;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Stays null unless a non-empty "PUSH_ACTION" extra arrived; it is passed to every
     * goToMainAndFinishWithParams call.
     */
    private Bundle mParams;
    /**
     * Delay in milliseconds before the permission check starts.
     */
    private final int SPLASH_DISPLAY_LENGTH = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs on every creation before any branching, so geofences are cleared even when the main
        // screen is opened right away.
        Database.mGeofenceDao.deleteAllGeofences();
        if (getIntent() != null && !StringHelper.isEmpty((getIntent().getStringExtra("PUSH_ACTION")))){
            mParams = new Bundle();
            mParams.putString("PUSH_ACTION", getIntent().getStringExtra("PUSH_ACTION"));
        }

        // A positive "RUNNING" value skips the splash layout, permissions, GPS and version check
        // entirely.
        if (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0){
            IntentHelper.goToMainAndFinishWithParams(this, mParams);
        } else {
            // "travel" is removed only on the normal startup path, not when resuming straight into
            // main.
            StorageHelper.getInstance().remove("travel");

            setContentView(R.layout.activity_splash);

            TextView txtVersion = findViewById(R.id.txtVersion);
            txtVersion.setText(getString(R.string.version_title) + "1.3.7.l.27.170821");

            // The delay keeps the splash layout visible before the permission dialog can appear.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndRequestPermissions();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }

    }

    /**
     * Sends a MobileApp built from fixed values to the server. Body code 200 opens main; 400 shows
     * the update dialog where declining closes the app; 401 and every other code show the dialog
     * where declining continues to main. A network failure also continues to main, so an
     * unreachable server never blocks startup.
     */
    public void checkVersion() {
        MobileApp mobileApp = new MobileApp(4, String.valueOf(27));
        UserController.getInstance().onCheckVersion(mobileApp, new LTResponse<GenericResponse>(){
            @Override
            public void onSuccess(GenericResponse response, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // The response is read without a null check, so onSuccess assumes a body is always
                // present.
                int responseCode = response.getCodigo();

                switch (responseCode) {
                    case 200:
                        IntentHelper.goToMainAndFinishWithParams(SplashActivity.this, mParams);
                        break;
                    case 400:
                        shouldUpdate();
                        break;
                    case 401:
                        canUpdate();
                        break;
                    default:
                        canUpdate();
                        break;
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                IntentHelper.goToMainAndFinishWithParams(SplashActivity.this, mParams);
            }
        });
    }

    /**
     * Forced-update path: declining the dialog only finishes this activity, so the app does not
     * continue.
     */
    private void shouldUpdate() {
        showDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Optional-update path: declining continues to the main screen with the saved push parameters.
     */
    private void canUpdate() {
        showDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.goToMainAndFinishWithParams(SplashActivity.this, mParams);
            }
        });
    }

    /**
     * Accepting always opens the store and finishes this activity; declining delegates to the
     * given listener with a null view, which both callers ignore.
     */
    private void showDialog(final View.OnClickListener listenerNegative) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createConfirmationMessage(SplashActivity.this, getString(R.string.new_version), getString(R.string.update_confirm), getString(R.string.actualizar), new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         IntentHelper.goToPlayStore(SplashActivity.this);
                         finish();
                     }
                 }, new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         listenerNegative.onClick(null);
                     }
                 }
                );
            }
        });

    }

    /**
     * Each permission is checked on its own and only the missing ones are requested. It returns
     * false when a request was issued, so the flow continues in onRequestPermissionsResult, and
     * true once GPS has been requested. The delayed caller ignores the return value.
     */
    public boolean checkAndRequestPermissions() {

        int permissionINTERNET = ContextCompat.checkSelfPermission(this,
                Manifest.permission.INTERNET);
        int permissionACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionREAD_PHONE_STATE = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionINTERNET != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (permissionACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionREAD_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        } else {
            DeviceHelper.turnOnGps(getApplicationContext(), this);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // Every entry starts at 0, which equals PERMISSION_GRANTED, so permissions not
                // part of this request count as granted. For example, if only ACCESS_FINE_LOCATION
                // was requested and granted, all four read as granted and GPS is turned on.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.INTERNET, 0);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
                perms.put(Manifest.permission.READ_PHONE_STATE, 0);
                // An empty result array (the request was interrupted) does nothing, and the splash
                // stays on screen.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        DeviceHelper.turnOnGps(getApplicationContext(), this);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)){
                        Toast.makeText(this, "No ha aceptado los permisos necesesarios para poder utilizar la aplicaci\u00f3n.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(this, "Vaya a ajustes para activar los permisos necesarios.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CHECK_SETTINGS is handled: OK moves on to the version check, CANCELED
        // closes the activity with a toast, and any other result code leaves the screen as it is.
        if(requestCode == Constantes.REQUEST_CHECK_SETTINGS) {
            if(resultCode == RESULT_OK) {
                checkVersion();
            }
            if(resultCode == RESULT_CANCELED) {
                finish();
                Toast.makeText(this, getString(R.string.should_location_enable), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
}
