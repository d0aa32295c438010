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

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.AlertType;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;

import java.io.IOException;

/**
 * Servicio que se encarga de chequear el tiempo de conducción de un chofer
 */
public class DrivingTimeService extends Service {

    /**
     * Constantes
     */
    public static final String CHANNEL_NOTIFICATION_DRIVING_TIME = "com.dravavel.fleetsafetypro.services.DrivingTimeService";

    /**
     * Store Context
     */
    private Context mContext;

    /**
     * Store User
     */
    private User mUser;

    /**
     * Store Last Travel
     */
    private Travel mLastTravel;

    /**
     * Store Last Location
     */
    private Location mLastLocation;

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        mContext = this;
        // create Notification channel on Android 8 or upper (required for foreground service)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before the builder below refers to it by id. Each service in
            // this package uses its own channel and foreground id (122 to 125), so their ongoing
            // notifications never replace one another.
            createNotificationChannel();

            // Action to Activity
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the ongoing notification opens MainActivity. It uses request code 0 and no
            // flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // Create notification
            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_DRIVING_TIME)
                    .setContentTitle("Tiempo de manejo")
                    .setContentText("Evaluando tiempo m\u00e1ximo de manejo...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("")
                    .build();

            // start foreground service
            startForeground(125, notification);
        }
    }

    /**
     * Create foreground notification channel
     */
    private void createNotificationChannel() {
        // create notification channel (required for Android 8 or upper)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_NOTIFICATION_DRIVING_TIME,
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
        // get User
        mUser = UserController.getInstance().getUser();

        // Get Last Travel
        mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
        // Without a travel there is nothing to alert.
        if (mLastTravel == null) {
            return START_STICKY;
        }

        // Get Last Location
        mLastLocation = Database.mLocationDao.getLastLocationByTravel(mLastTravel.id);

        // Build Alert
        int evento = AlertType.TYPE_EXCESO_MANEJO;

        // get Penalty
        int penalty = BusinessHelper.getPenalty(evento, mUser.id);

        // The travel's last location supplies the id, position and speed copied below. Before
        // the first fix the location id is 0 and the position and speed stay unset.
        Alerta alerta = new Alerta(evento, StringHelper.getTime(), mLastLocation != null ? mLastLocation.id : 0, mLastTravel.id, penalty);
        if (mLastLocation != null) {
            alerta.latitud = mLastLocation.latitud;
            alerta.longitud = mLastLocation.longitud;
            alerta.velocidad = mLastLocation.speed;
        }
        // The UUID is derived from the user and sent with the alert. The server id arrives later
        // in apiId.
        alerta.uuid = BusinessHelper.createUUID(mUser);
        // The constructor takes the local travel id. The travel's server-side id is set here.
        alerta.apiTravelId = mLastTravel.apiId;

        // save Alert
        alerta.id = Database.mAlertDao.addAlert(alerta);

        // save Alert on Server
        saveAlertOnServer(alerta);

        // cancel driving service alarm
        ResourcesHelper.cancelAlarmDrivingService(mContext);

        // We want this service to continue running until it is explicitly stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Guardando Alerta en el Servidor
     */
    private void saveAlertOnServer(final Alerta alerta) {
        // The alert is already stored locally. Only on success are apiId and fechaHoraProceso
        // written back, so a failed post leaves the row without them.
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int statusCode) {
                // Updating Local Id
                alerta.apiId = response.getId();
                // This marks the moment the server confirmed the alert, not when it was raised.
                alerta.fechaHoraProceso = StringHelper.getTime();
                // Updating
                Database.mAlertDao.updateAlert(alerta);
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

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; it does not support binding.
        return null;
    }


}
