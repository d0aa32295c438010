/*
 * Shows a full-screen driving dashboard over the lock screen for the user's latest travel, with
 * current speed, four category scores and an overall score, each coloured by severity. Scores come
 * from alert counts stored locally for that travel. They are computed in onCreate and again on
 * each "LAST_LOCATIONS" broadcast that has a nonzero position, which also updates speed and the
 * last location. The panic button builds an alert from the last location, saves it locally and
 * posts it to the server, offering a retry dialog if the post fails. The volume toggle is stored
 * per user and decides whether a change in alert totals plays a ringtone.
 */
package com.dravavel.fleetsafetypro.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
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
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.IOException;

public class DashBoardActivity extends Activity {

    // Controls
    private RelativeLayout mRelativeContainer;

    private TextView mTxtSpeed, mTxtSpeedingIndicator, mTxtAccelerationIndicator, mTxtBrakingIndicator,
            mTxtDrivingIndicator, mTxtGeneralIndicator, mTxtImgLock, mImgVolume;

    private Button mBtnPanic;

    private AppCompatImageView mImgBtIndicator;


    // State
    private int mActualSpeed, mCountMaxSpeed, mCountAcceleration, mCountBraking, mCountTurn, mCountDriving, mTotalAlertCount;

    /**
     * Latest travel of the user, loaded once in onCreate. It supplies the travel ids for alerts
     * and is passed whole to the final score calculation.
     */
    private Travel mLastTravel;

    /**
     * Stays null until the first broadcast with a nonzero position, so a panic alert sent before
     * then gets location id 0 and no coordinates or speed.
     */
    private Location mLastLocation;

    /**
     * When true, a change in the summed alert counts plays a ringtone. Only
     * changeVolumePreferences flips it after onCreate.
     */
    private boolean mIsVolumeOn;

    private User mUser;

