/*
 * Uploads a user's locally stored travel data that the server has not yet processed, then marks
 * each record done, retries it or deletes it. onStartCommand runs only with internet and a
 * "RUNNING" preference of 0, counts the pending items of each category with
 * checkIfSynchronizationIsNeeded, and sync starts the first category that has items. Travels,
 * alerts and locations chain: once a callback brings its category's count to 0, it calls the next
 * sync method (travels, then alerts, then locations, then not-finished travels). Discarded travels
 * and HOS events are sent when sync picks them as the first pending category. On Android O and
 * later the service runs in the foreground with a notification.
 */
package com.dravavel.fleetsafetypro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Sincroniza los datos de viaje con el servidor
 */
public class SyncDataService extends Service {

    private Intent mIntent;
    /**
     * Read once in onCreate, so every later onStartCommand on the same instance reuses this user
     * and the employee below.
     */
    private User mUser;
    private Empleado mEmployee;

    public static final String CHANNEL_NOTIFICATION_SYNC_DATA = "com.dravavel.fleetsafetypro.services.SyncDataService";

    /**
     * Pending item counts, filled by checkIfSynchronizationIsNeeded and decremented by the
     * callbacks. A count reaching exactly 0 is the trigger for the next category, so a decrement
     * is done only when an item is finished or dropped, never on a plain retry. The callbacks run
     * on OkHttp's threads at once, so each handles its answer under the service's lock; else two
     * could find a count at 0 and start the next category twice.
     */
    private int mTravelCount;
    private int mAlertCount;
    private int mLocationCount;
    private int mNotFinishedTravelsCount;
    private int mDiscardedTravelsCount;
    /**
     * Assigned only when the employee has a positive id; otherwise it keeps its earlier value,
     * which is 0 on a new instance.
     */
    private int mHosEventCount;

    @Override
    public void onCreate() {
        super.onCreate();
        mUser = UserController.getInstance().getUser();
        mEmployee = UserController.getInstance().getEmployee();

        // The channel is created before the notification is built because on O and later a
        // notification is tied to an existing channel by its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();

            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification =
                    new Notification.Builder(this, CHANNEL_NOTIFICATION_SYNC_DATA)
                            .setContentTitle("Máxima conducción continua")
                            .setContentText("Detectando cercanía a tiempo máximo de conducción continua...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("")
                    .build();

            // The notification shown under id 119 stays until onDestroy calls
            // stopForeground(true).
            startForeground(119, notification);
        }
    }

