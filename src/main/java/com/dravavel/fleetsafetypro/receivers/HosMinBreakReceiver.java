/*
 * Starts HosMinBreakService when its scheduled PendingIntent fires, choosing the start call by API
 * level.
 */
package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.HosMinBreakService;

/*  Receptor del PendingIntent que ejecuta el servicio que controla el descanso minimo
 */

public class HosMinBreakReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent hosIntent = new Intent(context, HosMinBreakService.class);

        // Before Android O a plain startService works from the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(hosIntent);
        } else {
            // From O on, background starts must go through startForegroundService, and the service
            // must then call startForeground promptly.
            ContextCompat.startForegroundService(context, hosIntent);
        }
    }
}
