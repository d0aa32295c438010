/*
 * Runs as a long-lived Android service that receives high-accuracy fused location fixes from a
 * Google Play services client and turns them into travel records. onCreate prepares the request,
 * the client, the cached geofences and, on API 26 and up, a foreground notification.
 * onStartCommand takes a wake lock and connects, and onConnected subscribes this service to
 * updates. Each fix in onLocationChanged may update geofence states, and while the shared
 * "RUNNING" preference is positive it is stored, checked for abrupt speed changes and speeding,
 * posted to the server and broadcast inside the app. The START_TRAVEL and IS_SPEEDING preferences
 * carry travel state between fixes and are settled in onDestroy.
 */
package com.dravavel.fleetsafetypro.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.maps.GeoApiContext;
import com.google.maps.RoadsApi;
import com.google.maps.model.LatLng;
import com.google.maps.model.SpeedLimit;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.DashBoardActivity;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.AlertType;
import com.dravavel.fleetsafetypro.model.TrackingModeType;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Geocerca;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own connection, failure and location listener, so the client built in
 * buildGoogleApiClient and the updates requested in onConnected all call back into this one
 * instance and share its fields.
 */
public class TrackerService extends Service implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Returned from onBind, so clients in the same process get this service through LocalBinder.
     */
    private IBinder mBinder = new LocalBinder();
    public static final String BROADCAST_ACTION = "LAST_LOCATIONS";
    /**
     * Broadcast intent that is replaced with a fresh one before each send, so extras from an
     * earlier geofence or location broadcast are not carried over.
     */
    private Intent mIntent;
    public static final String CHANNEL_NOTIFICATION_TRACK = "com.dravavel.fleetsafetypro.services.TrackerService";

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Set from the moment connect() is requested until a suspension, a failure or onDestroy resets
     * it. onStartCommand skips connecting while it is set, and onConnected leaves it set.
     */
    private boolean mInProgress;
    /**
     * Travel that new locations and alerts are attached to. It is reloaded from the database
     * whenever it is null or has no positive server id yet.
     */
    private Travel mLastTravel;
    private User mUser;

    /**
     * Last fix that was stored. It is used to skip repeated coordinates, to compare speeds for
     * abrupt maneuvers and as the position of the end-of-travel alert.
     */
    private Location mLastLocation;
    /**
     * Fastest stored location of the current speeding stretch, together with its getKmsSpeed
     * value. The pair is reported, and the speed reset to 0, once speed falls back under the
     * threshold.
     */
    private Location mMaxSpeedLocation;
    private double mMaxSpeedRegistered;

    /**
     * Computed once in onCreate. When it is false the client is never connected and onDestroy
     * skips disconnecting it.
     */
    private Boolean servicesAvailable = false;
    /**
     * Read from preferences in each onStartCommand. onLocationChanged checks geofences only when
     * it equals the geofencing tracking value.
     */
    private int mTrackingMode;

    /**
     * Built in onCreate with the maps key and used by checkLimitSpeed for Roads API speed limit
     * queries.
     */
    private GeoApiContext mGeoApiContext;
    /**
     * Positions waiting for a speed limit query. The list is cleared only after a query succeeds,
     * so positions from a failed query are sent again with the next one.
     */
    private List<LatLng> mPositions;

    /**
     * Loaded in onCreate and reloaded on every checkGeofencingEvents call, so states written there
     * are seen on the next fix.
     */
    private List<Geocerca> mGeocercas;

    /**
     * Id last passed to startForeground by createAndShowForegroundNotification; it is 0 until the
     * first call.
     */
    private int lastShownNotificationId;

    /**
     * Partial wake lock created and acquired in onStartCommand and released in onDestroy. It keeps
     * the CPU running for location handling while the screen is off.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Static so players started for the end sound stay referenced until their completion listener
     * releases them.
     */
    private static Set<MediaPlayer> activePlayers = new HashSet<>();
    /**
     * Sets up what needs no start command: the location request, the availability check, the user,
     * the Roads context, the position buffer, the client and the cached geofences. On API 26 and
     * up it also enters the foreground.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mInProgress = false;

        // Asks for high-accuracy updates within the interval bounds from Constantes. The request
        // is only handed to the client in onConnected.
        mLocationRequest = LocationRequest .create();
        mLocationRequest.setInterval(Constantes.UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(Constantes.FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mIntent = new Intent(BROADCAST_ACTION);

        servicesAvailable = servicesConnected();

        // mUser must be non-null by the time onStartCommand runs, because that method reads
        // mUser.id without a check.
        mUser = UserController.getInstance().getUser();
        mGeoApiContext = getGeoContext();

        mPositions = new ArrayList<>();

        // Builds the client but does not connect it; connecting waits for onStartCommand.
        setUpLocationClientIfNeeded();

        mGeocercas = Database.mGeofenceDao.fetchAllGeofences();


        // The channel is created here before the notification below is built on it. Because this
        // runs first, the later prepareChannel call finds the channel already present, and the low
        // importance passed there is not applied.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, 0);

            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_TRACK)
                    .setContentTitle("Trackeando")
                    .setContentText("Recuperando información del viaje...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();
            // Enters the foreground with notification 118. createAndShowForegroundNotification
            // then calls startForeground again with id 150 and a notification on the same channel.
            startForeground(118, notification);
            createAndShowForegroundNotification(this, 150);
        }
    }

    /**
     * Promotes the service to the foreground with an ongoing notification under notificationCode,
     * then cancels the previously shown id if it differs. On the first call from onCreate,
     * lastShownNotificationId is still 0, so cancel(0) is issued and 150 is recorded.
     */
    private void createAndShowForegroundNotification(Service service, int notificationCode) {

        NotificationCompat.Builder notificationBuilder =
                TrackerService.getNotificationBuilder(service, CHANNEL_NOTIFICATION_TRACK,
                        NotificationManager.IMPORTANCE_LOW);

        notificationBuilder
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_truck)
                .setContentTitle(service.getString(R.string.on_travel_title))
                .setContentText(service.getString(R.string.registering_travel));

        service.startForeground(notificationCode, notificationBuilder.build());
        if (notificationCode != lastShownNotificationId) {
            final NotificationManager nm = (NotificationManager)
                    service.getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(lastShownNotificationId);
        }
        lastShownNotificationId = notificationCode;
    }

    /**
     * On API 26 and up, returns a builder bound to channelId after creating the channel if it is
     * missing. Older versions have no channels, so the channel-less constructor is used there.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context,
                                                                    String channelId, int importance) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Creates the channel only when none exists under id, so an existing channel keeps its
     * settings. If no NotificationManager is available it does nothing.
     */
    @TargetApi(26)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.app_name);
        String description = context.getString(R.string.safety_score);
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);

            if (nChannel == null) {
                nChannel = new NotificationChannel(id, appName, importance);
                nChannel.setDescription(description);

                nm.createNotificationChannel(nChannel);
            }
        }
    }

    /**
     * Registers the tracking channel at default importance. Calling this again with the same id on
     * a later service start does not add a second channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_TRACK,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Requests only the location services API and routes connection and failure callbacks to this
     * service. It must have run before onStartCommand uses the client.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns true only when Google Play services reports SUCCESS. Any other status code counts as
     * unavailable.
     */
    private boolean servicesConnected() {
        int resultCode =
                GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(this);

        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on every start request. It rereads the tracking mode and the last travel, makes sure
     * the wake lock is held, and starts a connection when services exist, the client is not
     * connected and no attempt is pending. START_STICKY asks the system to restart the service
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logtrack.e("ERROR", "Iniciando el servicio de Tracking");
        mTrackingMode =  StorageHelper.getInstance().getIntPreferences("KEY_MODE_REPORT_POSITION_SELECTED");
        // Depends on mUser from onCreate. The travel loaded here may be null until one exists.
        mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // The lock is created once per instance and acquire is skipped while it is held. This
        // keeps repeated start commands from stacking acquisitions that the single release in
        // onDestroy could not undo.
        if (this.mWakeLock == null) {
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        }

        if (!this.mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        // A suspended connection leaves no client; setUpLocationClientIfNeeded builds a new one.
        if (servicesAvailable && (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) && !mInProgress) {
            setUpLocationClientIfNeeded();
            // Given the outer check, this connects whenever the client is not yet connected.
            // Setting mInProgress first stops another start command from issuing a second connect
            // before a callback arrives.
            if(!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting() && !mInProgress){
                mInProgress = true;
                mGoogleApiClient.connect();
            }
        }
        return START_STICKY;
    }

    /**
     * Keeps an existing client, so a new one is built only after onConnectionSuspended or
     * onDestroy has set the field to null.
     */
    private void setUpLocationClientIfNeeded() {
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
    }

    /**
     * Limits Roads API calls to one query per second and gives each request 10 seconds to connect,
     * read and write before it fails.
     */
    private GeoApiContext getGeoContext() {
        return new GeoApiContext.Builder()
                .queryRateLimit(1)
                .apiKey(getString(R.string.google_maps_api_key))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Handles each fix in two stages. Geofence checks run whether or not a travel is running.
     * Travel recording runs only while the RUNNING preference is positive.
     */
    @Override
    public void onLocationChanged(android.location.Location location) {
        // A fix whose latitude or longitude is exactly 0 is treated as having no position and
        // skips the geofence checks.
        if(location != null && location.getLatitude()  != 0 &&  location.getLongitude() != 0) {
            if (mTrackingMode == TrackingModeType.GeofencingTracking.getValue()) {

                if (mGeocercas != null && mGeocercas.size() > 0) {
                    checkGeofencingEvents(location);
                }
            }
        }

        if(StorageHelper.getInstance().getLongPreferences("RUNNING") > 0) {
            if (mLastTravel == null)
                mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));

            if (mUser == null)
                mUser = UserController.getInstance().getUser();

            // Only fixes with a reported accuracy under 20 meters are recorded. A fix reporting 25
            // m is dropped, and nothing else in this block runs for it.
            if (location != null
                    && location.getLatitude() != 0
                    && location.getLongitude() != 0
                    && location.getAccuracy() < 20
                    ) {
                if (mLastTravel != null && mUser != null) {
                    // A fix at the same coordinates as the last stored one is not stored again, so
                    // a stationary vehicle adds no rows.
                    if (mLastLocation == null
                            || (location.getLatitude() != mLastLocation.latitud
                            || location.getLongitude() != mLastLocation.longitud)) {
                        // The fix's speed is rounded before storage, and mLastTravel.id links the
                        // row to the local travel.
                        Location dataLocation = new Location(mLastTravel.id, location.getLatitude(), location.getLongitude(), StringHelper.getTime(), Math.round(location.getSpeed()));
                        dataLocation.uuid = BusinessHelper.createUUID(mUser);
                        dataLocation.apiTravelId = mLastTravel.apiId;
                        dataLocation.appId = Constantes.SAFETY_APP_ID;
                        // The id returned by addLocation is checked later. Only rows with a
                        // positive id raise the start alert, are posted to the server and are
                        // broadcast.
                        dataLocation.id = Database.mLocationDao.addLocation(dataLocation);
                        // Acceleration and braking are judged only against a real previous
                        // position, and only when the two timestamps are more than 0 and fewer
                        // than MAX_DIFF_SPEED_TIME seconds apart. This keeps a stale last position
                        // from counting as a sudden change.
                        if (mLastLocation != null && mLastLocation.latitud != 0 && mLastLocation.longitud != 0) {
                            long differenceSeconds = BusinessHelper.diffSeconds(mLastLocation, dataLocation);
                            if (differenceSeconds > 0 && differenceSeconds < Constantes.MAX_DIFF_SPEED_TIME) {
                                // For example, if getKmsSpeed gives 30 for the last location and
                                // 58 for this one, the difference is 28 and an acceleration alert
                                // is raised. Going from 60 to 34 gives -26 and a braking alert,
                                // and a change of 24 raises neither.
                                double difference = checkAbruptManeuver(mLastLocation, dataLocation);
                                // abrupt acceleration
                                if (difference >= 25) {
                                    createAlert(AlertType.TYPE_ACELERACION_BRUSCA, dataLocation);
                                }

                                // hard braking
                                if (difference <= -25) {
                                    createAlert(AlertType.TYPE_FRENADA_BRUSCA, dataLocation);
                                }
                            }
                        }

                        // Opens the dashboard when the previous location moved faster than 10 by
                        // getKmsSpeed, the modo.dashboard preference holds a positive integer, and
                        // the app reports no visible activity. The new-task flag is required to
                        // start an activity from a service.
                        if (mLastLocation != null && BusinessHelper.getKmsSpeed(mLastLocation.speed) > 10 &&
                                !StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("modo.dashboard"))
                                && Integer.valueOf(StorageHelper.getInstance().getPreferences("modo.dashboard")) > 0) {

                            if (!AppController.getInstance().isActivityVisible()) {

                                Intent intent = new Intent(this, DashBoardActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }

                        // start of travel alert, sent once
                        if (StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("START_TRAVEL"))
                                && dataLocation.id > 0) {
                            createAlert(AlertType.TYPE_INICIO_VIAJE, dataLocation);
                            StorageHelper.getInstance().putPreferences("START_TRAVEL", "START_TRAVEL");
                        }
                        // Updated before the speeding check, so mMaxSpeedLocation below takes the
                        // location just stored.
                        mLastLocation = dataLocation;
                        double newSpeed = BusinessHelper.getKmsSpeed(dataLocation.speed);
                        // The threshold comes from a per-user preference that defaults to 50. With
                        // no stored value, speeds of 55 then 62 set IS_SPEEDING and keep 62 with
                        // its location as the maximum. A later 45 raises one speeding alert at
                        // that location, clears the mark and resets the maximum.
                        if (newSpeed > Double.valueOf(StorageHelper.getInstance().getPreferences("ALERT_PREF_SPEED_" + mUser.id, "50"))) {
                            StorageHelper.getInstance().addMark("IS_SPEEDING");
                            if (newSpeed > mMaxSpeedRegistered) {
                                mMaxSpeedRegistered = newSpeed;
                                mMaxSpeedLocation = mLastLocation;
                            }
                        } else {
                            // speeding ended: report the fastest location
                            if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("IS_SPEEDING"))) {
                                // If the maximum location has no positive id, the mark stays and
                                // the alert waits for a later fix below the threshold.
                                if (mMaxSpeedLocation != null && mMaxSpeedLocation.id > 0) {
                                    createAlert(AlertType.TYPE_EXCESO_VELOCIDAD, mMaxSpeedLocation);
                                    StorageHelper.getInstance().remove("IS_SPEEDING");
                                    mMaxSpeedRegistered = 0;
                                }
                            }
                        }

                        // Before posting, a travel without a positive server id is reloaded, since
                        // one may have been assigned after it was cached.
                        if (dataLocation.id > 0) {
                            if (mLastTravel == null || mLastTravel.id == 0 || StringHelper.isEmpty(mLastTravel.apiId) || Integer.valueOf(mLastTravel.apiId).compareTo(0) == 0) {
                                mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
                            }
                            // The location is posted only once the travel has a positive server
                            // id; otherwise it stays only in the local database.
                            if (mLastTravel.id > 0 && !StringHelper.isEmpty(mLastTravel.apiId) && Integer.valueOf(mLastTravel.apiId) > 0) {
                                // Posts a copy that carries the stored row's id, with the speed
                                // passed through getIntSpeed and the travel's current server id.
                                // This lets the success handler write the server id back under the
                                // id returned by addLocation.
                                Location locationSrv = new Location();
                                locationSrv.id = dataLocation.id;
                                locationSrv.apiId = dataLocation.apiId;
                                locationSrv.speed = BusinessHelper.getIntSpeed(dataLocation.speed);
                                locationSrv.apiTravelId = mLastTravel.apiId;
                                locationSrv.appId = dataLocation.appId;
                                locationSrv.fechaHora = dataLocation.fechaHora;
                                locationSrv.fechaHoraProceso = dataLocation.fechaHoraProceso;
                                locationSrv.lastDatetimeRetry = dataLocation.lastDatetimeRetry;
                                locationSrv.latitud = dataLocation.latitud;
                                locationSrv.longitud = dataLocation.longitud;
                                locationSrv.travelId = dataLocation.travelId;
                                locationSrv.uuid = dataLocation.uuid;
                                locationSrv.retries = dataLocation.retries;
                                saveLocationOnServer(locationSrv);
                            }
                                // Broadcasts to this app's package only, carrying the stored
                                // location, whether or not it was posted.
                                mIntent = new Intent(BROADCAST_ACTION);
                                mIntent.setPackage(getPackageName());
                                mIntent.putExtra("LAST_LOCATIONS", dataLocation);
                                sendBroadcast(mIntent);
                            }
                        }
                    }
                }
            }
        }

    /**
     * Compares the fix with each geofence from the database and records a state of 0 or 1 for each
     * one. It acts when the state changed, or on every fix inside a geofence while a travel is
     * running. Exits raise an alert only when no travel is running, while entries during a travel
     * raise an alert and may end the travel.
     */
    private synchronized void checkGeofencingEvents(android.location.Location location) {
        mGeocercas = Database.mGeofenceDao.fetchAllGeofences();
        for(Geocerca geocerca: mGeocercas){
            int lastRecordedState = geocerca.getEstado();
            // A provider-less Location serves only as a point for distanceTo.
            android.location.Location geocercaLocation = new android.location.Location("");
            geocercaLocation.setLatitude(Double.valueOf(geocerca.getLatitud()));
            geocercaLocation.setLongitude(Double.valueOf(geocerca.getLongitud()));

            // state 1 = inside the geofence (within 200 m), 0 = outside
            int distanceFromLastLocation = Math.round(location.distanceTo(geocercaLocation));
            if (distanceFromLastLocation >= 200) {
                geocerca.setEstado(0);
            }else {
                geocerca.setEstado(1);
            }

            // The new state is written before the comparison, so the next fix compares against it
            // even when no event follows.
            Database.mGeofenceDao.updateGeofence(geocerca);

            if(lastRecordedState != geocerca.getEstado() ||
                    (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0
                            && geocerca.getEstado() == 1)){

                geocerca.setUltimaActualizacion(StringHelper.getTime());
                Database.mGeofenceDao.updateGeofence(geocerca);
                Logtrack.e("ERROR","Hubo un cambio de estado en geocerca " + geocerca.getDescripcion() + " Estado: " + String.valueOf(geocerca.getEstado()));
                mIntent = new Intent(BROADCAST_ACTION);
                mIntent.setPackage(getPackageName());
                // The alert position carries only the fix coordinates, with no stored location id.
                Location alertLocation = new Location();
                alertLocation.latitud = location.getLatitude();
                alertLocation.longitud = location.getLongitude();
                // A change from 1 to 0 raises the exit alert and its broadcast only when no travel
                // is running.
                if(lastRecordedState == 1 && geocerca.getEstado() == 0
                        && StorageHelper.getInstance().getLongPreferences("RUNNING") == 0){
                    Logtrack.e("ERROR", "Entrando en salida Geofencing");
                    createAlert(AlertType.TYPE_EXIT_GEOFENCE, alertLocation);
                    mIntent.putExtra("GEOFENCE_NEW_EVENT_KEY", "SALIDA DE BASE");
                    sendBroadcast(mIntent);
                }
                // While a travel runs, this branch repeats on every fix inside the geofence, and
                // each time raises an entry alert.
                if ((lastRecordedState == 0 && geocerca.getEstado() == 1)
                        || (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0 && geocerca.getEstado() == 1)){
                    if(StorageHelper.getInstance().getLongPreferences("RUNNING") > 0){
                        createAlert(AlertType.TYPE_ENTER_GEOFENCE, alertLocation);
                    }

                    // In the background an entry ends the running travel outright: summary,
                    // finish, save, end sound, then stopSelf(), whose onDestroy raises the
                    // end-of-travel alert 1.
                    if (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0 && AppController.getInstance().isAppIsInBackground()) {
                        Logtrack.e("ERROR", "SERVICIO EN BACKGROUND");
                        BusinessHelper.buildSummary(mLastTravel, UserController.getInstance().getUser());
                        BusinessHelper.finishTravel(getApplicationContext(), mLastTravel);
                        Database.mTravelDao.updateTravel(mLastTravel);
                        // The end sound's completion listener releases the player and calls
                        // System.exit(0), ending the process.
                        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.end);
                        activePlayers.add(mp);
                        mp.setOnCompletionListener(releaseOnFinishListener);
                        mp.start();
                        stopSelf();

                    } else {
                        // When the app is not in the background, the entry is only broadcast,
                        // together with the geofence description.
                        mIntent.putExtra("GEOFENCE_NEW_EVENT_KEY", "ENTRADA EN BASE");
                        mIntent.putExtra("GEOFENCE_ID_KEY", geocerca.getDescripcion());
                        Logtrack.e("ERROR", "SERVICIO NO EN BACKGROUND");
                        sendBroadcast(mIntent);
                    }
                }
            }

        }

    }

    /**
     * Builds an alert from the location and the current travel, with the penalty score from
     * getPenalty for this alert type and user. It stores the alert and returns it with the id from
     * addAlert. The end-of-travel alert is stamped with getDelayTime(-5) instead of the current
     * time. mLastTravel must be non-null; createAlert checks this before calling.
     */
    private Alerta saveAlertOnDB(int alertId, Location location, boolean isLastPosition){
        int alertScore = BusinessHelper.getPenalty(alertId, mUser.id);
        String fechaHora =  StringHelper.getTime();
        if(alertId == AlertType.TYPE_FIN_VIAJE)
            fechaHora = StringHelper.getDelayTime(-5);

        Alerta alerta = new Alerta(alertId, fechaHora, location.id, location.travelId, alertScore);
        // The travel fields come from mLastTravel rather than from the location.
        alerta.travelId = mLastTravel.id;
        alerta.latitud = location.latitud;
        alerta.longitud = location.longitud;
        alerta.velocidad = location.speed;
        alerta.uuid = BusinessHelper.createUUID(mUser);
        alerta.appId = Constantes.SAFETY_APP_ID;
        alerta.apiTravelId = mLastTravel.apiId;
        // createAlert passes false, so this method sets no process time for those alerts;
        // saveAlertOnServer sets one on success.
        if(isLastPosition)
            alerta.fechaHoraProceso = StringHelper.getTime();
        alerta.id = Database.mAlertDao.addAlert(alerta);
        return alerta;
    }

    /**
     * Stores the alert locally whenever a travel exists, and posts it only when the travel has a
     * positive server id. A travel without one is reloaded first, which needs mUser to be
     * non-null.
     */
    private void createAlert(int alertId, Location location) {
        if (mLastTravel == null || mLastTravel.id == 0 || StringHelper.isEmpty(mLastTravel.apiId) || Integer.valueOf(mLastTravel.apiId).compareTo(0) == 0) {
            mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
        }
        if (mLastTravel != null) {
            Alerta createdAlerta = saveAlertOnDB(alertId, location, false);
            if (mLastTravel.id > 0 && !StringHelper.isEmpty(mLastTravel.apiId) && Integer.valueOf(mLastTravel.apiId) > 0) {
                saveAlertOnServer(createdAlerta);
            }
        }
    }

    /**
     * Returns the speed change between two locations in getKmsSpeed units. A positive value means
     * speeding up and a negative one slowing down.
     */
    private double checkAbruptManeuver(Location lastLocation, Location newLocation) {
        double lastSpeed = BusinessHelper.getKmsSpeed(lastLocation.speed);
        double newSpeed = BusinessHelper.getKmsSpeed(newLocation.speed);
        return newSpeed - lastSpeed;
    }

    /**
     * Shared by every end-sound player. After releasing the player and removing it from
     * activePlayers, it calls System.exit(0), ending the app process.
     */
    MediaPlayer.OnCompletionListener releaseOnFinishListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
            activePlayers.remove(mp);
            System.exit(0);
        }
    };

    /**
     * Requires network access. It adds the location to the buffer, asks the Roads API for the
     * limits of all buffered positions, and raises a speeding alert for each returned limit below
     * the current speed. With limits of 60 and 80 at a speed of 70, one alert is raised. Any
     * exception is logged and the buffer is kept.
     */
    private synchronized void checkLimitSpeed(Location location){
        if(!DeviceHelper.isInternetAvailable(getApplicationContext())) return;
        if(mPositions == null) return;

        mPositions.add(new LatLng(location.latitud, location.longitud));
        if(mPositions.size() < 1) return;

        LatLng[] positions = mPositions.toArray(new LatLng[mPositions.size()]);

        try {
            // await() blocks the calling thread until the request finishes or its timeouts expire.
            SpeedLimit[] results = RoadsApi.speedLimits(mGeoApiContext, positions).await();
            for(SpeedLimit speedLimit: results){
                Logtrack.e("ERROR", String.valueOf(speedLimit.speedLimit));
                if (BusinessHelper.getKmsSpeed(location.speed) > speedLimit.speedLimit )
                    createAlert(AlertType.TYPE_EXCESO_VELOCIDAD,location);
                else
                    Logtrack.e("ERROR", "No hay exceso Velocidad actual: " + String.valueOf(BusinessHelper.getKmsSpeed(location.speed)));

            }
            mPositions.clear();
        }

        catch (Exception ex) {
            Logtrack.e("ERROR", ex.getMessage());
        }
    }

    /**
     * Posts asynchronously. On a body code of 200 it stores the server id and process time on the
     * same Alerta and updates it in the database. Failures, other codes and empty bodies change
     * nothing.
     */
    private synchronized void saveAlertOnServer(final Alerta alerta){
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int responseHttpCode) {
                if (response != null && response.getGenericResponse() != null) {
                    if (response.getGenericResponse().getCodigo() == 200) {
                        alerta.apiId = response.getId();
                        alerta.fechaHoraProceso = StringHelper.getTime();
                        Database.mAlertDao.updateAlert(alerta);
                    }
                }
            }

            @Override
            public void onFailure(IOException exception, int responseHttpCode) {

            }
        });
    }

    /**
     * Same flow as saveAlertOnServer. On a body code of 200, the copy's server id and process time
     * are written back through updateLocation.
     */
    private synchronized void saveLocationOnServer(final Location location) {
        TravelController.getInstance().onPostLocation(location, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int responseHttpCode) {
                if (response != null && response.getGenericResponse() != null) {
                    if (response.getGenericResponse().getCodigo() == 200) {
                        location.apiId = response.getId();
                        location.fechaHoraProceso = StringHelper.getTime();
                        Database.mLocationDao.updateLocation(location);
                    }
                }
            }

            @Override
            public void onFailure(IOException exception, int responseHttpCode) {

            }
        });
    }

    /**
     * Bound clients receive LocalBinder. Binding does not start location updates, which depend on
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Hands out the service object itself, so it is only usable by callers in the same process.
     */
    public class LocalBinder extends Binder {
        public TrackerService getServerInstance() {
            return TrackerService.this;
        }
    }

    /**
     * Closes the travel when the service stops. It raises the end alert if a start alert was sent,
     * clears the speeding mark, disconnects the client and releases the wake lock.
     */
    @Override
    public void onDestroy() {
        mInProgress = false;
        // With no stored fix this session, the end alert uses the travel's last stored location.
        // If the travel has none, it uses a point at 0,0 with speed 0, stamped now.
        if(mLastLocation == null && mLastTravel != null){
            mLastLocation = Database.mLocationDao.getLastLocationByTravel(mLastTravel.id);
            if(mLastLocation == null){
                mLastLocation = new Location(mLastTravel.id, 0.0, 0.0, StringHelper.getTime(), 0);
            }
        }
        // end of travel alert, sent once: only for a travel whose start alert was sent
        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("START_TRAVEL"))) {
            createAlert(AlertType.TYPE_FIN_VIAJE, mLastLocation);
            StorageHelper.getInstance().remove("START_TRAVEL");
        }
        // Cleared even when no end alert is sent, so a speeding stretch still open at stop is not
        // reported later or carried into the next travel.
        StorageHelper.getInstance().remove("IS_SPEEDING");

        if (servicesAvailable && mGoogleApiClient != null) {
            // Callbacks are unregistered before disconnecting, so no suspension or failure reaches
            // this destroyed instance.
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }

        if (mWakeLock != null) {
            // One release matches the single acquire guarded in onStartCommand.
            mWakeLock.release();
            mWakeLock = null;
        }
        super.onDestroy();
    }

    /**
     * Subscribes this service to fused updates using the request from onCreate. It returns without
     * subscribing only when both fine and coarse location are denied. In that case no fixes arrive
     * and mInProgress stays true, so later start commands do not retry.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Drops the client and clears mInProgress so the next onStartCommand builds and connects a new
     * one.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mInProgress = false;
        mGoogleApiClient = null;
    }

    /**
     * Clears mInProgress so the next start command calls connect again on the same client.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mInProgress = false;
        connectionResult.hasResolution();
    }
}
