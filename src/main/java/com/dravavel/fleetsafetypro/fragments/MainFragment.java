/*
 * Runs the main trip screen. The play button, a push action or a "SALIDA DE BASE" geofence event
 * checks location access and starts a trip, which is saved locally, posted to the server and
 * tracked by background services. The stop button or another geofence event scores the trip, then
 * keeps and uploads it, or discards it if it lasted under Constantes.ONE_MINUTE. The long
 * preference "RUNNING" holds the chronometer base while a trip runs; the resume, push, geofence
 * and readiness paths read it to tell whether a trip is active. mLastTravel is the current or last
 * trip and is changed in place by the start, summary, restart and server-callback code, while
 * receivers registered in onStart feed speed, geofence and push events into the same start and
 * stop paths.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.dravavel.fleetsafetypro.model.AlertType;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.dravavel.fleetsafetypro.utils.Logtrack;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.response.GetGeocercasResponse;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.IntentHelper;
import com.dravavel.fleetsafetypro.helper.PermissionsHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Geocerca;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.services.OBDIIService;
import com.dravavel.fleetsafetypro.services.TrackerService;
import com.dravavel.fleetsafetypro.task.SendHosEventTask;
import com.evvebex.gauges.ScArcGauge;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class MainFragment extends BaseHeaderFragment implements View.OnClickListener {

    /**
     * showSummary passes this gauge, its indicator and the counter label to showGauge with the
     * trip's general score.
     */
    private ScArcGauge mGauge;
    /**
     * The summary panel shows after a trip ends or when a stored trip loads; the on-travel panel
     * shows only while a trip runs, and each view-switching method hides the other.
     */
    private RelativeLayout mSummaryRelative, mRelativeOnTravel;
    /**
     * Its base comes from the "RUNNING" preference, so the elapsed time survives the fragment
     * being rebuilt while a trip is still active.
     */
    private Chronometer mChronometer;
    private TextView mTxtLoading, mTxtStartTime, mTxtEndTime, mTxtTotalTime, mTxtTotalDistance, mTxtCounter, mTxtSpeed;
    private View mHeader;
    private ImageView mImgGaugeIndicator;
    private LinearLayout mRelativeDravavel;
    /**
     * Stored geofences. A null or empty list makes onResume download them from the server, and
     * whether any exist is one of the four readiness checks scored before automatic tracking.
     */
    private List<Geocerca> mGeocercas;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    private void initialize() {
        // Keeps the screen on and lets the window turn the screen on and show over the lock
        // screen, so the trip view is visible without unlocking.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Views are found through the activity, so this must run once the activity and this
        // fragment's inflated layout exist, as they do from onActivityCreated.
        mSummaryRelative = getActivity().findViewById(R.id.summary);
        mTxtLoading = getActivity().findViewById(R.id.txtLoading);
        mTxtStartTime = getActivity().findViewById(R.id.txtStartTime);
        mTxtEndTime = getActivity().findViewById(R.id.txtEndTime);
        mTxtTotalTime = getActivity().findViewById(R.id.txtTotalTime);
        mTxtTotalDistance = getActivity().findViewById(R.id.txtTotalDistance);
        mGauge = getActivity().findViewById(R.id.gauge);
        mImgGaugeIndicator = getActivity().findViewById(R.id.indicator);
        mTxtCounter = getActivity().findViewById(R.id.counter);
        mTxtSpeed = getActivity().findViewById(R.id.txtSpeed);
        mHeader = getActivity().findViewById(R.id.header);
        mRelativeDravavel = getActivity().findViewById(R.id.relativeDravavel);
        mRelativeOnTravel = getActivity().findViewById(R.id.relative_on_travel);
        mRelativeDravavel.setOnClickListener(this);

        // Both floating buttons route to onClick below, which tells them apart by view id.
        mFloatPlayButton.setOnClickListener(this);
        mFloatStopButton.setOnClickListener(this);

        mSummaryRelative.setVisibility(View.GONE);
        mChronometer = getActivity().findViewById(R.id.chronometer);
        // Read synchronously on the calling thread; onResume uses this list to choose between
        // starting the tracker and downloading geofences.
        mGeocercas = Database.mGeofenceDao.fetchAllGeofences();
        Logtrack.e("ERROR", "Geocercas Nro: "+mGeocercas.size());


        // Resets the view, shows the stored last trip's summary if there is one, then the play
        // button, before the daily cleanup of old trips.
        setViewFragment(true);
        loadLastTravel();
        showPlayButton();
        deleteTripsIfNeeded();

        // Hands the current push token to the user controller, whose method decides whether it
        // needs sending.
        UserController.getInstance().sendTokenIfNeeded(FirebaseInstanceId.getInstance().getToken());

        // Both intent checks remove their extras after reading them, so a repeated initialization
        // with the same intent does not show the dialog or start a trip again.
        checkIfGpsIsNeeded();
        if(getActivity() != null)
        {
            checkIfPushActionIfNeeded(getActivity().getIntent());
        }

        // Schedules the sync alarm on every initialization; stopTravel schedules it again after a
        // finished trip is saved.
        ResourcesHelper.setupAlarmSyncService(AppController.getInstance());
    }

    /**
     * Runs only while no trip is running and only until AppController.isAutoTrackingChecked is
     * set, scoring network, internet reach, GPS and stored bases, then showing a status popup five
     * seconds later.
     */
    private void checkStatusToStartAutomaticTrip(){

        if(StorageHelper.getInstance().getLongPreferences("RUNNING") == 0 && !AppController.isAutoTrackingChecked){
            boolean internetConn = DeviceHelper.isNetworkAvailable(getContext());
            boolean internetAvailable = DeviceHelper.isInternetAvailable(getContext());
            boolean gpsConn = DeviceHelper.isGpsEnabled(getContext());
            boolean bases = mGeocercas != null && mGeocercas.size() != 0;

            int state = R.drawable.ic_state_ok;
            String title = getString(R.string.check_automatic_trip_ok_title);
            String message = getString(R.string.check_automatic_trip_ok);
            int color = R.color.green;

            // The score starts at 4 and loses one point per failed check. For example, GPS off and
            // no bases gives 2, which picks the alert branch; 4 keeps the ok defaults; 0 picks the
            // error branch, whose message lists all three problems.
            int BEST_SCORE = 4;
            int score = 4;
            if(!internetConn) score--;
            if(!internetAvailable) score--;
            if(!gpsConn) score--;
            if(!bases) score--;

            if(score == 0)
            {
                state = R.drawable.ic_close_white;
                title = getString(R.string.check_automatic_trip_err_title);
                message = getString(R.string.check_automatic_trip_err) + "- No se detectó conexión a Internet\n- Debe habilitar el sensor de ubicación\n- No se registran bases";
                color = R.color.red;
            }

            // Network and internet failures share one message line, so losing both adds that line
            // once, and the line order follows the check order.
            if(score > 0 && score < BEST_SCORE)
            {
                title = getString(R.string.check_automatic_trip_alert_title);
                StringBuilder query = new StringBuilder(getString(R.string.check_automatic_trip_err));

                if(!internetConn || !internetAvailable) query.append("- No se detectó conexión a Internet\n");
                if(!gpsConn) query.append("- Debe habilitar el sensor de ubicación\n");
                if(!bases) query.append("- No se registran bases");

                message = query.toString();
                state = R.drawable.ic_state_alert;
                color = R.color.orange;
            }

            try
            {
                // Copied into effectively final locals because the anonymous Runnable can only
                // capture those.
                int finalState = state;
                String finalTitle = title;
                String finalMessage = message;
                int finalColor = color;
                // new Handler() binds to the current thread's looper; both callers reach this
                // method on the UI thread, so the popup is posted there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left this screen in the meantime.
                        if (getActivity() == null) return;
                        ResourcesHelper.showPopupStateInfo(getContext(), finalState, finalTitle, finalMessage.toUpperCase(), getActivity().findViewById(R.id.relative_main_container), finalColor);
                    }
                }, 5000);

                // Set when the popup is queued, not when it shows, so a later resume or geofence
                // download does not queue a second popup even if this screen closes first.
                AppController.isAutoTrackingChecked = true;
            }catch(Exception ex){ }

        }
    }

    private void startTrackerService(){
        getActivity().startService(new Intent(AppController.getInstance(), TrackerService.class));
    }

    /**
     * Any of three gaps sends the user to login with its own toast and returns false: no employee
     * (or id 0), no vehicle (or id 0), or no company (or id 0), checked in that order.
     */
    private boolean haveNeededInformation() {
        boolean result = true;
        if (mEmployee != null && mEmployee.getId() != 0) {
            if (mEmployee.getVehiculo() == null || mEmployee.getVehiculo().getId() == 0) {
                result = false;
                IntentHelper.goToLoginAndFinish(getActivity());
                Toast.makeText(getContext(), getString(R.string.employee_without_vehicle), Toast.LENGTH_SHORT).show();
            } else if (mEmployee.getEmpresa() == null || mEmployee.getEmpresa().getId() == 0) {
                result = false;
                IntentHelper.goToLoginAndFinish(getActivity());
                Toast.makeText(getContext(), getString(R.string.user_without_company), Toast.LENGTH_SHORT).show();
            }
        } else {
            result = false;
            IntentHelper.goToLoginAndFinish(getActivity());
            Toast.makeText(getContext(), getString(R.string.user_without_employee), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Starts a trip only for the "INICIO_VIAJE" action when no trip is running; the extra is
     * removed for any non-null intent, so the same intent cannot start a second trip later.
     */
    private void checkIfPushActionIfNeeded(Intent intent){
        if (intent != null) {
            String pushAction = intent.getStringExtra("PUSH_ACTION");
            if (!StringHelper.isEmpty(pushAction) && pushAction.compareTo("INICIO_VIAJE") == 0 && StorageHelper.getInstance().getLongPreferences("RUNNING") == 0) {
                checkLocationPermissions();
            }
            intent.removeExtra("PUSH_ACTION");
        }
    }

    private void checkIfGpsIsNeeded() {
        // A non-empty "DISABLED" extra shows a confirmation saying a trip is in progress, whose
        // confirm button asks DeviceHelper to turn GPS on from the UI thread.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            String fromNotification = extras.getString("DISABLED");
            if (!StringHelper.isEmpty(fromNotification)) {
                DialogHelper.createConfirmationMessage(getActivity(), null, getString(R.string.travel_in_progress), getString(R.string.enable), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceHelper.turnOnGps(getContext(), getActivity());
                            }
                        });
                    }
                });
            }
            // Removed whenever extras exist, so the prompt is not shown again by a later
            // initialization with the same intent.
            getActivity().getIntent().removeExtra("DISABLED");
        }
    }

    private void deleteTripsFromLastMonth() {
        // Passes the date Constantes.MONTH_IN_DAYS days before today and this user's id to the
        // travel DAO's delete call.
        String dateFrom = StringHelper.stringDateBeforeXDays(Constantes.MONTH_IN_DAYS);
        Database.mTravelDao.deleteTravelSinceDate(dateFrom, Long.valueOf(mUser.id));
    }

    private void deleteTripsIfNeeded() {
        // "LAST_DEPURATION" holds the date string of the last cleanup and is compared by exact
        // string equality with today's, so cleanup runs at most once per day.
        String lastDepuration = StorageHelper.getInstance().getPreferences("LAST_DEPURATION");
        String today = StringHelper.today();

        if (StringHelper.isEmpty(lastDepuration) || lastDepuration.compareTo(today) != 0) {
            // The date is saved before deleting, so if the delete fails it is not tried again
            // until the next day.
            StorageHelper.getInstance().putPreferences("LAST_DEPURATION", today);
            deleteTripsFromLastMonth();
        }
    }

    /**
     * Fills the summary from mLastTravel, which must be non-null; animate is false when restoring
     * a stored trip and true right after a trip ends.
     */
    private void showSummary(boolean animate) {
        mSummaryRelative.setVisibility(View.VISIBLE);
        showGauge(mGauge, mImgGaugeIndicator, mTxtCounter, mLastTravel.scoreGeneral, false, animate);
        mTxtStartTime.setText(StringHelper.timeFromDateTime(mLastTravel.startTime , getContext()));
        mTxtEndTime.setText(StringHelper.timeFromDateTime(mLastTravel.endTime , getContext()));
        mTxtTotalTime.setText(mLastTravel.totalTime);
        mTxtTotalDistance.setText(mLastTravel.totalDistance);
        mRelativeOnTravel.setVisibility(View.GONE);
        mChronometer.setVisibility(View.GONE);
    }

    /**
     * getTimeToStart creates a "RUNNING" base when none exists, so calling this also marks a trip
     * as running.
     */
    public void setViewOnTravel() {
        mHeader.setVisibility(View.GONE);
        mFloatPlayButton.setVisibility(View.GONE);
        mFloatStopButton.setVisibility(View.VISIBLE);
        mRelativeOnTravel.setVisibility(View.VISIBLE);
        mChronometer.setVisibility(View.VISIBLE);
        mTxtLoading.setVisibility(View.VISIBLE);
        mSummaryRelative.setVisibility(View.GONE);
        mViewSummary.setVisibility(View.VISIBLE);
        mViewNoSummary.setVisibility(View.GONE);
        mChronometer.setBase(getTimeToStart());
        mChronometer.start();
    }

    /**
     * Only toggles header, buttons and labels; the summary panel keeps whatever showSummary or
     * loadLastTravel set.
     */
    private void setViewOnFinish() {
        mHeader.setVisibility(View.VISIBLE);
        mFloatStopButton.setVisibility(View.GONE);
        mFloatPlayButton.setVisibility(View.VISIBLE);
        mTxtLoading.setVisibility(View.GONE);
        mTxtSpeed.setVisibility(View.GONE);
    }

    /**
     * Without location permission it only asks for it. With permission, a trip starts if either
     * GPS or network location is on; otherwise the user is sent to turn location on and no trip
     * starts here.
     */
    private void checkLocationPermissions() {
        if (!PermissionsHelper.checkPermissionForLocation()) {
            mPermissions.requestPermissionForLocation(getActivity());
        } else {
            LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                startTravel();
            } else {
                DeviceHelper.turnOnGps(getContext(), getActivity());
            }
        }
    }

    /**
     * The local row is created first because its id is needed before the server upload and
     * tracking. A failed insert returns -1 and goes through stopTravel, where the just-stamped end
     * time makes the trip shorter than Constantes.ONE_MINUTE, so it takes the discard path.
     */
    public void startTravel() {
        if (!haveNeededInformation()) {
            return;
        }
        DeviceHelper.playMP3(getContext(), R.raw.start);
        mLastTravel = new Travel();
        // Formatted with mYearToSecond, the formatter validateTravel and getTotalTime parse with,
        // so they must stay in step.
        mLastTravel.startTime = mYearToSecond.format(new Date());
        mLastTravel.fechaHora = mLastTravel.startTime;
        mLastTravel.userId = Long.valueOf(mUser.id);
        mLastTravel.uuid = BusinessHelper.createUUID(mUser);
        mLastTravel.empleadoId = mEmployee.getId();
        mLastTravel.empresaId = mEmployee.getEmpresa().getId();
        mLastTravel.vehiculoId = mEmployee.getVehiculo().getId();
        mLastTravel.appId = Constantes.SAFETY_APP_ID;
        long id = Database.mTravelDao.addTravel(mLastTravel);
        if (id == -1) {
            stopTravel();
            return;
        }
        mLastTravel.id = id;
        // initTravel saves start time and UUID before the server call, so restartTravel can
        // rebuild the trip after the screen is recreated.
        initTravel();
        saveTravelOnServer(mLastTravel);
        startTrackService();
    }

    /**
     * Logs the six stored HOS preferences and returns true whatever their values, so buildHosEvent
     * always builds the event.
     */
    public boolean haveParameters() {
        String workWithHos = StorageHelper.getInstance().getPreferences("hos.genera.jornada.laboral");
        String wokingHours = StorageHelper.getInstance().getPreferences("hos.horas.jornada.laboral");
        String drivingMinutes = StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.continuo");
        String breakingMinutes = StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario");
        String drivingWeekMinutes = StorageHelper.getInstance().getPreferences("hos.horas.manejo.semanal");
        String breakingNightHours = StorageHelper.getInstance().getPreferences("hos.horas.descanso.nocturno");
        Logtrack.e("ERROR", "PARAMS: workWithHos" + workWithHos + " | workingDay" + wokingHours + " | driving" + drivingMinutes +
                " | breaking" + breakingMinutes + " | drivingWeekly" + drivingWeekMinutes + " | breakNight" + breakingNightHours);

        return true;
    }

    /**
     * Stamps an HOS event for the current employee and vehicle; with removeMinute the value comes
     * from StringHelper.getDelayTime(-1) instead of the current time.
     */
    public void buildHosEvent(int type, boolean removeMinute) {
        if (haveParameters()) {
            HosEvent hostEvent = new HosEvent();
            hostEvent.setAppId(Constantes.SAFETY_APP_ID);
            hostEvent.setEmpleadoId(UserController.getInstance().getEmployee().getId());
            hostEvent.setVehiculoId(UserController.getInstance().getEmployee().getVehiculo().getId());
            hostEvent.setUuid(BusinessHelper.createUUID(UserController.getInstance().getUser()));
            hostEvent.setType(type);

            if (removeMinute) {
                hostEvent.setValue(StringHelper.getDelayTime(-1));
            } else {
                hostEvent.setValue(StringHelper.getTime());
            }

            saveHosEvent(hostEvent);
            Logtrack.e("ERROR", "Generando evento: " + HosType.printEvent(type) + " con FechaHora " + hostEvent.getValue());
        } else {
            Logtrack.e("ERROR", "No posee parámetros para trabajar con HOS");
        }
    }

    /**
     * Only a row id above zero triggers the upload task, and the id is set on the event before the
     * task runs.
     */
    private void saveHosEvent(HosEvent hosEvent) {
        long id = Database.mHosDao.addEvent(hosEvent);
        if (id > 0) {
            Logtrack.e("ERROR", "Evento " + HosType.printEvent(hosEvent.getType()) + " generado Ok internamente");
            hosEvent.setId(id);
            new SendHosEventTask(AppController.getInstance()).execute(hosEvent);
        }
    }

    private MainActivity getSuperActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Preference keys include the user id, so start data saved for one user is not read back for
     * another on the same device.
     */
    private void initTravel() {
        StorageHelper.getInstance().putPreferences("START_TIME" + mUser.id, mLastTravel.startTime);
        StorageHelper.getInstance().putPreferences("UUID" + mUser.id, mLastTravel.uuid);
        setViewOnTravel();
        DeviceHelper.showNotification(getContext());
    }

    /**
     * Clears "START_TRAVEL", starts the tracker and the driving alarm, and adds the OBD-II service
     * and its two check alarms only when the vehicle's obd2 flag is 1.
     */
    public void startTrackService() {
        StorageHelper.getInstance().remove("START_TRAVEL");
        getActivity().startService(new Intent(AppController.getInstance(), TrackerService.class));
        ResourcesHelper.setupAlarmDrivingService(AppController.getInstance());
        if (mEmployee.getVehiculo().getObd2() == 1) {
            Logtrack.e("ERROR", "Vehiculo con OBD2");
            Logtrack.e("ERROR", "Iniciando servicio de OBD2");
            AppController.getInstance().startService(new Intent(AppController.getInstance(), OBDIIService.class));
            ResourcesHelper.setupCheckOBDIIService(AppController.getInstance());
            ResourcesHelper.setupMetricsCheckOBDIIService(AppController.getInstance());
        } else {
            Logtrack.e("ERROR", "Vehiculo sin OBD2");
        }
    }

    /**
     * buildSummary runs first because validateTravel reads the endTime it sets. A trip of at least
     * Constantes.ONE_MINUTE is saved, summarized and uploaded; a shorter one, or one whose times
     * fail to parse, is copied to the discarded table, deleted on the server and removed locally.
     */
    public void stopTravel() {
        buildSummary();
        if (validateTravel()) {
            finishTravel();
            DeviceHelper.playMP3(getContext(), R.raw.end);
            Database.mTravelDao.updateTravel(mLastTravel);
            ResourcesHelper.setupAlarmSyncService(AppController.getInstance());
            showSummary(true);
            saveFinishTravelOnServer(mLastTravel);
            setViewOnFinish();
        } else {
            DeviceHelper.playMP3(getContext(), R.raw.descartando);
            finishTravel();
            // The discarded copy is kept until the server delete succeeds; that callback removes
            // it by this id.
            long idTravelDiscarded = Database.mTravelDiscardedDao.addDiscardTravel(mLastTravel);
            if(idTravelDiscarded > 0L)
            {
                deleteTravelOnServer(idTravelDiscarded);
            }
            discardTravel();
            setViewOnFinish();
        }
    }

    /**
     * Shared by both end paths: stops the OBD-II work and alarms, clears the "RUNNING" flag and
     * the OBD keys, and removes notifications; a stored "travel" preference also triggers
     * removeFilter(false).
     */
    private void finishTravel() {
        stopTrackService();
        if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("travel")))
            removeFilter(false);
        StorageHelper.getInstance().remove("RUNNING");
        StorageHelper.getInstance().remove("OBDII_CONNECTED_KEY");
        StorageHelper.getInstance().remove("ELM_METRICS_KEY");
        DeviceHelper.removeAllNotifications(getContext());
        mChronometer.stop();
    }

    /**
     * Cancels the driving alarm, then stops the OBD-II service and cancels its two check alarms.
     */
    public void stopTrackService() {
        ResourcesHelper.cancelAlarmDrivingService(AppController.getInstance());
        getActivity().stopService(new Intent(AppController.getInstance(), OBDIIService.class));
        ResourcesHelper.cancelAlarmCheckOBDIIService(AppController.getInstance());
        ResourcesHelper.cancelAlarmCheckOBDIIMetricsService(AppController.getInstance());
    }

    /**
     * Called from onResume while "RUNNING" is set. Other fields of mLastTravel are kept; start
     * time and UUID come from preferences, and id and server id from the user's last stored trip,
     * so both mLastTravel and a stored trip must exist.
     */
    public void restartTravel() {
        Travel travel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
        mLastTravel.startTime = StorageHelper.getInstance().getPreferences("START_TIME" + mUser.id);
        mLastTravel.uuid = StorageHelper.getInstance().getPreferences("UUID" + mUser.id);
        mLastTravel.id = travel.id;
        mLastTravel.apiId = travel.apiId;
        setViewOnTravel();
    }

    /**
     * Both times are parsed with mYearToSecond; a null or unparsable time counts as invalid. For
     * example, start 10:00:00 and end 10:00:40 give 40000 ms, which fails whenever
     * Constantes.ONE_MINUTE is larger.
     */
    private boolean validateTravel() {
        try {
            long endTime = mYearToSecond.parse(mLastTravel.endTime).getTime();
            long startTime = mYearToSecond.parse(mLastTravel.startTime).getTime();
            long totalTime = endTime - startTime;
            if (totalTime < Constantes.ONE_MINUTE) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * After the row is deleted, mLastTravel becomes the user's previous stored trip, which may be
     * null, and loadLastTravel shows it only if its id is positive.
     */
    private void discardTravel() {
        Database.mTravelDao.deleteTravel(mLastTravel.id);
        mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
        loadLastTravel();
    }

    /**
     * Counts each of five alert types for this trip, scores each with
     * BusinessHelper.calculateScore, then combines counts and scores into scoreGeneral with 100 as
     * the last argument.
     */
    private void buildSummary() {
        int alertsSpeed = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_EXCESO_VELOCIDAD);
        int alertsAcceleration = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_ACELERACION_BRUSCA);
        int alertsBreaking = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_FRENADA_BRUSCA);
        int alertsTurn = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_GIRO_BRUSCO);
        int alertsDriving = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_EXCESO_MANEJO);
        mLastTravel.scoreMaxSpeed = BusinessHelper.calculateScore(alertsSpeed, AlertType.TYPE_EXCESO_VELOCIDAD, mUser.id);
        mLastTravel.scoreAcceleration = BusinessHelper.calculateScore(alertsAcceleration, AlertType.TYPE_ACELERACION_BRUSCA, mUser.id);
        mLastTravel.scoreTurn = BusinessHelper.calculateScore(alertsTurn, AlertType.TYPE_GIRO_BRUSCO, mUser.id);
        mLastTravel.scoreBraking = BusinessHelper.calculateScore(alertsBreaking, AlertType.TYPE_FRENADA_BRUSCA, mUser.id);
        mLastTravel.scoreDriving = BusinessHelper.calculateScore(alertsDriving, AlertType.TYPE_EXCESO_MANEJO, mUser.id);
        mLastTravel.scoreGeneral = BusinessHelper.calculateFinalScore(mLastTravel, alertsSpeed, alertsAcceleration, alertsBreaking, alertsTurn, alertsDriving, mLastTravel.scoreMaxSpeed, mLastTravel.scoreAcceleration, mLastTravel.scoreDriving, mLastTravel.scoreBraking, 100);
        // endTime is stamped here, so the total time and distance computed next cover the trip up
        // to this moment.
        mLastTravel.endTime = mYearToSecond.format(new Date());
        mLastTravel.totalTime = getTotalTime();
        mLastTravel.totalDistance = StringHelper.floatFormat(BusinessHelper.getTravelDistance(getLastLocationsTravel()));
    }

    /**
     * Falls back to the chronometer's displayed text when either time fails to parse, so the
     * stored total can come from either format.
     */
    private String getTotalTime() {
        String totalTime;
        try {
            Date endTime = mYearToSecond.parse(mLastTravel.endTime);
            Date startTime = mYearToSecond.parse(mLastTravel.startTime);
            totalTime = StringHelper.stringTotalTime(endTime, startTime);
        } catch (Exception ex) {
            totalTime = String.valueOf(mChronometer.getText());
        }
        return totalTime;
    }

    /**
     * A positive "RUNNING" value is a base from SystemClock.elapsedRealtime(), reused so the
     * chronometer continues; zero creates a base from now and saves it. elapsedRealtime restarts
     * at boot, so a saved base only measures correctly within one boot.
     */
    private long getTimeToStart() {
        long startTime = 0;

        if (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0) {
            startTime = StorageHelper.getInstance().getLongPreferences("RUNNING");
        } else {
            startTime = SystemClock.elapsedRealtime();
            StorageHelper.getInstance().putLongPreferences("RUNNING", startTime);
        }

        return startTime;
    }

    /**
     * Shows the summary only for a stored trip with a positive id.
     */
    private void loadLastTravel() {
        setViewFragment(true);
        if (mLastTravel != null && mLastTravel.id > 0) {
            showSummary(false);
        }
    }

    /**
     * On success the result is applied on the main looper, writing the server id and processing
     * time to mLastTravel and the database only when the code is 200.
     */
    private void saveTravelOnServer(final Travel travel){
        TravelController.getInstance().onPostTravel(travel, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(final PersistenceResponse response, int requestCode) {
                // The travel's server id is stored even when the user has left this screen.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getGenericResponse() != null && response.getGenericResponse().getCodigo() == 200) {
                            mLastTravel.apiId = response.getId();
                            mLastTravel.fechaHoraProceso = mYearToSecond.format(new Date());
                            Database.mTravelDao.updateApiTravel(mLastTravel);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException ex, int requestCode) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Works on the passed travel rather than mLastTravel; codes 200 and 401 both close it in the
     * database.
     */
    private void saveFinishTravelOnServer(final Travel travel){
        Logtrack.e("ERROR", "Enviando FINISH Travel");
        TravelController.getInstance().onUpdateTravel(travel, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(final GenericResponse response, int requestCode) {
                if (response != null && (response.getCodigo() == 200 || response.getCodigo() == 401)) {
                    Logtrack.e("ERROR", "FINISH Travel OK");
                    travel.fechaHoraProcesoFin = StringHelper.getTime();

                    // a 401 response stores the server message instead of the time
                    if (response.getCodigo() == 401) {
                        travel.fechaHoraProcesoFin = response.getMensaje();
                    }

                    Database.mTravelDao.closeTravel(travel);
                }
            }

            @Override
            public void onFailure(IOException ex, int requestCode) {

            }
        });
    }

    /**
     * Sends mLastTravel rather than the discarded row, so it must run before discardTravel
     * replaces mLastTravel, which is the order stopTravel uses.
     */
    private void deleteTravelOnServer(final long discardedTravelId){
        TravelController.getInstance().onDeleteTravel(mLastTravel, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(final GenericResponse response, int requestCode) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Database.mTravelDiscardedDao.deleteDiscardedTravel(discardedTravelId);
                    }
                });
            }

            @Override
            public void onFailure(IOException ex, int requestCode) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * On success, each geofence from a 200 response is stored, the list is reloaded from the
     * database, and the tracker starts only if the reloaded list is non-empty; both outcomes then
     * run the readiness check on the UI thread.
     */
    private void buildGeocercas() {
        UserController.getInstance().onGetGeocercas(String.valueOf(UserController.getInstance().getEmployee().getId()), new LTResponse<GetGeocercasResponse>() {

            @Override
            public void onSuccess(GetGeocercasResponse response, int requestCode) {

                Logtrack.e("ERROR", "OK EN BUILD GEO");

                if(response != null && response.getResponse() != null && response.getResponse().getCodigo() == 200) {
                    if (response.getGeocercas() != null && response.getGeocercas().size() > 0) {
                        for (Geocerca geocerca : response.getGeocercas()) {
                            Database.mGeofenceDao.addGeofence(geocerca);
                        }
                    }
                }

                mGeocercas = Database.mGeofenceDao.fetchAllGeofences();
                if(mGeocercas!=null && mGeocercas.size()>0)
                {
                    startTrackerService();
                }
                if(getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkStatusToStartAutomaticTrip();
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ex, int requestCode) {

                Logtrack.e("ERROR", "ERROR EN BUILD GEO "+ex.getMessage());

                if(getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkStatusToStartAutomaticTrip();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rewrites every stored geofence through the DAO; the play button calls this with 0 and the
     * stop button with 1.
     */
    private void setGeofencingState(int state) {
        List<Geocerca> geocercas = Database.mGeofenceDao.fetchAllGeofences();
        for(Geocerca geocerca: geocercas) {
            // only geofences in state 1 take the new state
            if (geocerca.getEstado() == 1) {
                geocerca.setEstado(state);
            }
            Database.mGeofenceDao.updateGeofence(geocerca);
        }
    }

    /**
     * Handles the "LAST_LOCATIONS" broadcast: a geofence id shows a toast, a geofence action
     * starts or stops a trip, and an intent without an action carries a location whose speed
     * updates the label.
     */
    private BroadcastReceiver mLocationBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("GEOFENCE_NEW_EVENT_KEY");
            final String geofenceId = intent.getStringExtra("GEOFENCE_ID_KEY");
            if(!StringHelper.isEmpty(geofenceId)){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "REGISTRANDO ENTRADA EN BASE "+geofenceId, Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (!StringHelper.isEmpty(action))
            {
                // The "SALIDA DE BASE" action goes through the same permission and location checks
                // as the play button, without changing geofence states.
                if(action.compareTo("SALIDA DE BASE") == 0)
                {
                    checkLocationPermissions();
                }
                else
                {
                    // any other geofence event ends a running travel
                    if(StorageHelper.getInstance().getLongPreferences("RUNNING") > 0)
                    {
                        stopTravel();
                    }
                }
            }
            else
            {
                Location location = intent.getParcelableExtra("LAST_LOCATIONS");
                if (location != null) {
                    // BusinessHelper.getIntSpeed converts the location's speed, shown with a KMS/H
                    // suffix.
                    int speed = BusinessHelper.getIntSpeed(location.speed);
                    mTxtSpeed.setVisibility(View.VISIBLE);
                    mTxtSpeed.setText(speed + " KMS/H");
                }
            }
        }
    };

    /**
     * Push broadcasts reuse the launch-intent check, so only an "INICIO_VIAJE" action with no
     * running trip starts one.
     */
    private BroadcastReceiver mPushBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkIfPushActionIfNeeded(intent);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabPlay:
                // Geofence states are updated before the start checks, and on stop before the trip
                // is scored.
                setGeofencingState(0);
                checkLocationPermissions();
                break;
            case R.id.fabStop:
                setGeofencingState(1);
                stopTravel();
                break;
            case R.id.relativeDravavel:
                // The panel opens an external page in the browser.
                ResourcesHelper.openUrlBrowser("http://www.fleetvendor.example", getContext());
                break;
            // Ids not handled here go to the base fragment's click handler.
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled: a grant asks to turn location on, a denial shows a
        // toast; no trip is started from here.
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case 1:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        DeviceHelper.turnOnGps(getContext(), getActivity());
                    } else {
                        Toast.makeText(getContext(), getString(R.string.should_location_permission), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * A running trip restores its view, otherwise the idle buttons show. With geofences, the
     * readiness popup and tracker start only when the tracker service is not already running;
     * without them, buildGeocercas downloads them and does both in its callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0) {
            restartTravel();
        } else {
            setViewOnFinish();
        }


        if(mGeocercas!=null && mGeocercas.size()>0){
            if (!AppController.getInstance().isMyServiceRunning(TrackerService.class)) {
                checkStatusToStartAutomaticTrip();
                startTrackerService();
            }
        }
        else
        {
            //Bajar api, primero guarda los datos en db cargados y luego arranca el servicio
            buildGeocercas();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so these broadcasts are handled only while
        // the fragment is started.
        registerAppReceiver(mLocationBroadcast, new IntentFilter("LAST_LOCATIONS"));
        registerAppReceiver(mPushBroadcast, new IntentFilter("PUSH"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this
        // app; earlier versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }
    @Override
    public void onStop() {
        // Unregisters both receivers before super.onStop, pairing each registration made in
        // onStart.
        getActivity().unregisterReceiver(mLocationBroadcast);
        getActivity().unregisterReceiver(mPushBroadcast);
        super.onStop();
    }
}
