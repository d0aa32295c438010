package com.dravavel.fleetsafetypro.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.IntentHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;

/**
 * Proceso/Servicio encargado de recibir las notificaciones PUSH
 */
public class FirebasePushService extends FirebaseMessagingService {

    /**
     * Acción del Broadcast enviado al recibir un PUSH
     */
    public static final String BROADCAST_ACTION = "PUSH";

    // ============================================================================================= LifeCycle Callbacks

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // only messages with data are handled
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            // "PUSH_ACTION" is the same key used in the data map, the broadcast extra and the
            // launch bundle. The action and "PUSH_MESSAGE" are handled independently, so a payload
            // may carry either, both or neither.
            String action = remoteMessage.getData().get("PUSH_ACTION");
            // if there are an action
            if (!StringHelper.isEmpty(action)) {

                // if app is visible to user
                if (!AppController.getInstance().isAppIsInBackground()) {
                    // send Message
                    sendBroadCast(this, action);
                } else {
                    // create Bundle for MainActivity
                    Bundle bundle = new Bundle();
                    // The action travels under the same key as in the foreground broadcast. The
                    // launched app therefore finds it in the same place either way.
                    bundle.putString("PUSH_ACTION", action);

                    // launch app
                    IntentHelper.launchApp("com.dravavel.fleetsafetypro", bundle);
                }
            }

            // Extract payload
            String message = remoteMessage.getData().get("PUSH_MESSAGE");

            // if the payload is not empty
            if (!StringHelper.isEmpty(message)) {
                // Create Notification
                sendNotification(message);
            }
        }
    }

    /**
     * Called by Firebase with each new token of this device; the server gets it once per token.
     */
    @Override
    public void onNewToken(String token) {
        UserController.getInstance().sendTokenIfNeeded(token);
    }

    // ============================================================================================= Notification

    /**
     * Construyendo Notificación para mostrar en la barra
     */
    private void sendNotification(String message) {
        // Crear El Bitmap de Icono de la Notificación
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        // configurando sonido
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        /*
         * Apilando  Atributos
         */
        NotificationCompat.Builder mBuilder = TrackerService.getNotificationBuilder(this, BROADCAST_ACTION, NotificationManager.IMPORTANCE_DEFAULT)
            .setLargeIcon(bitmap)
            .setSmallIcon(R.drawable.ic_truck_white)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(message)
            .setStyle(new NotificationCompat.BigTextStyle())
            .setTicker(getString(R.string.app_name))
            .setSubText("")
            .setLights(Color.BLUE, 500, 1000)
            .setAutoCancel(true)
            .setSound(notificationSound);
        // This replaces the empty BigTextStyle set in the chain. The expanded view then shows the
        // whole message instead of one truncated line.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // sending notification
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 0, so each new push replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Enviando Broadcast con la acción recibida por PUSH
     */
    private void sendBroadCast(Context context, String action) {
        // Receivers registered for the "PUSH" action get this while the app is visible. They read
        // the action from the extra.
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("PUSH_ACTION", action);
        context.sendBroadcast(intent);
    }

}
