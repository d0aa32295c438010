/*
 * When a location broadcast arrives, gets the LocationManager from the receiving context and tests
 * whether the GPS provider is enabled. The "RUNNING" long preference is read only when GPS is
 * disabled.
 */
package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.StorageHelper;

/**
 * Receptor del BroadCast que se ejecuta cuando cambia el estado de ubicación (activado/desactivado)
 */

public class GpsChangeReceiver extends BroadcastReceiver {

    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Holds the application context in a field on each broadcast.
        ctx = AppController.getInstance();

        final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            // The returned value is not used.
            StorageHelper.getInstance().getLongPreferences("RUNNING");
        }

    }


}
