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
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.dravavel.fleetsafetypro.task.SendHosEventTask;

/**
 * Servicio que se encarga de chequear el tiempo máximo de conducción
 */
public class HosMaxDrivingTimeService extends Service {

    /**
     * Constantes
     */
    public static final String CHANNEL_NOTIFICATION_MAX_DRIVING = "com.dravavel.fleetsafetypro.services.HosMaxDrivingTimeService";

    /**
     * Store Context
     */
    private Context mContext;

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
            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_MAX_DRIVING)
                    .setContentTitle("M\u00e1xima conducci\u00f3n continua")
                    .setContentText("Detectando cercan\u00eda a tiempo m\u00e1ximo de conducci\u00f3n continua...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("")
                    .build();

            // start foreground service
            startForeground(122, notification);
        }
    }

    /**
     * Create foreground notification channel
     */
    private void createNotificationChannel() {
        // create notification channel (required for Android 8 or upper)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_NOTIFICATION_MAX_DRIVING,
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
        // create Notification
        DeviceHelper.createNotification(getApplicationContext(), "CONDUCCI\u00d3N CONTINUA",
                getString(R.string.hos_max_continuous_driving));

        // play MP3
        DeviceHelper.playMP3(getApplicationContext(), R.raw.maxima_continua);

        // sending event (7: máxima conducción continua)
        buildHosEvent(HosType.HOS_MAX_DRIVING_CONTINUOUS, false);

        // Stopping Self
        stopSelf();

        // return sticky
        return START_STICKY;
    }

    /*
     * HOS ->> Habilitado
     * Registra los parametros HOS; siempre se trabaja con HOS
     */
    public boolean haveParameters() {
        // Captura de parametros, para crear nuevos eventos
        String workWithHos = StorageHelper.getInstance().getPreferences("hos.genera.jornada.laboral");
        // These values are read only for the log line. The return value does not depend on them.
        String workingDay = StorageHelper.getInstance().getPreferences("hos.horas.jornada.laboral");
        String driving = StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.continuo");
        String breaking = StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario");
        String drivingWeekly = StorageHelper.getInstance().getPreferences("hos.horas.manejo.semanal");
        String breakNight = StorageHelper.getInstance().getPreferences("hos.horas.descanso.nocturno");

        // Debugging
        Logtrack.e("ERROR", "PARAMS: " +
                "workWithHos" + workWithHos + " " +
                "| workingDay" + workingDay + " " +
                "| driving" + driving + " " +
                "| breaking" + breaking + " " +
                "| drivingWeekly" + drivingWeekly + " " +
                "| breakNight" + breakNight
        );

        // This always returns true, and onStartCommand checks nothing itself. Every start
        // therefore alerts and records event 7, and the timing of whatever starts the service
        // decides when that happens.
        return true;
    }

    /*
     * Generacion del los NUEVOS EVENTOS HOS
     */
    public void buildHosEvent(int type, boolean isOffTime) {
        // Verificando que se pueda citar HOS
        if (haveParameters() && UserController.getInstance().getEmployee() != null
                && UserController.getInstance().getEmployee().getVehiculo() != null) {
            // Construyendo Evento
            HosEvent event = new HosEvent();
            event.setAppId(Constantes.SAFETY_APP_ID);
            // Without a logged-in employee with a vehicle no event is made.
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
        } else {
            Logtrack.e("ERROR", "No posee par\u00e1metros para trabajar con HOS");
        }
    }

    /**
     * Guardando Evento
     */
    private void saveHosEvent(HosEvent event) {
        // Guardando Evento
        long id = Database.mHosDao.addEvent(event);

        // Guardando Evento
        if (id > 0) {
            // Only a positive row id leads to sending. The task gets the application context,
            // which outlives this service since stopSelf follows right after.
            Logtrack.e("ERROR", "Evento " + HosType.printEvent(event.getType()) + " generado Ok internamente");

            // Actualizando Evento
            event.setId(id);

            // Enviando Evento al servidor
            new SendHosEventTask(AppController.getInstance()).execute(event);
        }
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
