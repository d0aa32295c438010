package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.HosMaxDrivingTimeService;

/*  Receptor del PendingIntent que ejecuta el servicio que busca el maximo de conducción y emite aviso para taparla
 */

public class HosMaxDrivingReceiver extends BroadcastReceiver {
    /**
     * On O and later the service is started in the foreground, so HosMaxDrivingTimeService must
     * call startForeground within seconds.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent hosIntent = new Intent(context, HosMaxDrivingTimeService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(hosIntent);
        } else {
            ContextCompat.startForegroundService(context, hosIntent);
        }
    }
}
