package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.HosWorkDayService;

/*  Receptor del PendingIntent que ejecuta el servicio que controla la jornada laboral y genera aviso para taparla
 */

public class HosWorkDayReceiver extends BroadcastReceiver {
    /**
     * Uses startService before O; afterwards HosWorkDayService is started in the foreground and
     * must call startForeground within seconds.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent hosIntent = new Intent(context, HosWorkDayService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(hosIntent);
        } else {
            ContextCompat.startForegroundService(context, hosIntent);
        }
    }
}
