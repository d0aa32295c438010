package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receptor del BroadCast que se ejecuta cuando se apaga el telefono
 */

public class ShutdownReceiver extends BroadcastReceiver {
    /**
     * Does nothing at all, so any state that must survive power-off has to be saved elsewhere.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // De momento no hay necesidad de ejecutar nada
        // cuando detecta que el dispositivo se está apagando.
    }
}
