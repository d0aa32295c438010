/*
 * Starts SyncDataService when its sync alarm fires, using a plain start before Android O and a
 * foreground start from O on.
 */
package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.services.SyncDataService;

public class SyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent syncIntent = new Intent(context, SyncDataService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(syncIntent);
        } else {
            // The service must call startForeground shortly after this start.
            ContextCompat.startForegroundService(context, syncIntent);
        }
    }
}
