/*
 * Runs the hours-of-service screen. Four toggle buttons (on duty, driving, break, off duty) record
 * each change as a HosEvent row, each driving stretch as a HosStretch row, and the day's summary
 * as a HosResume. Starting or ending the day first compares the device clock with the server's
 * time. A start is then validated and created on the server before the resume is stored locally.
 * An end fills in the stored resume's totals and sends it. The driving and break toggles act
 * locally, setting or cancelling alarms and reloading the parent's countdowns. The
 * LAST_HOS_REGISTERED preference carries the local resume row id from the start of the day to its
 * end.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.dravavel.fleetsafetypro.utils.Logtrack;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.request.FechaHoraRequest;
import com.dravavel.fleetsafetypro.api.response.ValidateHosResponse;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.entity.HosResume;
import com.dravavel.fleetsafetypro.model.entity.HosStretch;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.task.SendHosEventTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Relies on DashBoardHosFragment for the countdown dashboard (initialize, loadCountDowns,
 * stopCountDowns, calculateAccumulatedTime, reCreateBreakCounter), the progress display and
 * mEmployee, and takes its own button clicks as the OnClickListener.
 */
public class HosFragment extends DashBoardHosFragment implements View.OnClickListener {

    /**
     * These view fields are looked up through the activity in initialize, not through this
     * fragment's inflated view, and are bound again each time onResume runs.
     */
    private LinearLayout mLinearDashboard;
    private TableLayout mTableLayout;
    private RelativeLayout mRelativeOn;
    private RelativeLayout mRelativeDriving;
    private RelativeLayout mRelativeBreak;
    private RelativeLayout mRelativeOff;
    private RelativeLayout mRelativeEmpty;
    private ToggleButton mBtnOn;
    private ToggleButton mBtnDriving;
    private ToggleButton mBtnBreak;
    private ToggleButton mBtnOff;
    private TextView mTxtDateTitle;
    private TextView mTxtSemanal;
    private TextView mTxtJornadas;
    /**
     * Last stored event for the employee, read in startCountDowns only to restore which buttons
     * are checked.
     */
    private HosEvent mLastEvent;

    public HosFragment() {

    }

    public static HosFragment newInstance() {
        return new HosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the framework never invokes onCreateOptionsMenu, so the notifications
        // action would not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_hos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initialize() {

        super.hideButtons();
        super.setViewFragment(false);

        this.mBtnOn = getActivity().findViewById(R.id.btnOn);
        this.mBtnDriving = getActivity().findViewById(R.id.btnDriving);
        this.mBtnBreak = getActivity().findViewById(R.id.btnBreak);
        this.mBtnOff = getActivity().findViewById(R.id.btnOff);
        this.mRelativeOn = getActivity().findViewById(R.id.relativeOn);
        this.mRelativeDriving = getActivity().findViewById(R.id.relativeDriving);
        this.mRelativeBreak = getActivity().findViewById(R.id.relativeBreak);
        this.mRelativeOff = getActivity().findViewById(R.id.relativeOff);
        this.mTxtDateTitle = getActivity().findViewById(R.id.date_title);
        this.mTxtSemanal = getActivity().findViewById(R.id.txtSemanal);
        mTxtJornadas = getActivity().findViewById(R.id.txtJornadas);
        // Clicks drive the state changes in onClick. The checked-change listeners below only
        // repaint each button's surrounding panel, so the setChecked calls made in the showView
        // methods also refresh backgrounds.
        mBtnOn.setOnClickListener(this);
        mBtnDriving.setOnClickListener(this);
        mBtnBreak.setOnClickListener(this);
        mBtnOff.setOnClickListener(this);

        setOnCheckedListener(mBtnOn);
        setOnCheckedListener(mBtnBreak);
        setOnCheckedListener(mBtnDriving);
        setOnCheckedListener(mBtnOff);

        this.mTableLayout = getActivity().findViewById(R.id.table_layout);
        this.mRelativeEmpty = getActivity().findViewById(R.id.relativeEmpty);
        this.mLinearDashboard = getActivity().findViewById(R.id.linearDashboard);

        // When the activity reports no parameters, the table and dashboard are hidden, the empty
        // panel is shown and countdowns are not started. The weekly figures below are still read
        // and displayed either way.
        if (!getSuperActivity().haveParameters()) {
            this.mTableLayout.setVisibility(View.GONE);
            this.mLinearDashboard.setVisibility(View.GONE);
            this.mRelativeEmpty.setVisibility(View.VISIBLE);
        } else {
            this.startCountDowns();
        }

        long timeSemanal = Database.mHosStretchDao.fetchWeeklyDrivingDuration(UserController.getInstance().getEmployee().getId());
        int continuousDays = Database.mHosResumeDao.getStraightHosDays(mEmployee.getId());
        // Converts milliseconds to hours, for example 5,400,000 / 1000 / 60 / 60 = 1.5, shown as
        // "1.50 HS". A zero or negative total shows 0.00. String.format uses the default locale,
        // so the decimal separator can be a comma.
        Double hsSemanal = timeSemanal > 0 ? timeSemanal / 1000.0 / 60.0 / 60.0 : 0.0;
        this.mTxtSemanal.setText(String.format("%.2f", hsSemanal) + " HS");
        this.mTxtJornadas.setText(String.valueOf(continuousDays));
    }

