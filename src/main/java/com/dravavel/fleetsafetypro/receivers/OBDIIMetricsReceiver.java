/*
 * Starts OBDIICheckMetricsService when its scheduled PendingIntent fires.
 */
package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.OBDIICheckMetricsService;

/*  Receptor del PendingIntent que ejecuta el servicio que comprueba las métricas del servicio OBDII
 */

public class OBDIIMetricsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Targets the service class explicitly, so the receiving intent's extras are not passed
        // on.
        Intent obdiiIntent = new Intent(context, OBDIICheckMetricsService.class);


        // Before Android O a plain startService works from the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(obdiiIntent);
        } else {
            // From O on, the service must call startForeground soon after starting.
            ContextCompat.startForegroundService(context, obdiiIntent);
        }
    }
}
