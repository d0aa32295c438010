/*
 * Stops the OBDII service when Bluetooth is switched off. It only does so while a session is
 * marked as running by a positive "RUNNING" long preference, and only if the service is currently
 * running.
 */
package com.dravavel.fleetsafetypro.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.services.OBDIIService;

/**
 * Receptor del BroadCast que se ejecuta cuando cambia el estado del bluetooth (habilitado/deshabilitado)
 */

public class BluetoothReceiver extends BroadcastReceiver {
    @Override

    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:

                // A missing extra gives -1, which never equals STATE_OFF, so such a broadcast is
                // ignored. Intermediate states such as turning off are also ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {

                    // Zero or less means no session was started, so nothing is stopped then.
                    if (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0) {

                        // Checked first so the error log line is written only when a running
                        // service was actually stopped.
                        if (AppController.getInstance().isMyServiceRunning(OBDIIService.class)) {
                            context.stopService(new Intent(AppController.getInstance(), OBDIIService.class));
                            Logtrack.e("ERROR", "Cancelando servicio obdii por sensor BT apagado");

                        }
                    }

                }
                break;
        }
    }
}