    /**
     * Opens a driving stretch whose start is now and which has no end yet; saveEndStretch later
     * closes the latest stretch. Without an employee with a positive id and a vehicle, no stretch
     * is opened.
     */
    private void saveInitStretch() {
        Empleado employee = UserController.getInstance().getEmployee();
        if (employee != null && employee.getId() > 0 && employee.getVehiculo() != null) {
            HosStretch stretch = new HosStretch(2);
            stretch.setFecha(StringHelper.getTime());
            stretch.setFechaInicio(System.currentTimeMillis());
            stretch.setAppId(Constantes.SAFETY_APP_ID);
            stretch.setEmpleadoId(employee.getId());
            stretch.setVehiculoId(employee.getVehiculo().getId());
            stretch.setUuid(DeviceHelper.getDeviceUniqueId(getContext()));
            Database.mHosStretchDao.addStretch(stretch);
        }
    }

    /**
     * Runs after a stretch is closed. It goes on only while checkIfShouldCheckMaxDriving finds no
     * max-driving event for today. On an alert it notifies, plays a sound, records
     * HOS_MAX_DRIVING_DAY and cancels the daily driving alarm.
     */
    private void checkIfShouldAlertMaxDrivingDay() {
        Empleado employee = UserController.getInstance().getEmployee();
        if (employee != null && employee.getId() > 0) {
            if (checkIfShouldCheckMaxDriving()) {
                long duration = Database.mHosStretchDao.fetchTotalStretchDuration(employee.getId());
                String maxDriving = StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.total");
                // The default is 600 minutes, that is 600 * 60 * 1000 = 36,000,000 ms, or 10
                // hours.
                int maxDrivingMillis = 600 * 60 * 1000;
                // A preference that is not an integer throws here; the exception is swallowed and
                // the 600-minute default stays.
                try {
                    if (!StringHelper.isEmpty(maxDriving)) {
                        // The preference holds minutes while duration is in milliseconds, so the
                        // value is scaled before comparing: "540" gives 540 * 60 * 1000 =
                        // 32,400,000 ms, which is 9 hours. The default is 600 minutes.
                        maxDrivingMillis = Integer.valueOf(maxDriving) * 60 * 1000;
                    }
                } catch (Exception e) {

                }
                // The comparison is strict, so a total exactly equal to the limit does not alert.
                if (duration > maxDrivingMillis) {
                    Logtrack.e("ERROR", "DURATION: " + duration);
                    DeviceHelper.createNotification(getContext(), "ALERTA", getString(R.string.hos_max_driving_day));
                    DeviceHelper.playMP3(getContext(), R.raw.maxima_diaria);
                    buildHosEvent(HosType.HOS_MAX_DRIVING_DAY, false);
                    ResourcesHelper.cancelAlarmHosMaxDrivingDayService(getContext());
                }
            }
        }
    }

    /**
     * Closes the latest stretch with end = now and duration = now minus start. For example, a
     * start at 10:00:00 and an end at 11:30:00 gives 5,400,000 ms. The update is written before
     * the daily check reads the total duration. If no stretch is found, nothing is written or
     * checked.
     */
    private void saveEndStretch() {
        Empleado employee = UserController.getInstance().getEmployee();
        if (employee != null && employee.getId() > 0) {
            HosStretch stretch = Database.mHosStretchDao.getLastHosStretch(employee.getId());
            if (stretch != null) {
                long now = System.currentTimeMillis();
                long duration = now - stretch.getFechaInicio();
                stretch.setFechaFin(now);
                stretch.setDuracion(duration);
                Database.mHosStretchDao.updateStretch(stretch);
                checkIfShouldAlertMaxDrivingDay();
            }
        }
    }