    /**
     * Copy of mLastTravel.id, used as the key for the per-type alert count queries.
     */
    private long mTravelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // These flags let the dashboard wake the screen, appear over the keyguard, keep the screen
        // on and run full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        this.mRelativeContainer = findViewById(R.id.relative_container);
        this.mTxtSpeed = findViewById(R.id.txtSpeed);
        this.mTxtSpeedingIndicator = findViewById(R.id.txtSpeedingIndicator);
        this.mTxtAccelerationIndicator = findViewById(R.id.txtAccelerationIndicator);
        this.mTxtBrakingIndicator = findViewById(R.id.txtBrakingIndicator);
        this.mTxtDrivingIndicator = findViewById(R.id.txtDrivingIndicator);
        this.mTxtGeneralIndicator = findViewById(R.id.txtGeneralIndicator);
        this.mImgBtIndicator = findViewById(R.id.imgBtIndicator);
        this.mTxtImgLock = findViewById(R.id.imgLock);
        this.mImgVolume = findViewById(R.id.imgVolume);
        this.mImgVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVolumePreferences();
            }
        });

        this.mBtnPanic = findViewById(R.id.btnPanicButton);
        this.mBtnPanic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAlert(AlertType.TYPE_PANIC_BUTTON);
            }
        });


        // Volume starts on, so a stored silent preference can be applied below with a single
        // toggle.
        this.mIsVolumeOn = true;

        this.mUser = UserController.getInstance().getUser();
        // The user needs an existing travel, because the result is dereferenced on the next line.
        this.mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(this.mUser.id));
        this.mTravelId = this.mLastTravel.id;

        // Returning true consumes every touch so the detector gets the whole gesture sequence; a
        // double tap anywhere on the container closes the dashboard.
        this.mRelativeContainer.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(DashBoardActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    finish();
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The lock icon gets its own detector with the same double-tap-to-close behaviour, since
        // it consumes its own touches.
        this.mTxtImgLock.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(DashBoardActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    finish();
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The key is the user id followed by a fixed suffix. If silent mode is stored, one toggle
        // turns mIsVolumeOn from true to false, shows the off icon and writes silent mode back
        // unchanged.
        String volume = StorageHelper.getInstance().getPreferences(mUser.id + "NOTIFICATION_MODE");
        if (!StringHelper.isEmpty(volume) && volume.compareTo(Constantes.NOTIFICATION_SILENT_MODE) == 0)
            changeVolumePreferences();

        // mActualSpeed is still 0 here, so this takes the turnScreenOn branch.
        checkIfDashboardDisplayed();
        // mTotalAlertCount starts at 0, so with volume on, any alerts already recorded for the
        // travel play the ringtone as soon as the dashboard opens.
        calculateScores();
    }

    /**
     * The icon is set to the state after the toggle. While the volume is on it shows the off icon,
     * then the flag flips and the new mode is saved under the same per-user key read in onCreate.
     */
    private void changeVolumePreferences() {
        // Below API 16 the deprecated setBackgroundDrawable is used, because setBackground does
        // not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (this.mIsVolumeOn)
                this.mImgVolume.setBackground(this.getResources().getDrawable(R.drawable.ic_volume_off));
            else
                this.mImgVolume.setBackground(this.getResources().getDrawable(R.drawable.ic_volume_up));
        } else {
            if (this.mIsVolumeOn)
                this.mImgVolume.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_volume_off));
            else
                this.mImgVolume.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_volume_up));
        }

        this.mIsVolumeOn = !this.mIsVolumeOn;

        // Change data on internal storage.
        if (this.mIsVolumeOn)
            StorageHelper.getInstance().putPreferences(mUser.id + "NOTIFICATION_MODE", Constantes.NOTIFICATION_NORMAL_MODE);
        else
            StorageHelper.getInstance().putPreferences(mUser.id + "NOTIFICATION_MODE", Constantes.NOTIFICATION_SILENT_MODE);

    }

    /**
     * Back presses are swallowed; the dashboard closes only by a double tap or by being paused.
     */
    @Override
    public void onBackPressed() {
        // Do nothing.
    }

    /**
     * Reads five counts for the current travel. The turn count has no indicator of its own and
     * only feeds the final score.
     */
    private void calculateScores() {
        this.mCountMaxSpeed = Database.mAlertDao.getAlertCount(this.mTravelId, AlertType.TYPE_EXCESO_VELOCIDAD);
        this.mCountAcceleration = Database.mAlertDao.getAlertCount(this.mTravelId, AlertType.TYPE_ACELERACION_BRUSCA);
        this.mCountBraking = Database.mAlertDao.getAlertCount(this.mTravelId, AlertType.TYPE_FRENADA_BRUSCA);
        this.mCountTurn = Database.mAlertDao.getAlertCount(this.mTravelId, AlertType.TYPE_GIRO_BRUSCO);
        this.mCountDriving = Database.mAlertDao.getAlertCount(this.mTravelId, AlertType.TYPE_EXCESO_MANEJO);

        // Runs before setScores so the ringtone check sees the freshly read counts.
        if (this.mIsVolumeOn)
            checkIfAreNewAlerts();

        setScores();
    }

    private void calculateScoresRandom() {
        this.mCountMaxSpeed += BusinessHelper.severityRandom();
        this.mCountAcceleration += BusinessHelper.severityRandom();
        this.mCountBraking += BusinessHelper.severityRandom();
        this.mCountTurn += BusinessHelper.severityRandom();
        this.mCountDriving += BusinessHelper.severityRandom();

        if (this.mIsVolumeOn)
            checkIfAreNewAlerts();

        setScores();
    }

    /**
     * Rings on any change of the summed total, up or down. Example: a stored total of 3 with
     * counts summing to 4 stores 4 and rings; a later call still summing to 4 does nothing.
     */
    private void checkIfAreNewAlerts() {
        int countMaxSpeed = this.mCountMaxSpeed;
        int countAcceleration = this.mCountAcceleration;
        int countBraking = this.mCountBraking;
        int countTurn = this.mCountTurn;
        int countDriving = this.mCountDriving;

        if (this.mTotalAlertCount != (countMaxSpeed + countAcceleration + countBraking + countTurn + countDriving)) {
            this.mTotalAlertCount = countMaxSpeed + countAcceleration + countBraking + countTurn + countDriving;
            DeviceHelper.playRingtone();
        }

    }

    private void setScores() {
        // Get scores
        int speedingScore = BusinessHelper.calculateScore(this.mCountMaxSpeed, AlertType.TYPE_EXCESO_VELOCIDAD, this.mUser.id);
        int acceleratingScore = BusinessHelper.calculateScore(this.mCountAcceleration, AlertType.TYPE_ACELERACION_BRUSCA, this.mUser.id);
        int brakingScore = BusinessHelper.calculateScore(this.mCountBraking, AlertType.TYPE_FRENADA_BRUSCA, this.mUser.id);
        int drivingScore = BusinessHelper.calculateScore(this.mCountDriving, AlertType.TYPE_EXCESO_MANEJO, this.mUser.id);
        String finalScore = String.valueOf(BusinessHelper.calculateFinalScore(this.mLastTravel, this.mCountMaxSpeed, this.mCountAcceleration,
                this.mCountBraking, this.mCountTurn, this.mCountDriving, speedingScore, acceleratingScore, drivingScore,
                brakingScore, 100));

        // Each text is set before its colour check, because checkIfChangeColorIfNeeded reads the
        // number back from the view's text.
        this.mTxtSpeedingIndicator.setText(String.valueOf(speedingScore));
        checkIfChangeColorIfNeeded(this.mTxtSpeedingIndicator);
        this.mTxtAccelerationIndicator.setText(String.valueOf(acceleratingScore));
        checkIfChangeColorIfNeeded(this.mTxtAccelerationIndicator);
        this.mTxtBrakingIndicator.setText(String.valueOf(brakingScore));
        checkIfChangeColorIfNeeded(this.mTxtBrakingIndicator);
        this.mTxtDrivingIndicator.setText(String.valueOf(drivingScore));
        checkIfChangeColorIfNeeded(this.mTxtDrivingIndicator);
        this.mTxtGeneralIndicator.setText(finalScore);
        checkIfChangeColorIfNeeded(this.mTxtGeneralIndicator);

    }

    /**
     * Parses the view's text as an integer, so the text must be numeric or parsing throws; empty
     * text leaves the view unchanged. The severity returned is a colour resource id. Text is white
     * except on yellow, where it turns black for contrast.
     */
    private void checkIfChangeColorIfNeeded(TextView textView) {
        if (textView != null && textView.getText() != null && !StringHelper.isEmpty(textView.getText().toString())) {
            int severity = ResourcesHelper.getSeverityByScore(Integer.valueOf(textView.getText().toString()));
            textView.setTextColor(this.getResources().getColor(R.color.white));
            if (severity == R.color.yellow)
                textView.setTextColor(this.getResources().getColor(R.color.black));

            // The circle background is tinted with the severity colour using SRC_ATOP, so only its
            // drawn pixels change colour.
            Drawable drawable = textView.getResources().getDrawable(R.drawable.circle_dashboard_indicator);
            drawable.setColorFilter(new PorterDuffColorFilter(textView.getResources().getColor(severity), PorterDuff.Mode.SRC_ATOP));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                textView.setBackground(drawable);
            else
                textView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * DeviceHelper turns the screen on when the last speed is 0 and off otherwise. This is
     * re-evaluated on each location update.
     */
    private void checkIfDashboardDisplayed() {
        if (this.mActualSpeed == 0)
            DeviceHelper.turnScreenOn(this);
        else
            DeviceHelper.turnScreenOff(this);
    }

    /**
     * Create an alert of the chosen type, store it locally and post it to the server.
     *
     * @param tipoAlert alert type id
     */
    private void createAlert(int tipoAlert) {
        // Get penalty
        int penalty = BusinessHelper.getPenalty(tipoAlert, this.mUser.id);

        // Create an alert with basics data
        long ubicacion = this.mLastLocation != null ? this.mLastLocation.id : 0;
        // The penalty comes from BusinessHelper for this alert type and user. The travel id is set
        // both in the constructor and on the next line.
        Alerta alerta = new Alerta(tipoAlert, StringHelper.getTime(), ubicacion, this.mLastTravel.id, penalty);
        alerta.travelId = this.mLastTravel.id;

        // Add location data when available.
        if (this.mLastLocation != null) {
            alerta.latitud = this.mLastLocation.latitud;
            alerta.longitud = this.mLastLocation.longitud;
            alerta.velocidad = this.mLastLocation.speed;
        }

        // The UUID and app id are set here; apiTravelId links the alert to the travel's
        // server-side record.
        alerta.uuid = BusinessHelper.createUUID(this.mUser);
        alerta.appId = Constantes.SAFETY_APP_ID;
        alerta.apiTravelId = this.mLastTravel.apiId;

        // Save alert to local database.
        alerta.id = Database.mAlertDao.addAlert(alerta);

        // Post alert to server.
        saveAlertOnServer(alerta);
    }

    /**
     * Any non-empty stored value counts as connected. This runs on every broadcast, including ones
     * whose location is ignored.
     */
    private void checkIfOBDIIIsConnected() {
        if (StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("OBDII_CONNECTED_KEY")))
            DashBoardActivity.this.mImgBtIndicator.setBackground(getResources().getDrawable(R.drawable.ic_bluetooth_disabled));
        else
            DashBoardActivity.this.mImgBtIndicator.setBackground(getResources().getDrawable(R.drawable.ic_bluetooth_connected));
    }

    /**
     * Method to save an alert on server.
     *
     * @param alerta alert to post
     */
    private synchronized void saveAlertOnServer(final Alerta alerta) {
        // synchronized only guards issuing the request; the callbacks run later.
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int statusCode) {
                // A null response, or a generic code other than 200, leaves the local alert
                // without an apiId and offers no retry.
                if (response != null && response.getGenericResponse() != null && response.getGenericResponse().getCodigo() == 200) {
                    alerta.apiId = response.getId();
                    alerta.fechaHoraProceso = StringHelper.getTime();

                    Database.mAlertDao.updateAlert(alerta);

                    // Panic button alert.
                    if (alerta.tipoAlerta.id == AlertType.TYPE_PANIC_BUTTON)
                        DashBoardActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DashBoardActivity.this, getString(R.string.sent_alert), Toast.LENGTH_LONG).show();
                            }
                        });
                }
            }

            // Only panic alerts get a retry dialog on failure. A retry reposts the same object,
            // which already has its local id, so no second row is added.
            @Override
            public void onFailure(IOException e, int statusCode) {
                // Panic button alert: the driver is offered to send it again.
                if (alerta.tipoAlerta.id == AlertType.TYPE_PANIC_BUTTON)
                    DashBoardActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.reintentar(DashBoardActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveAlertOnServer(alerta);
                                }
                            });
                        }
                    });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells AppController the activity is in the foreground; onPause reports the opposite.
        AppController.getInstance().activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.getInstance().activityPaused();
        // Finishing on pause means the dashboard never stays in the background; returning to it
        // requires a new instance.
        finish();
    }

    /**
     * Ignores a location whose latitude or longitude is exactly 0. A valid one updates the speed
     * display, screen state and scores in that order.
     */
    private BroadcastReceiver mLocationBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location lastLocation = intent.getParcelableExtra("LAST_LOCATIONS");
            if (lastLocation != null && lastLocation.latitud != 0 && lastLocation.longitud != 0) {
                mLastLocation = lastLocation;

                // BusinessHelper converts the location speed to an integer, and that integer is
                // both shown and kept for the screen on/off decision.
                int speed = BusinessHelper.getIntSpeed(mLastLocation.speed);
                String txtSpeed = String.valueOf(speed);
                mActualSpeed = speed;
                DashBoardActivity.this.mTxtSpeed.setText(txtSpeed + " KMS/H");

                checkIfDashboardDisplayed();
                calculateScores();
            }
            checkIfOBDIIIsConnected();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered as not exported, so only broadcasts from this app reach it. Registration in
        // onStart is paired with unregistering in onStop.
        ContextCompat.registerReceiver(this, mLocationBroadcast, new IntentFilter("LAST_LOCATIONS"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mLocationBroadcast);
    }
}
