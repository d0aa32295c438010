package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.DrivingTimeService;

/*  Receptor del PendingIntent que ejecuta el servicio que cuenta y almacena los tiempos para jornada laboral
 */

public class DrivingReceiver extends BroadcastReceiver {
    /**
     * Before O, startService; on O and later, foreground start, so DrivingTimeService must call
     * startForeground within a few seconds.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent drivingIntent = new Intent(context, DrivingTimeService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(drivingIntent);
        } else {
            ContextCompat.startForegroundService(context, drivingIntent);
        }
    }
}