    /**
     * The parent's initialize must run before the dashboard is shown. The buttons are then
     * restored from the last stored event.
     */
    private void startCountDowns() {
        super.initialize();
        this.mTableLayout.setVisibility(View.VISIBLE);
        this.mLinearDashboard.setVisibility(View.VISIBLE);
        this.mRelativeEmpty.setVisibility(View.GONE);
        this.mTxtDateTitle.setText("REGISTRO DE JORNADA (" + StringHelper.today() + ")");

        this.mLastEvent = Database.mHosDao.getLastHosEvent(mEmployee.getId());
        // With no stored event, or a type of 0 or below, the buttons keep the state the layout
        // gives them.
        if (this.mLastEvent != null && this.mLastEvent.getType() > 0) {
            showViewByLastEventType(this.mLastEvent.getType());
        }
    }

    /**
     * Maps the last event to button state. Break and driving states first apply the working-day
     * state, because showViewOnBreak and showViewOnDriving touch only those two buttons. Types not
     * listed, such as HOS_MIN_BREAK, leave the buttons unchanged.
     */
    private void showViewByLastEventType(int event) {
        switch (event) {
            case HosType.HOS_START: {
                // jornada iniciada
                showViewOnWorkingDay();
                break;
            }
            case HosType.HOS_START_DRIVING: {
                // manejando
                showViewOnWorkingDay();
                showViewOnDriving();
                break;
            }
            case HosType.HOS_START_BREAK: {
                // en descanso
                showViewOnWorkingDay();
                showViewOnBreak();
                break;
            }
            case HosType.HOS_STOP_DRIVING: {
                // fin de manejo
                showViewOnWorkingDay();
                break;
            }
            case HosType.HOS_STOP_BREAK: {
                // fin de descanso
                showViewOnWorkingDay();
                break;
            }
            case HosType.HOS_OFF: {
                // jornada finalizada
                showViewOnOff();
                break;
            }
        }
    }

    /**
     * Logs StringHelper.getDelayTime(-2) beside the current time and changes no state.
     */
    private void showDelayTime() {
        Logtrack.e("ERROR", "ANTES: " + StringHelper.getDelayTime(-2));
        Logtrack.e("ERROR", "AHORA: " + StringHelper.getTime());
    }

    /**
     * On is checked and left enabled but made unclickable, so getBackgroundByButtonStatus still
     * paints it with button_on. It becomes clickable again only in showViewOnOff. Driving, break
     * and off are unchecked and enabled.
     */
    final void showViewOnWorkingDay() {
        this.mBtnOn.setChecked(true);
        this.mBtnOff.setChecked(false);
        this.mBtnBreak.setChecked(false);
        this.mBtnDriving.setChecked(false);

        this.mBtnDriving.setEnabled(true);
        this.mBtnBreak.setEnabled(true);
        this.mBtnOff.setEnabled(true);

        this.mBtnDriving.setEnabled(true);
        this.mBtnBreak.setEnabled(true);
        this.mBtnOn.setClickable(false); // solo si apagaste podes apretarlo
        setAllBackgroundButtons();
    }

    /**
     * Only break and driving are switched here; the on and off buttons keep whatever state
     * showViewOnWorkingDay gave them.
     */
    private void showViewOnBreak() {
        this.mBtnBreak.setChecked(true);
        this.mBtnDriving.setChecked(false);
        setAllBackgroundButtons();
    }

    private void showViewOnDriving() {
        this.mBtnDriving.setChecked(true);
        this.mBtnBreak.setChecked(false);
        setAllBackgroundButtons();
    }

    /**
     * All buttons are unchecked. Driving, break and off are disabled, so they are painted with
     * button_disable, and only On can be pressed to begin a new day.
     */
    private void showViewOnOff() {
        this.mBtnOn.setClickable(true); // podes re-abrir
        this.mBtnOn.setChecked(false);
        this.mBtnDriving.setChecked(false);
        this.mBtnBreak.setChecked(false);
        this.mBtnOff.setChecked(false);
        this.mBtnDriving.setEnabled(false);
        this.mBtnBreak.setEnabled(false);
        this.mBtnOff.setEnabled(false);
        setAllBackgroundButtons();
    }