    private void createNotificationChannel() {
        // Running this on each onCreate does not add a second channel, since creating a channel
        // with an existing id does not make a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_SYNC_DATA,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);

        Logtrack.e("ERROR", "Iniciando servicio de sincronización");

        // A negative RUNNING value passes this test but fails the == 0 test below, so with RUNNING
        // at -1 the service neither syncs nor stops and just returns START_STICKY.
        if (DeviceHelper.isInternetAvailable(getApplicationContext()) &&
                (StorageHelper.getInstance().getLongPreferences("RUNNING") <= 0)) {
            //Si no hay viaje en curso

            if (StorageHelper.getInstance().getLongPreferences("RUNNING") == 0) {
                // Besides answering, this call fills the count fields that sync() and the
                // callbacks depend on, so it has to run before sync().
                if (checkIfSynchronizationIsNeeded()) {
                    DeviceHelper.showNotification(AppController.getInstance(),
                            getString(R.string.sync_title),
                            getString(R.string.sync_message));
                    sync();
                }
                else {
                    DeviceHelper.showNotification(AppController.getInstance(),
                            getString(R.string.sync_title),
                            "No existen datos por sincronizar");
                    // Nothing is left to send, so the repeating sync alarm and the service are stopped.
                    ResourcesHelper.cancelAlarmSyncService(getApplicationContext());
                    stopSelf();
                    // stopSelf does not end this method, so this still runs. IS_SYNC is set only
                    // when an earlier check found work, so seeing it now with nothing pending
                    // means that work is finished; the completion message is shown once and the
                    // key removed.
                    if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("IS_SYNC"))) {
                        DeviceHelper.showNotification(AppController.getInstance(),
                                getString(R.string.sync_title),
                                getString(R.string.complete_sync));
                        StorageHelper.getInstance().remove("IS_SYNC");
                    }
                }
            }
            // The uploads are asynchronous, so this returns while requests are still in flight;
            // their callbacks carry the chain forward.
            return START_STICKY;
        } else {
            // NO INTERNET CONNECTION OR TRAVEL RUNNING
            Logtrack.e("ERROR", "Sin internet o viaje en curso.");
            // Reached both without a connection and with a nonzero RUNNING value above 0; in
            // either case the user gets the no-sync notification.
            ResourcesHelper.cancelAlarmSyncService(getApplicationContext());
            Logtrack.e("ERROR", "Cancelando tarea de sincronización.");
            DeviceHelper.showNotification(AppController.getInstance(),
                    getString(R.string.sync_title),
                    getString(R.string.no_sync));
            stopSelf();
            return START_STICKY;
        }

    }

    /**
     * Returns true when any category has pending items and records IS_SYNC for a later run.
     * Long.valueOf throws NumberFormatException if the user id is not a decimal number.
     */
    private boolean checkIfSynchronizationIsNeeded() {
        if (mUser != null && !StringHelper.isEmpty(mUser.id)) {
            mTravelCount = Database.mTravelDao.fetchNotProcessedTravelsCountByUser(Long.valueOf(mUser.id));
            mAlertCount = Database.mAlertDao.fetchNotProcessedAlertsCountByUser(Long.valueOf(mUser.id));
            mLocationCount = Database.mLocationDao.fetchNotProcessedLocationsCountByUser(Long.valueOf(mUser.id));
            mNotFinishedTravelsCount = Database.mTravelDao.fetchNotFinishedTravelsCountByUser(Long.valueOf(mUser.id));
            mDiscardedTravelsCount = Database.mTravelDiscardedDao.fetchDiscardedTravelsCountByUser(Long.valueOf(mUser.id));
            if (mEmployee != null && mEmployee.getId() > 0)
                mHosEventCount = Database.mHosDao.fetchNotProcessedHosCountByEmployee(mEmployee.getId());
            Logtrack.e("ERROR", "TRAVELS: " + mTravelCount + " ALERTS: " + mAlertCount + " LOCATIONS: " + mLocationCount
                    + " SIN CERRAR: " + mNotFinishedTravelsCount + " DESCARTADOS: " + mDiscardedTravelsCount
                    + " HOS EVENT: " + mHosEventCount);

            if ((mTravelCount > 0) || (mAlertCount > 0) || (mLocationCount > 0) || (mNotFinishedTravelsCount > 0) ||
                    (mDiscardedTravelsCount > 0) || (mHosEventCount > 0)) {
                // Stored so that a later run that finds nothing pending can report that the sync
                // finished.
                StorageHelper.getInstance().putPreferences("IS_SYNC", "IS_SYNC");
                return true;
            }
        } else {
            DeviceHelper.showNotification(AppController.getInstance(),
                    getString(R.string.sync_title),
                    "Sin usuario para sincronizar");
            // With no user, onStartCommand takes its no-data branch, so the alarm is cancelled and
            // the service stops.
            return false;
        }

        return false;
    }

    /**
     * Only one category is started here, and in the fixed order below. For example, counts of 0
     * travels and 5 alerts start syncAlerts, and the later categories follow only through the
     * callbacks.
     */
    private void sync() {
        if (mTravelCount > 0) {
            syncTravels();
        }
        else if (mAlertCount > 0) {
            syncAlerts();
        }
        else if (mLocationCount > 0) {
            syncLocations();
        }
        else if (mNotFinishedTravelsCount > 0) {
            syncNotFinishedTravels();
        }
        else if (mDiscardedTravelsCount > 0) {
            syncDiscardedTravels();
        }
        else if (mHosEventCount > 0) {
            syncHosEvents();
        }
    }

    /**
     * Every travel is posted without waiting for the previous answer, so all requests are in
     * flight together and each callback decrements mTravelCount on its own.
     */
    private void syncTravels() {
        List<Travel> list = Database.mTravelDao.fetchNotProcessedTravelsByUser(Long.valueOf(mUser.id));
        if (list != null && list.size() > 0) {
            for (Travel travel : list) {
                saveTravelOnServer(travel);
            }
        }
    }

    /**
     * Besides sync(), this is also called from travel callbacks while they hold the service's
     * lock, so its database reads and posts then run on the callback thread.
     */
    private void syncAlerts() {
        List<Alerta> list = Database.mAlertDao.fetchNotProcessedAlertsByUser(Long.valueOf(mUser.id));
        if (list != null && list.size() > 0) {
            for (Alerta alert : list) {
                saveAlertOnServer(alert);
            }
        }
    }

    private void syncLocations() {
        List<Location> list = Database.mLocationDao.fetchNotProcessedLocationsByUser(Long.valueOf(mUser.id));
        if (list != null && list.size() > 0) {
            for (Location location : list) {
                // The speed is converted with getKmsSpeed and truncated toward zero by intValue;
                // the changed value is also in the object saved after the upload. A location
                // already retried was saved converted, so it is not converted again.
                if (location.retries == 0)
                    location.speed = Double.valueOf(BusinessHelper.getKmsSpeed(location.speed)).intValue();
                saveLocationOnServer(location);
            }
        }
    }

    private void syncNotFinishedTravels() {
        List<Travel> list = Database.mTravelDao.fetchNotFinishedTravelsByUser(Long.valueOf(mUser.id));
        if (list != null && list.size() > 0) {
            for (Travel travel : list) {
                // The app id is set on the object before it is sent, so the finish request carries
                // it.
                travel.appId = Constantes.SAFETY_APP_ID;
                saveFinishTravelOnServer(travel);
            }
        }
    }

    /**
     * Discarded travels come from their own table and are sent for deletion on the server.
     */
    private void syncDiscardedTravels() {
        List<Travel> list = Database.mTravelDiscardedDao.fetchAllDiscardedTravels(Long.valueOf(mUser.id));
        if (list != null && list.size() > 0) {
            for (Travel travel : list) {
                deleteTravelOnServer(travel);
            }
        }
    }

    private void syncHosEvents() {
        // sync reaches this only with mHosEventCount above 0, which is set only when mEmployee is
        // non-null with a positive id.
        List<HosEvent> list = Database.mHosDao.fetchAllNotProcessedHosEventsByEmployee(Long.valueOf(mEmployee.getId()));
        if (list != null && list.size() > 0) {
            for (HosEvent hosEvent : list) {
                saveHosEventOnServer(hosEvent);
            }
        }
    }

    /**
     * Returns the current time as day/month/year with a 24-hour clock, in the default time zone. A
     * new formatter is made per call because SimpleDateFormat must not be shared between threads,
     * and the callbacks run on several.
     */
    public String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * A travel counts as done only for a 200 code with a non-empty id other than "0". A 200 with
     * an empty or "0" id changes nothing, so the travel stays unprocessed and the count is not
     * decremented.
     */
    private void saveTravelOnServer(final Travel travel) {
        Logtrack.e("ERROR", "Enviando SAVE Travel");

        TravelController.getInstance().onPostTravel(travel, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse result, int code) {
                synchronized (SyncDataService.this) {
                    if (result != null && result.getGenericResponse() != null) {
                        if (result.getGenericResponse().getCodigo() == 200) {
                            Logtrack.e("ERROR", "SAVE Travel OK");
                            if (result.getId() != null && !StringHelper.isEmpty(result.getId()) && (result.getId().compareTo("0") != 0)) {
                                mTravelCount--;

                                travel.apiId = result.getId();
                                travel.fechaHoraProceso = getTime();
                                // Persists the server id and processing time on the local travel
                                // row.
                                Database.mTravelDao.updateApiTravel(travel);

                                //Actualización de los apis travels en tablas de locations y alerts
                                //para que puedan cerrar el viaje
                                Database.mLocationDao.updateApiTravelId(travel.apiId, travel.id);
                                Database.mAlertDao.updateApiTravelId(travel.apiId, travel.id);

                                // Checked after the id writes so that the alerts fetched next
                                // already carry the server travel id.
                                if (mTravelCount == 0) {
                                    syncAlerts();
                                }
                            }
                        } else {
                            Logtrack.e("ERROR", "ERR: " + result.getGenericResponse().getCodigo() + " MSJ: " + result.getGenericResponse().getMensaje());
                            // A 500 leaves the travel alone: no retry is counted and the count is
                            // not decremented, so the travel stays pending. Any other code, for
                            // example 404, goes through setTravelOnError.
                            if (result.getGenericResponse().getCodigo() != 500) {
                                setTravelOnError(travel);
                                if (mTravelCount == 0) {
                                    syncAlerts();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(IOException error, int code) {
                synchronized (SyncDataService.this) {
                    // A network failure is handled like a rejected request and uses up one retry.
                    setTravelOnError(travel);
                    if (mTravelCount == 0) {
                        syncAlerts();
                    }
                }
            }
        });
    }

    /**
     * Below the retry limit the travel is kept and its retry count raised, without a decrement, so
     * it stays pending. At or above the limit it is dropped from the count and its local row
     * deleted. A travel one retry below the limit is kept once more; its next failure deletes it.
     */
    private void setTravelOnError(Travel travel) {
        if (travel.retries >= Constantes.MAX_ENTITY_RETRIES) {
            mTravelCount--;
            Database.mTravelDao.deleteTravel(travel.id);
        } else {
            travel.retries = travel.retries + 1;
            travel.lastDatetimeRetry = getTime();
            // The same DAO method that stores the server id also persists the retry count and time
            // here.
            Database.mTravelDao.updateApiTravel(travel);
        }
    }

    private void saveFinishTravelOnServer(final Travel travel) {
        Logtrack.e("ERROR", "Enviando FINISH Travel");

        // On 200 or 401 the travel is closed locally. Any other code except 500 takes it off the
        // count without closing its row. A 500 or a network failure changes nothing.
        TravelController.getInstance().onUpdateTravel(travel, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse result, int code) {
                if (result != null) {
                    if ((result.getCodigo() == 200) || (result.getCodigo() == 401)) {
                        Logtrack.e("ERROR", "FINISH Travel OK");
                        mNotFinishedTravelsCount--;
                        travel.fechaHoraProcesoFin = StringHelper.getTime();

                        // Codigo 401 -> Cierre de Viaje por Deslogueo
                        // VIAJE CIERRA CON DATETIME DE CIERRE EQUIVOCADO POR EL DESLOGUEO
                        if (result.getCodigo() == 401) {
                            travel.fechaHoraProcesoFin = result.getMensaje();   // the message is the real end time when end the travel
                        }
                        // Saves the travel together with the end processing time chosen above.
                        Database.mTravelDao.closeTravel(travel);

                    } else if (result.getCodigo() != 500) {
                        mNotFinishedTravelsCount--;
                        Logtrack.e("ERROR", "ERR FINISH: " + result.getCodigo() + " MSJ: " + result.getMensaje());
                    }
                }
            }

            @Override
            public void onFailure(IOException error, int code) {

            }
        });
    }

    private void saveAlertOnServer(final Alerta alerta) {
        Logtrack.e("ERROR", "Enviando ALERT");

        // An alert with a local travel but no server travel id looks the id up first. If the
        // travel has none, updateApiTravelId deletes it and the alert is sent with a null
        // apiTravelId.
        if ((alerta.apiTravelId == null) && (alerta.travelId > 0)) {
            alerta.apiTravelId = updateApiTravelId(alerta.travelId);
        }

        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse result, int code) {
                synchronized (SyncDataService.this) {
                    if (result != null && result.getGenericResponse() != null) {
                        if (result.getGenericResponse().getCodigo() == 200) {
                            Logtrack.e("ERROR", "ALERT OK");

                            // The decrement and the database update happen under the lock, so
                            // another callback cannot see the count between them.
                            mAlertCount--;
                            alerta.apiId = result.getId();
                            alerta.fechaHoraProceso = getTime();
                            // The app id is assigned only after success and is stored together
                            // with the server id.
                            alerta.appId = Constantes.SAFETY_APP_ID;
                            Database.mAlertDao.updateAlert(alerta);

                            if (mAlertCount == 0) {
                                syncLocations();
                            }
                        } else {

                            Logtrack.e("ERROR", "ERR ALERT: " + result.getGenericResponse().getCodigo() + " MSJ: " + result.getGenericResponse().getMensaje());

                            // As with travels, a 500 is left for a later run without using a
                            // retry, while other error codes use one.
                            if (result.getGenericResponse().getCodigo() != 500) {
                                setAlertOnError(alerta);
                                if (mAlertCount == 0) {
                                    syncLocations();
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(IOException error, int code) {
                synchronized (SyncDataService.this) {
                    setAlertOnError(alerta);
                    if (mAlertCount == 0) {
                        syncLocations();
                    }
                }
            }
        });
    }

    /**
     * Same retry rule as setTravelOnError: kept with one more retry below the limit, and dropped
     * from the count and deleted at or above it.
     */
    private void setAlertOnError(Alerta alert) {
        if (alert.retries >= Constantes.MAX_ENTITY_RETRIES) {
            mAlertCount--;
            Database.mAlertDao.deleteAlertById(alert.id);
        } else {
            alert.retries = alert.retries + 1;
            alert.lastDatetimeRetry = getTime();
            Database.mAlertDao.updateAlert(alert);
        }
    }

    private void saveLocationOnServer(final Location location) {
        Logtrack.e("ERROR", "Enviando LOCATION Travel");

        // Resolves the server travel id the same way alerts do before the location is posted.
        if ((location.apiTravelId == null) && (location.travelId > 0)) {
            location.apiTravelId = updateApiTravelId(location.travelId);
        }

        TravelController.getInstance().onPostLocation(location, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse result, int code) {
                synchronized (SyncDataService.this) {
                    if (result != null && result.getGenericResponse() != null) {
                        if (result.getGenericResponse().getCodigo() == 200) {
                            Logtrack.e("ERROR", "LOCATION OK");
                            mLocationCount--;
                            location.apiId = result.getId();
                            location.fechaHoraProceso = getTime();
                            Database.mLocationDao.updateLocation(location);

                            // The last category in the chain; locations lead to the not-finished
                            // travels.
                            if (mLocationCount == 0) {
                                syncNotFinishedTravels();
                            }
                        } else {
                            Logtrack.e("ERROR", "ERR LOCATION: " + result.getGenericResponse().getCodigo() + " MSJ: " + result.getGenericResponse().getMensaje());
                            if (result.getGenericResponse().getCodigo() != 500) {
                                setLocationOnError(location);
                                if (mLocationCount == 0) {
                                    syncNotFinishedTravels();
                                }
                            }
                            result.getGenericResponse().getCodigo();

                        }
                    }
                }
            }

            @Override
            public void onFailure(IOException error, int code) {
                synchronized (SyncDataService.this) {
                    setLocationOnError(location);
                    if (mLocationCount == 0) {
                        syncNotFinishedTravels();
                    }
                }
            }
        });
    }

    /**
     * Same retry rule as for travels and alerts, applied to the location row.
     */
    private void setLocationOnError(Location location) {
        if (location.retries >= Constantes.MAX_ENTITY_RETRIES) {
            mLocationCount--;
            Database.mLocationDao.deleteLocationById(location.id);
        } else {
            location.retries = location.retries + 1;
            location.lastDatetimeRetry = getTime();
            Database.mLocationDao.updateLocation(location);
        }
    }

    private void deleteTravelOnServer(final Travel travel) {
        Logtrack.e("ERROR", travel.uuid);
        TravelController.getInstance().onDeleteTravel(travel, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse result, int code) {
                if (result != null) {
                    // Both 200 and 400 remove the local discarded row, so it is not sent again;
                    // other codes and failures leave it for a later run.
                    if ((result.getCodigo() == 400) || (result.getCodigo() == 200)) {
                        Database.mTravelDiscardedDao.deleteDiscardedTravel(travel.id);
                    }


                }
            }
            @Override
            public void onFailure(IOException error, int code) {
                Logtrack.e("ERROR", error.getMessage());
            }
        });
    }

    /**
     * Only a 200 marks the event processed by storing a processing time. mHosEventCount is not
     * changed here and no lock is taken.
     */
    private void saveHosEventOnServer(final HosEvent hosEvent) {
        TravelController.getInstance().onPostHosEvent(hosEvent, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse result, int code) {
                if (result != null) {
                    if (result.getCodigo() == 200) {
                        hosEvent.setFechaHoraProceso(StringHelper.getTime());
                        Database.mHosDao.updateHosEvent(hosEvent);
                    }
                }
            }
            @Override
            public void onFailure(IOException error, int code) {

            }
        });
    }

    /**
     * Returns the travel's server id, or null when it has none.
     */
    private String updateApiTravelId(long travelId) {
        Logtrack.e("ERROR", "Intentando actualizar apiTravelId");
        // Looks up the local travel that the alert or location belongs to.
        Travel travel = Database.mTravelDao.getTravel(travelId);
        if (travel != null && !StringHelper.isEmpty(travel.apiId)) {
            // All alert and location rows of the travel get the id at once. Objects already loaded
            // into the current list still hold null and resolve the id again when their turn
            // comes.
            int affectedAlrt = Database.mAlertDao.updateApiTravelId(travel.apiId, travel.id);
            int affectedLoc = Database.mLocationDao.updateApiTravelId(travel.apiId, travel.id);
            Logtrack.e("ERROR", "Affected Rows: Alerts: "+affectedAlrt+" / Locations: "+affectedLoc);
            return travel.apiId;
        } else {
            Logtrack.e("ERROR", "Descartando viaje...");
            //Borramos viajes en error inicial. Sin id de api
            if (travel != null) {
                // The caller still posts its alert or location, now with a null apiTravelId.
                Database.mTravelDao.deleteTravel(travel.id);
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the foreground notification posted in onCreate on the same Android versions.
            stopForeground(true);
        }
    }
}
