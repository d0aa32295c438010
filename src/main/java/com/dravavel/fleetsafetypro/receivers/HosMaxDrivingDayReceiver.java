package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.HosMaxDrivingDayService;

/*  Receptor del PendingIntent que ejecuta el servicio que busca el maximo de jornada y emite aviso para taparla
 */

public class HosMaxDrivingDayReceiver extends BroadcastReceiver {
    /**
     * Uses startService before O and a foreground start after, which requires
     * HosMaxDrivingDayService to call startForeground promptly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent hosIntent = new Intent(context, HosMaxDrivingDayService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(hosIntent);
        } else {
            ContextCompat.startForegroundService(context, hosIntent);
        }
    }
}