    /**
     * The listener repaints the button passed in rather than buttonView; both refer to the same
     * button.
     */
    private void setOnCheckedListener(final ToggleButton view) {
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkIfShouldChangeBackground(view);
            }
        });
    }

    /**
     * Totals the day from stored event pairs (start/off, driving start/stop, break start/stop)
     * through the parent's calculateAccumulatedTime. It reads straight days and weekly driving,
     * then loads the resume whose row id was saved when the day started and writes its end totals
     * as minutes. The saved id is removed, and the resume sent, only after the local update
     * returns a positive row id.
     */
    private void buildAndSendWorkDay() {
        long workingDay = calculateAccumulatedTime(HosType.HOS_START, HosType.HOS_OFF);
        long drivingDuration = calculateAccumulatedTime(HosType.HOS_START_DRIVING, HosType.HOS_STOP_DRIVING);
        long breakDuration = calculateAccumulatedTime(HosType.HOS_START_BREAK, HosType.HOS_STOP_BREAK);
        int continuousDays = Database.mHosResumeDao.getStraightHosDays(mEmployee.getId());
        long weekDuration = Database.mHosStretchDao.fetchWeeklyDrivingDuration(UserController.getInstance().getEmployee().getId());
        // Values of 0 or 1 are both stored as "1"; 3 stays "3".
        String continuousDaysStr = continuousDays > 1 ? String.valueOf(continuousDays) : "1";
        long id = StorageHelper.getInstance().getLongPreferences("LAST_HOS_REGISTERED");
        HosResume resume = Database.mHosResumeDao.getHosResumeById(id);
        Empleado employee = UserController.getInstance().getEmployee();
        // Without an employee with a vehicle, nothing is updated or sent and LAST_HOS_REGISTERED
        // is kept.
        if (employee != null) {
            if (employee.getVehiculo() != null) {
                resume.setFechaFin(StringHelper.getTime());
                resume.setJornadaTotal(StringHelper.longToMinutes(workingDay));
                resume.setManejoTotal(StringHelper.longToMinutes(drivingDuration));
                resume.setManejoAcumuladoSemanal(StringHelper.longToMinutes(weekDuration));
                resume.setDescansoJornadaTotal(StringHelper.longToMinutes(breakDuration));
                resume.setJornadasContinuas(continuousDaysStr);
                long rowid = Database.mHosResumeDao.updateHosResume(resume);
                if (rowid > 0) {
                    StorageHelper.getInstance().remove("LAST_HOS_REGISTERED");
                    sendEndWorkDayToServer(resume);
                }
            }
        }
    }

    /**
     * Builds the start-of-day resume from the current time, the employee, the vehicle and the
     * night-rest value returned by the validation. It is stored locally only once the server
     * returns an id, in sendInitWorkDayToServer.
     */
    private void saveWorkDay(String descansoNocturno) {
        HosResume resume = new HosResume();
        Empleado employee = UserController.getInstance().getEmployee();
        if (employee != null) {
            if (employee.getVehiculo() != null) {
                resume.setFecha(StringHelper.getTime());
                resume.setEmpleadoId(String.valueOf(employee.getId()));
                resume.setVehiculoId(String.valueOf(employee.getVehiculo().getId()));
                resume.setDescansoNocturnoTotal(descansoNocturno);
                sendInitWorkDayToServer(resume);
            }
        }
    }

    /**
     * Builds two timestamps on today's date: one from the view's text, the other from
     * descansoNocturno taken as hours and written as HH:mm:ss. It returns
     * StringHelper.differenceTime of the second against the first. For example, "8" gives
     * 28,800,000 ms, so 8 hours, 0 minutes and 0 seconds, written "08:00:00". Hours wrap at 24, so
     * "25" becomes "01:00:00". A null or empty input, or any parse error, returns null.
     */
    private String getLapseTime(TextView view, String descansoNocturno) {
        try {
            if (descansoNocturno != null && !StringHelper.isEmpty(descansoNocturno)) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String time1 = day + "/" + month + "/" + year + " " + view.getText().toString().trim();
                int espera = Integer.valueOf(descansoNocturno);
                long millis = espera * 60 * 60 * 1000;
                long seconds = millis / 1000 % 60;
                long minutes = millis / 60000 % 60;
                long hours = millis / 3600000 % 24;

                // horas, minutos y segundos con dos digitos
                String time2 = day + "/" + month + "/" + year + " "
                        + (String.valueOf(hours).length() == 1 ? "0" + hours : String.valueOf(hours)) + ":"
                        + (String.valueOf(minutes).length() == 1 ? "0" + minutes : String.valueOf(minutes)) + ":"
                        + (String.valueOf(seconds).length() == 1 ? "0" + seconds : String.valueOf(seconds));

                // Both strings must match this pattern, so the view's text has to read HH:mm:ss or
                // the parse throws and null is returned.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date d1 = format.parse(time1);
                Date d2 = format.parse(time2);
                return StringHelper.differenceTime(d2, d1);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cast assumes the host is MainActivity; any other host throws ClassCastException.
     */
    final MainActivity getSuperActivity() {
        return ((MainActivity) getActivity());
    }

    /**
     * Sends today's date and the employee id for validation. Code 200 moves on to saveWorkDay with
     * the night-rest value from the response. Any other code disables On: 500 opens the retry
     * dialog and other codes show the server's message. A null response, a missing generic
     * response or a network failure also lead to onFail.
     */
    private void checkIfCanStartWorkDay() {
        showProgress();
        HosResume resume = new HosResume();
        resume.setFecha(StringHelper.today());
        resume.setEmpleadoId(String.valueOf(UserController.getInstance().getEmployee().getId()));
        TravelController.getInstance().onValidateHos(resume, new LTResponse<ValidateHosResponse>() {
            @Override
            public void onSuccess(ValidateHosResponse data, int result) {
                try {
                    // The callback result is handled on the UI thread. The surrounding try
                    // swallows any exception thrown here, such as the NullPointerException when
                    // getActivity() returns null after the fragment is detached.
                    getActivity().runOnUiThread(() -> {
                        hideProgress();
                        if (data != null) {
                            if (data.getGenericResponse() != null) {
                                if (data.getGenericResponse().getCodigo() == 200) {
                                    saveWorkDay(data.getDescansoNocturno());
                                } else {
                                    mBtnOn.setEnabled(false);
                                    if (data.getGenericResponse().getCodigo() == 500) {
                                        onFail();
                                    } else {
                                        String message = getString(R.string.hos_init_not_validate) + data.getGenericResponse().getMensaje();
                                        DialogHelper.showOkMessage(getActivity(), message);
                                    }
                                }
                            } else {
                                onFail();
                            }
                        } else {
                            onFail();
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(IOException e, int result) {
                try {
                    getActivity().runOnUiThread(() -> {
                        hideProgress();
                        onFail();
                    });
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * On code 200 with a positive id, the server id is set on the resume and the resume is
     * inserted locally. Its row id goes into LAST_HOS_REGISTERED for buildAndSendWorkDay, and the
     * working-day view and an HOS_START event follow. If the local insert fails, only an error
     * toast is shown. A non-200 code, an id of 0 or below, or a network failure goes to
     * onFailCreate with isInit true. A null body does nothing.
     */
    private void sendInitWorkDayToServer(final HosResume resume) {
        TravelController.getInstance().onCreateHos(resume, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse data, int result) {
                // A response that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (data != null) {
                        if (data.getCodigo() == 200 && data.getId() > 0) {
                            resume.setIdHosApi(data.getId());
                            long rowid = Database.mHosResumeDao.addResume(resume);
                            if (rowid > 0) {
                                StorageHelper.getInstance().putLongPreferences("LAST_HOS_REGISTERED", rowid);
                                Toast.makeText(getActivity(), getString(R.string.hos_init_saved_ok), Toast.LENGTH_LONG).show();
                                showViewOnWorkingDay();
                                buildHosEvent(HosType.HOS_START, false);
                                Handler handler = new Handler();
                                Runnable r = new Runnable() {
                                    public void run() {
                                        loadCountDowns();
                                    }
                                };
                            } else {
                                Toast.makeText(getSuperActivity(), getString(R.string.hos_init_error), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            onFailCreate(resume, true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int result) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> onFailCreate(resume, true));
            }
        });
    }

    /**
     * Uses the same onCreateHos call as the start of the day, now with the end totals. A success
     * only shows a toast. LAST_HOS_REGISTERED was already removed before this call, so a retry
     * depends on the resume object held in memory.
     */
    private void sendEndWorkDayToServer(HosResume resume) {
        TravelController.getInstance().onCreateHos(resume, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse data, int result) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (data != null) {
                        if (data.getCodigo() == 200) {
                            Toast.makeText(getActivity(), getString(R.string.hos_resume_saved_ok), Toast.LENGTH_LONG).show();
                        } else {
                            onFailCreate(resume, false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int i) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> onFailCreate(resume, false));
            }
        });
    }

    /**
     * Unchecks On when the failed call was the start of day, Off otherwise. The retry resends the
     * same resume object, so the server id or end totals already set on it are kept.
     */
    final void onFailCreate(final HosResume resume, final boolean isInit) {
        getActivity().runOnUiThread(() -> {
            (isInit ? mBtnOn : mBtnOff).setChecked(false);
            // The retry repeats only the network call. The local resume row and any events already
            // stored are not written again.
            DialogHelper.reintentar(getActivity(), view -> {
                if (!isInit) {
                    sendEndWorkDayToServer(resume);
                } else {
                    sendInitWorkDayToServer(resume);
                }
            });
        });
    }

    /**
     * Unchecks On. The retry checks On again and restarts the server validation; the clock check
     * is not repeated.
     */
    private void onFail() {
        getActivity().runOnUiThread(() -> {
            mBtnOn.setChecked(false);
            DialogHelper.reintentar(getActivity(), view -> {
                mBtnOn.setChecked(true);
                checkIfCanStartWorkDay();
            });
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.hos_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the notifications list only when the employee has stored events; otherwise it
        // shows a toast. The result from super is returned even when this item was handled.
        if (item.getItemId() == R.id.action_notif) {
            Empleado employee = UserController.getInstance().getEmployee();
            if (employee != null && employee.getId() > 0) {
                List<HosEvent> events = Database.mHosDao.fetchAllHosEventsByEmployee(employee.getId());
                if (events == null || events.size() == 0) {
                    Toast.makeText(getContext(), "SIN NOTIFICACIONES", Toast.LENGTH_LONG).show();
                } else {
                    goToFragment(NotificationFragment.newInstance());
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the six HOS preference values and returns true.
     */
    public boolean haveParameters() {
        Logtrack.e("ERROR", "PARAMS: " + "workWithHos" + StorageHelper.getInstance().getPreferences("hos.genera.jornada.laboral") + " | "
                + "workingDay" + StorageHelper.getInstance().getPreferences("hos.horas.jornada.laboral") + " | " + "driving"
                + StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.continuo") + " | " + "breaking"
                + StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario") + " | " + "drivingWeekly"
                + StorageHelper.getInstance().getPreferences("hos.horas.manejo.semanal") + " | " + "breakNight"
                + StorageHelper.getInstance().getPreferences("hos.horas.descanso.nocturno"));

        return true;
    }

    /**
     * useDelay picks StringHelper.getDelayTime(-1) instead of the current time. The callers shown
     * pass true for stop events generated as a side effect of another action in the same step,
     * such as HOS_STOP_BREAK ahead of HOS_START_DRIVING or the stops ahead of HOS_OFF.
     */
    public void buildHosEvent(int type, boolean useDelay) {
        if (haveParameters()) {
            HosEvent event = new HosEvent();
            event.setAppId(Constantes.SAFETY_APP_ID);
            event.setEmpleadoId(UserController.getInstance().getEmployee().getId());
            // The employee must have a vehicle; a null getVehiculo() throws a NullPointerException
            // here.
            event.setVehiculoId(UserController.getInstance().getEmployee().getVehiculo().getId());
            event.setUuid(BusinessHelper.createUUID(UserController.getInstance().getUser()));
            event.setType(type);
            if (useDelay) {
                event.setValue(StringHelper.getDelayTime(-1));
            } else {
                event.setValue(StringHelper.getTime());
            }
            saveHosEvent(event);

            Logtrack.e("ERROR", "Generando evento: " + HosType.printEvent(type) + " con FechaHora " + event.getValue());
        } else {
            Logtrack.e("ERROR", "No posee parámetros para trabajar con HOS");
        }
    }

    /**
     * Stores the event locally first. Only when the insert returns a positive row id is that id
     * set on the event, the countdowns reloaded and the event sent asynchronously through
     * SendHosEventTask with the application context.
     */
    private void saveHosEvent(HosEvent event) {
        long rowid = Database.mHosDao.addEvent(event);
        if (rowid > 0) {
            Logtrack.e("ERROR", "Evento " + HosType.printEvent(event.getType()) + " generado Ok internamente");
            event.setId(rowid);
            loadCountDowns();
            new SendHosEventTask(AppController.getInstance()).execute(event);
        }
    }

    /**
     * Returns true when no max-driving event is stored for today. It also returns true when there
     * is no employee with a positive id.
     */
    private boolean checkIfShouldCheckMaxDriving() {
        Empleado employee = UserController.getInstance().getEmployee();
        if (employee != null && employee.getId() > 0) {
            return Database.mHosDao.fetchMaxDrivingEventToday(employee.getId()) == 0;
        }
        return true;
    }

    /**
     * The server returns its time as a millisecond string. A difference within plus or minus
     * 300,000 ms, limits included, lets the start or end go ahead. For example, a device 200,000
     * ms ahead passes and one 400,000 ms behind fails. On failure the pressed button is unchecked
     * and the system date settings are opened.
     */
    private void checkDeviceTimeWithServer(final boolean isStarting) {
        showProgress();
        FechaHoraRequest request = new FechaHoraRequest(StringHelper.getTimeZone());
        UserController.getInstance().onGetServerTime(request, new LTResponse<String>() {
            @Override
            public void onSuccess(String data, int result) {

                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    hideProgress();
                    long timeServer = Long.valueOf(data);
                    long timeDevice = System.currentTimeMillis();

                    if (timeDevice - timeServer <= 5 * 60 * 1000 && timeDevice - timeServer >= -5 * 60 * 1000) {
                        if (isStarting) {
                            checkIfHosResumeExist();
                        } else {
                            finalizeWorkDay();
                        }
                    } else {
                        // decirle que tiene que actualizar la hora del sistema
                        if (isStarting) {
                            mBtnOn.setChecked(false);
                        } else {
                            mBtnOff.setChecked(false);
                        }
                        Toast.makeText(getContext(), getString(R.string.settings_date_time_picker), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int result) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    hideProgress();
                    // On a network failure the retry runs the same clock check again with the same
                    // isStarting value.
                    DialogHelper.reintentar(getActivity(), view -> {
                        checkDeviceTimeWithServer(isStarting);
                    });
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOn: {
                checkDeviceTimeWithServer(true);
                break;
            }
            case R.id.btnDriving: {
                if (mBtnBreak.isChecked()) { // si veniamos on break, tambien significa volver a working day
                    checkIfHaveEnoughBreak();
                    buildHosEvent(HosType.HOS_STOP_BREAK, true);
                }
                // Driving was switched on: a stretch is opened, the continuous-driving alarm is
                // set, and the daily alarm is set only while no max-driving event exists for
                // today. Switched off: the stretch is closed, which may raise the daily alert, and
                // both alarms are cancelled.
                if (mBtnDriving.isChecked()) {
                    saveInitStretch();
                    Logtrack.e("ERROR", "Seteando alarma de viaje máximo continuo");
                    ResourcesHelper.setupAlarmHosMaxDrivingService(getActivity()); // ponemos a correr el servicio de verificacion
                    if (checkIfShouldCheckMaxDriving()) {
                        ResourcesHelper.setupAlarmHosMaxDrivingDayService(getActivity()); // ponemos a correr el servicio de verificacion
                    }
                    buildHosEvent(HosType.HOS_START_DRIVING, false);
                    showViewOnDriving();
                } else {
                    saveEndStretch();
                    Logtrack.e("ERROR", "Cancelando alarma de viaje máximo continuo");
                    ResourcesHelper.cancelAlarmHosMaxDrivingService(getActivity()); // apagamos el servicio de verificacion
                    ResourcesHelper.cancelAlarmHosMaxDrivingDayService(getActivity()); // apagamos el servicio de verificacion
                    buildHosEvent(HosType.HOS_STOP_DRIVING, false);
                    showViewOnWorkingDay();
                }
                // Reloads the countdowns 2,000 ms later, on top of the immediate reload that
                // saveHosEvent performs for each stored event.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        loadCountDowns();
                    }
                };
                handler.postDelayed(r, 2000);
                break;
            }
            case R.id.btnBreak: // el break nace desde working day o driving
            {
                // The continuous-driving alarm is cancelled both when a break starts and when it
                // ends.
                Logtrack.e("ERROR", "Cancelando alarma de viaje máximo continuo");
                ResourcesHelper.cancelAlarmHosMaxDrivingService(getActivity()); // apagamos el servicio de verificacion
                if (mBtnDriving.isChecked()) {
                    saveEndStretch();
                    buildHosEvent(HosType.HOS_STOP_DRIVING, true);
                }
                // HOS_BREAK_OK is reset to false at the start of each break, and the min-break
                // alarm is cancelled before being set again. When the break ends,
                // checkIfHaveEnoughBreak alerts unless the flag has been set to true by then.
                if (mBtnBreak.isChecked()) {
                    reCreateBreakCounter();
                    StorageHelper.getInstance().putBoolPreferences("HOS_BREAK_OK", false);
                    ResourcesHelper.cancelAlarmHosMinBreakService(getActivity()); // apagamos el servicio de verificacion
                    ResourcesHelper.setupAlarmHosMinBreakService(getActivity()); // seteamos el servicio de verificacion
                    buildHosEvent(HosType.HOS_START_BREAK, false);
                    showViewOnBreak();
                } else {
                    checkIfHaveEnoughBreak();
                    buildHosEvent(HosType.HOS_STOP_BREAK, false);
                    showViewOnWorkingDay();
                }

                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        loadCountDowns();
                    }
                };
                handler.postDelayed(r, 2000);
                break;
            }
            case R.id.btnOff: {
                checkDeviceTimeWithServer(false);
                break;
            }
        }
        // Repaints the clicked button's panel. For On and Off this happens while the asynchronous
        // check is still running, with the button shown as checked.
        checkIfShouldChangeBackground(v);
    }

    /**
     * The implicit stop events and HOS_OFF must be stored before buildAndSendWorkDay, because it
     * totals the day from stored event pairs. Unlike the break toggle, an open break ended here
     * does not run checkIfHaveEnoughBreak. The order then continues: four alarms are cancelled,
     * the resume is sent, the off view is shown and the parent's countdowns stop.
     */
    private void finalizeWorkDay() {
        if (mBtnDriving.isChecked()) { // si veniamos manejando, se cierra el tramo de manejo
            saveEndStretch();
            buildHosEvent(HosType.HOS_STOP_DRIVING, true);
        }
        if (mBtnBreak.isChecked()) { // si veniamos on break, tambien significa volver a working day
            buildHosEvent(HosType.HOS_STOP_BREAK, true);
        }
        buildHosEvent(HosType.HOS_OFF, false);
        ResourcesHelper.cancelAlarmWorkDayService(getContext());
        ResourcesHelper.cancelAlarmHosMaxDrivingService(getActivity()); // apagamos el servicio de verificacion
        ResourcesHelper.cancelAlarmHosMaxDrivingDayService(getActivity()); // apagamos el servicio de verificacion
        ResourcesHelper.cancelAlarmHosMinBreakService(getActivity()); // apagamos el servicio de verificacion
        buildAndSendWorkDay();
        showViewOnOff();
        super.stopCountDowns();
    }

    private void checkIfHosResumeExist() {
        // Looks up a resume dated today, 0 days back. The work-day alarm is set as soon as none is
        // found, before the server validation answers.
        HosResume resume = Database.mHosResumeDao.getHosResumeByDate(mEmployee.getId(), StringHelper.stringDateBeforeXDays(0));
        if (resume == null) { // solo si no tengo hoy registro puedo empezar a trabajar
            checkIfCanStartWorkDay();
            ResourcesHelper.setupAlarmWorkDayService(getContext());
        } else {
            // A day already registered today disables On, so the button cannot be pressed again
            // until initialize or showViewOnOff changes its state.
            this.mBtnOn.setEnabled(false);
            Toast.makeText(getContext(), getString(R.string.hos_already_registered), Toast.LENGTH_LONG).show();
        }
    }

    private void setAllBackgroundButtons() {
        checkIfShouldChangeBackground(this.mBtnOn);
        checkIfShouldChangeBackground(this.mBtnDriving);
        checkIfShouldChangeBackground(this.mBtnBreak);
        checkIfShouldChangeBackground(this.mBtnOff);
    }

    /**
     * Views that are not ToggleButtons are ignored.
     */
    private void checkIfShouldChangeBackground(View v) {
        if (v instanceof ToggleButton) {
            setRelativeBackgroundByButton((ToggleButton) v);
        }
    }

    /**
     * Each button paints its own surrounding panel; an id not listed changes nothing.
     */
    private void setRelativeBackgroundByButton(ToggleButton button) {
        switch (button.getId()) {
            case R.id.btnBreak: {
                this.mRelativeBreak.setBackground(getResources().getDrawable(getBackgroundByButtonStatus(button)));
                break;
            }
            case R.id.btnDriving: {
                this.mRelativeDriving.setBackground(getResources().getDrawable(getBackgroundByButtonStatus(button)));
                break;
            }
            case R.id.btnOff: {
                this.mRelativeOff.setBackground(getResources().getDrawable(getBackgroundByButtonStatus(button)));
                break;
            }
            case R.id.btnOn: {
                this.mRelativeOn.setBackground(getResources().getDrawable(getBackgroundByButtonStatus(button)));
                break;
            }
        }
    }

    /**
     * A disabled button always gets button_disable whatever its checked state. Otherwise checked
     * gives button_on and unchecked gives button_off.
     */
    private int getBackgroundByButtonStatus(ToggleButton button) {
        if (!button.isEnabled())
            return R.drawable.button_disable;
        else {
            if (button.isChecked())
                return R.drawable.button_on;
            else
                return R.drawable.button_off;
        }
    }

    /**
     * When HOS_BREAK_OK is false, the notification is shown only while the app is in the
     * foreground. The HOS_MIN_BREAK event and the sound happen in either case.
     */
    private void checkIfHaveEnoughBreak() {
        boolean isBreakOk = StorageHelper.getInstance().getBoolPreferences("HOS_BREAK_OK");
        if (!isBreakOk) {
            if (!AppController.getInstance().isAppIsInBackground()) {
                DeviceHelper.createNotification(getActivity(), "DESCANSO MÍNIMO", getString(R.string.hos_short_break));
            }
            buildHosEvent(HosType.HOS_MIN_BREAK, false);
            DeviceHelper.playMP3(getActivity(), R.raw.descanso_minimo);
        }
    }

    /**
     * Marks the HOS item in MainActivity's navigation and runs initialize again, so views,
     * listeners, countdowns and weekly figures are rebuilt on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setItemDefaultSelected(Constantes.HOS_ITEM);
        initialize();
    }
}
