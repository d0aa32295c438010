package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.HosFinishCheckService;

/*  Receptor del PendingIntent que ejecuta el servicio que controla que no clampeemos con el final de jornada
 */

public class HosFinishReceiver extends BroadcastReceiver {
    /**
     * On O and later, starting in the background needs a foreground start, so
     * HosFinishCheckService must call startForeground quickly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent hosIntent = new Intent(context, HosFinishCheckService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(hosIntent);
        } else {
            ContextCompat.startForegroundService(context, hosIntent);
        }
    }
}
