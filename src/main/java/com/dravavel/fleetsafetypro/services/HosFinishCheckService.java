package com.dravavel.fleetsafetypro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.IOException;

/**
 * Servicio que se encarga de chequear si el chofer (del usuario activo) ha finalizado su jornada laboral...
 */
public class HosFinishCheckService extends Service {

    /**
     * Constantes
     */
    public static final String CHANNEL_NOTIFICATION_HOS_FINISH = "com.dravavel.fleetsafetypro.services.HosFinishCheckService";

    /**
     * Store Context
     */
    private Context mContext;

    /**
     * Guarda el chofer asociado a la sesion
     */
    private Empleado mEmployee;

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        // create Notification channel on Android 8 or upper (required for foreground service)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before the builder below refers to it by id.
            createNotificationChannel();

            // Action to Activity
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the ongoing notification opens MainActivity. It uses request code 0 and no
            // flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // Create notification
            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_HOS_FINISH)
                    .setContentTitle("Chequeo Fin Jornada")
                    .setContentText("Chequeo de finalizaci\u00f3n de jornada laboral...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("")
                    .build();

            // start foreground service
            startForeground(124, notification);
        }
    }

    /**
     * Create foreground notification channel
     */
    private void createNotificationChannel() {
        // create notification channel (required for Android 8 or upper)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_NOTIFICATION_HOS_FINISH,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Add notification channel to manager
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The system calls this method when another component, such as an activity, requests that the service be started
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Get Usuario Actual
        mEmployee = UserController.getInstance().getEmployee();

        Logtrack.e("INFO", "Ejecutando chequeo de finalizaci\u00f3n de jornada laboral");

        // Obteniendo Evento HOS
        HosEvent hosEvent = mEmployee == null ? null : Database.mHosDao.getLastHosEvent(mEmployee.getId());

        // 6: fin de jornada
        if (hosEvent != null && hosEvent.getType() != HosType.HOS_OFF) {
            // The day is closed only once. If the last event is already type 6, nothing is
            // written, so repeated runs never add duplicate end-of-day events. Without an
            // employee or an event today there is no day to close.
            Logtrack.e("ERROR", "Finalizando HOS");
            // Passing false stamps the event with the current time, not the delayed one.
            buildHosEvent(HosType.HOS_OFF, false);
        } else {
            Logtrack.e("ERROR", "HOS ya finalizado");
        }

        // stop self
        stopSelf();

        // return sticky
        return START_STICKY;
    }

    /*
     * Generacion del los NUEVOS EVENTOS HOS
     */
    public void buildHosEvent(int type, boolean isOffTime) {
        // Construyendo Evento
        HosEvent event = new HosEvent();
        event.setAppId(Constantes.SAFETY_APP_ID);
        // Employee and vehicle are read again from UserController rather than from mEmployee. The
        // employee must have a vehicle assigned, or this throws.
        event.setEmpleadoId(UserController.getInstance().getEmployee().getId());
        event.setVehiculoId(UserController.getInstance().getEmployee().getVehiculo().getId());
        event.setUuid(BusinessHelper.createUUID(UserController.getInstance().getUser()));
        event.setType(type);

        // Verificando si se envia una FECHA PROPIA
        if (isOffTime) {
            // Off-time events get the time from getDelayTime(-1) instead of the current time.
            event.setValue(StringHelper.getDelayTime(-1));
        } else {
            event.setValue(StringHelper.getTime());
        }

        // Guardando Evento
        saveHosEvent(event);

        Logtrack.e("ERROR", "Generando evento: " + HosType.printEvent(type) + " con FechaHora " + event.getValue());
    }

    /**
     * Guardando Evento
     */
    private void saveHosEvent(HosEvent event) {
        // Guardando Evento
        long id = Database.mHosDao.addEvent(event);

        // Guardando Evento
        if (id > 0) {
            // Only a positive row id means the insert worked. Otherwise the event is neither given
            // an id nor posted.
            Logtrack.e("ERROR", "Evento generado Ok internamente");

            // Actualizando Evento
            event.setId(id);

            // Posteando Evento
            postHostEvent(event);
        }
    }

    /*
     * Guardando Nuevo Evento HOS en el servidor
     */
    private void postHostEvent(final HosEvent hosEvent) {
        // Unlike the other HOS services here, this one posts directly through TravelController
        // instead of SendHosEventTask.
        TravelController.getInstance().onPostHosEvent(hosEvent, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                // Notificando inmediatamente
                if (response != null && response.getCodigo() == 200) {
                    // Actualizando fecha de procesado
                    hosEvent.setFechaHoraProceso(StringHelper.getTime());

                    // Actualizando Evento en la DB
                    int update = Database.mHosDao.updateHosEvent(hosEvent);

                    // fechaHoraProceso is set only when the body reports codigo 200, not on any
                    // HTTP success. Otherwise the row stays unprocessed.
                    if (update > 0) {
                        Logtrack.e("ERROR", "Evento generado Ok en Plataforma");
                    }
                }
            }

            // Failures are dropped here, with no retry from this service.
            @Override
            public void onFailure(final IOException ex, int statusCode) {}
        });
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.
     */
    @Override
    public void onDestroy() {
        // remove foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the ongoing notification.
            stopForeground(true);
        }
    }

    /**
     * Return the communication channel to the service.  May return null if clients can not bind to the service
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; it does not support binding.
        return null;
    }

}
