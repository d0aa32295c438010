/*
 * Starts OBDIICheckService when its scheduled PendingIntent fires, using the start call that suits
 * the API level.
 */
package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.OBDIICheckService;

/*  Receptor del PendingIntent que ejecuta el servicio que comprueba el funcionamiento del servicio OBDII
 */

public class OBDIIReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A new explicit intent, so nothing from the alarm's intent reaches the service.
        Intent obdiiIntent = new Intent(context, OBDIICheckService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(obdiiIntent);
        } else {
            // On O and later a background start needs startForegroundService, and the service must
            // promptly call startForeground.
            ContextCompat.startForegroundService(context, obdiiIntent);
        }
    }
}
