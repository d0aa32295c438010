package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleetsafetypro.activities.DashBoardActivity;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.fragments.SyncFragment;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.receivers.BootCompletedReceiver;
import com.dravavel.fleetsafetypro.services.DrivingTimeService;
import com.dravavel.fleetsafetypro.services.SyncDataService;
import com.dravavel.fleetsafetypro.services.TrackerService;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import fleetserver.FleetServer;

/**
 * Trips on the running app: the home screen of chofer@fleet.example (report mode "1,3", two bases),
 * TrackerService fed fixes through onLocationChanged as the fused location provider would, the
 * services and receivers the alarms start, and the fleet server stand-in.
 */
public class TripTest extends AppTest {

    private static final double BASE_LAT = -34.6037, BASE_LNG = -58.3816;   // "Base Central"

    private ActivityController<MainActivity> home;

    // ---- the jobs

    @Test
    public void tripFromTheFixesShowsItsAlertsOnTheScoreScreen() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.fabPlay).performClick();
        Travel travel = awaitPostedTravel();
        assertTrue(started().contains(TrackerService.class.getName()));
        assertTrue(alarms().contains("DrivingReceiver"));

        ServiceController<TrackerService> tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
        float[] speeds = {5, 9, 12, 15, 17, 20, 18, 16, 8, 8, 7, 6};   // m/s: over 50 km/h from the 4th fix
        for (int i = 0; i < speeds.length; i++) {
            if (i == 8) Thread.sleep(1100);   // the hard brake, a second after the fix before it
            fix(tracker.get(), -34.50 - i * 0.001, -58.38, speeds[i]);
        }
        assertEquals("21 KMS/H", text(main, R.id.txtSpeed));

        main = stopAfterSeconds(120);
        tracker.destroy();   // the home screen stops it once no trip runs, and starts it again for the bases
        Robolectric.buildService(TrackerService.class).create().startCommand(0, 1).destroy();
        assertEquals(1, Database.mAlertDao.getAlertCount(travel.id, 1));   // one end alert
        assertEquals(travel.id, last().id);
        assertEquals("1.2", text(main, R.id.txtTotalDistance));   // 11 legs of 111 m
        await(() -> count("alertas") == 4 && closedOnServer() == 1);
        assertEquals(12, count("ubicaciones"));
        assertEquals("[0, 1, 2, 5]", sorted(alertTypes()));

        open(main, R.id.nav_travel);
        RecyclerView trips = main.findViewById(R.id.recyclerTravels);
        ((ViewGroup) trips.getChildAt(0).findViewById(R.id.rippleTrip)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90", text(main, R.id.txtScoreSpeed));
        assertEquals("90", text(main, R.id.txtScoreBraking));
        assertEquals("100", text(main, R.id.txtScoreAcceleration));
        assertEquals("94", text(main, R.id.circleDriveScore));   // (90+100+90+100+100)/5 - 1 - 1

        open(main, R.id.nav_alerts);
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerAlerts)).getAdapter().getItemCount());
    }

    @Test
    public void leavingABaseStartsATripThatEnteringEndsAndDiscards() throws Exception {
        MainActivity main = home();
        TrackerService tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1).get();
        fix(tracker, BASE_LAT, BASE_LNG, 0);
        fix(tracker, BASE_LAT - 0.01, BASE_LNG, 8);   // 1.1 km away: out of the base
        awaitPostedTravel();
        Thread.sleep(1000);
        fix(tracker, BASE_LAT, BASE_LNG + 0.0005, 3);   // back in: the trip ends, under a minute

        assertEquals(0, StorageHelper.getInstance().getLongPreferences("RUNNING"));
        assertNull(last());
        await(() -> count("viajes") == 0);
        open(main, R.id.nav_geofences);
        assertEquals("ENTRADA EN GEOCERCA", text(main, R.id.txtLasEventType));
    }

    @Test
    public void dashboardShowsSpeedAndIndicatorsMutesAndSendsPanic() throws Exception {
        home().findViewById(R.id.fabPlay).performClick();
        awaitPostedTravel();
        TrackerService tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1).get();
        fix(tracker, -34.50, -58.38, 15);   // 54 km/h, over the limit
        fix(tracker, -34.501, -58.38, 20);  // the tracker opens the dashboard while driving
        Intent dashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), dashboard.getComponent().getClassName());
        DashBoardActivity d = Robolectric.buildActivity(DashBoardActivity.class, dashboard).setup().get();

        fix(tracker, -34.502, -58.38, 10);  // back under the limit: the speeding alert
        assertEquals("36 KMS/H", text(d, R.id.txtSpeed));
        assertEquals("90", text(d, R.id.txtSpeedingIndicator));
        d.findViewById(R.id.imgVolume).performClick();
        assertEquals("0", StorageHelper.getInstance().getPreferences("1NOTIFICATION_MODE"));
        String url = Service.WS_URL;
        Service.WS_URL = "http://127.0.0.1:9/";   // unreachable: the driver is offered to send it again
        d.findViewById(R.id.btnPanicButton).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Service.WS_URL = url;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.sent_alert).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(alertTypes().contains(7));
    }

    /** The alarm may fire before the trip has a fix: the alert then has no position. */
    @Test
    public void drivingTooLongRaisesItsAlertWhenTheAlarmFires() throws Exception {
        home().findViewById(R.id.fabPlay).performClick();
        Travel travel = awaitPostedTravel();
        started();
        fire("DrivingReceiver");
        assertEquals(List.of(DrivingTimeService.class.getName()), started());
        Robolectric.buildService(DrivingTimeService.class).create().startCommand(0, 1);

        await(() -> alertTypes().contains(4));
        await(() -> Database.mAlertDao.fetchNotProcessedAlertsCountByUser(1) == 0);
        assertEquals(1, Database.mAlertDao.getAlertCount(travel.id, 4));
        assertFalse(alarms().contains("DrivingReceiver"));
    }

    @Test
    public void syncSendsTheTripRecordedOffline() throws Exception {
        MainActivity main = home();
        int port = server.getPort();
        server.stop();
        main.findViewById(R.id.fabPlay).performClick();
        ServiceController<TrackerService> tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
        fix(tracker.get(), -34.50, -58.38, 10);
        fix(tracker.get(), -34.501, -58.38, 15);   // 54 km/h, over the limit
        fix(tracker.get(), -34.502, -58.38, 12);
        main = stopAfterSeconds(120);
        tracker.destroy();

        main.setFragment(SyncFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 3 3 1 0", syncCounts(main));   // trips, alerts, positions, not closed, discarded
        assertTrue(alarms().contains("SyncReceiver"));

        server = FleetServer.start(port);
        started();
        main.findViewById(R.id.fabSync).performClick();
        assertEquals(List.of(SyncDataService.class.getName()), started());
        Robolectric.buildService(SyncDataService.class).create().startCommand(0, 1);
        // the close is the run's last step; its answer closes the trip in the app too
        await(() -> closedOnServer() == 1 && Database.mTravelDao.fetchNotFinishedTravelsCountByUser(1) == 0);
        assertEquals(3, count("ubicaciones"));
        assertEquals("[0, 1, 2]", sorted(alertTypes()));
        main.setFragment(SyncFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 0 0 0 0", syncCounts(main));
        // the next run finds nothing left and stops
        assertTrue(shadowOf(Robolectric.buildService(SyncDataService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
    }

    @Test
    public void bootRestartsTrackingAndAlarmsOfARunningTrip() throws Exception {
        home().findViewById(R.id.fabPlay).performClick();
        awaitPostedTravel();
        started();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) alarmManager.cancel(a.operation);

        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("[com.dravavel.fleetsafetypro.services.TrackerService, com.dravavel.fleetsafetypro.services.OBDIIService]", started().toString());
        assertTrue(alarms().containsAll(List.of("SyncReceiver", "DrivingReceiver", "OBDIIReceiver", "OBDIIMetricsReceiver")));
    }

    @Test
    public void homePagerShowsTheAverageScoreOfEachPeriod() throws Exception {
        MainActivity main = home();
        storeFinishedTravel(0, 90);
        storeFinishedTravel(10, 50);
        layout(main);

        main.findViewById(R.id.arrowRight).performClick();   // last 7 days
        assertEquals("90", text(main, R.id.counter));
        main.findViewById(R.id.arrowRight).performClick();   // last 15 days
        assertEquals("70", text(main, R.id.counter));
        main.findViewById(R.id.arrowLeft).performClick();
        assertEquals("90", text(main, R.id.counter));

        home.pause().stop().destroy();   // the user leaves before the home screen's state popup is due
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    // ---- the rules they rest on

    /** Speeding is over the user's own limit and alerted at its peak; a change of 25 km/h between fixes a second apart is abrupt. */
    @Test
    public void alertThresholds() throws Exception {
        home().findViewById(R.id.fabPlay).performClick();
        Travel travel = awaitPostedTravel();
        StorageHelper.getInstance().putPreferences("ALERT_PREF_SPEED_1", "60");
        TrackerService tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1).get();
        float[] speeds = {10, 15, 22, 16, 9};   // 36, 54 (under 60), 79.2 (+25.2), 57.6 (-21.6), 32.4 (-25.2) km/h
        for (int i = 0; i < speeds.length; i++) {
            fix(tracker, -34.50 - i * 0.001, -58.38, speeds[i]);
            Thread.sleep(1100);
        }
        List<Alerta> alerts = Database.mAlertDao.getAlertasByTravel(travel.id);
        List<Integer> types = new ArrayList<>();
        for (Alerta a : alerts) types.add(a.tipoAlerta.id);
        assertEquals("[0, 3, 2, 5]", types.toString());
        assertEquals(alerts.get(1).locationId, alerts.get(2).locationId);   // the speeding alert sits at the peak fix
    }

    @Test
    public void eachSpeedingStretchIsAlertedAtItsOwnPeak() throws Exception {
        home().findViewById(R.id.fabPlay).performClick();
        Travel travel = awaitPostedTravel();
        TrackerService tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1).get();
        float[] speeds = {12, 15, 20, 24, 18, 12, 17, 22, 17, 12};   // peaks of 86.4 and 79.2 km/h, each back under 50
        for (int i = 0; i < speeds.length; i++) fix(tracker, -34.50 - i * 0.001, -58.38, speeds[i]);
        List<Long> peaks = new ArrayList<>();
        for (Alerta a : Database.mAlertDao.getAlertasByTravel(travel.id)) if (a.tipoAlerta.id == 2) peaks.add(a.locationId);
        assertEquals(2, peaks.size());
        assertEquals(4, peaks.get(1) - peaks.get(0));   // the 8th fix, four after the first peak
    }

    @Test
    public void aFixTakenBeforeTheTripHasItsServerIdIsPostedUnderThatId() throws Exception {
        MainActivity main = home();
        TrackerService tracker;
        synchronized (server) {   // the server answers the trip's post once the tracker has loaded the trip
            main.findViewById(R.id.fabPlay).performClick();
            tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1).get();
        }
        awaitPostedTravel();
        fix(tracker, -34.50, -58.38, 10);
        await(() -> count("ubicaciones") == 1);
    }

    /** The start alert and the fix taken before the trip had its server id are synced under that id. */
    @Test
    public void whatWasRecordedBeforeTheTripHadItsServerIdIsSyncedUnderIt() throws Exception {
        MainActivity main = home();
        ServiceController<TrackerService> tracker;
        synchronized (server) {   // the server answers the trip's post after the first fix
            main.findViewById(R.id.fabPlay).performClick();
            tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
            fix(tracker.get(), -34.50, -58.38, 10);
        }
        awaitPostedTravel();
        stopAfterSeconds(120);
        tracker.destroy();
        // the trip's end, sent by the tracker, and its answers handled: only the start alert is left unsent
        // and the trip is closed, as the next sync alarm finds them
        await(() -> closedOnServer() == 1 && count("alertas") == 1
                && Database.mAlertDao.fetchNotProcessedAlertsCountByUser(1) == 1 && Database.mTravelDao.fetchNotFinishedTravelsCountByUser(1) == 0);
        Robolectric.buildService(SyncDataService.class).create().startCommand(0, 1);
        await(() -> count("ubicaciones") == 1);
        assertEquals("[0, 1]", sorted(alertTypes()));
    }

    /** Entering a base with the app in the background and no trip running leaves the tracker on. */
    @Test
    public void enteringABaseInTheBackgroundWithNoTripEndsNothing() throws Exception {
        home();
        home.pause().stop();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        TrackerService tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1).get();
        fix(tracker, BASE_LAT, BASE_LNG, 0);
        fix(tracker, BASE_LAT - 0.01, BASE_LNG, 8);   // out of the base: no screen starts a trip in the background
        fix(tracker, BASE_LAT, BASE_LNG, 0);
        assertFalse(shadowOf(tracker).isStoppedBySelf());
    }

    @Test
    public void aTripUnderAMinuteIsDiscardedAndDeletedOnTheServer() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.fabPlay).performClick();
        awaitPostedTravel();
        main = stopAfterSeconds(55);
        assertNull(last());
        await(() -> count("viajes") == 0);

        main.findViewById(R.id.fabPlay).performClick();
        Travel kept = awaitPostedTravel();
        stopAfterSeconds(65);
        assertEquals(kept.id, last().id);
        await(() -> closedOnServer() == 1);
    }

    @Test
    public void scoreArithmetic() {
        StorageHelper.getInstance().putPreferences("ALERT_PREF_SCORE_SPEED_1", "3");
        assertEquals(40, BusinessHelper.calculateScore(2, 2, "1"));    // 2 alerts x weight 3 x 10
        assertEquals(0, BusinessHelper.calculateScore(5, 2, "1"));     // never under 0
        assertEquals(0, BusinessHelper.calculateScore(12, 3, "1"));    // at most 10 alerts count
        assertEquals(10, BusinessHelper.calculateScore(9, 3, "1"));
        Travel travel = new Travel();
        travel.userId = 1;
        // (40+100+90+100+100)/5 = 86, minus weight x count per type: 3x2 + 1x1
        assertEquals(79, BusinessHelper.calculateFinalScore(travel, 2, 0, 1, 0, 0, 40, 100, 100, 90, 100));
    }

    @Test
    public void syncDropsARecordAfterFiveFailedRetries() throws Exception {
        login("chofer@fleet.example", "clave1234");
        Travel sent = storeFinishedTravel(0, 100);
        Travel unsent = storeFinishedTravel(0, 100);
        unsent.apiId = unsent.fechaHoraProceso = null;
        unsent.retries = 5;
        Database.mTravelDao.updateApiTravel(unsent);
        Alerta worn = new Alerta(2, StringHelper.getTime(), 0, sent.id, 10);
        worn.retries = 5;
        worn.id = Database.mAlertDao.addAlert(worn);
        Database.mAlertDao.updateAlert(worn);
        Alerta fresh = new Alerta(5, StringHelper.getTime(), 0, sent.id, 10);
        fresh.id = Database.mAlertDao.addAlert(fresh);
        server.stop();

        Robolectric.buildService(SyncDataService.class).create().startCommand(0, 1);
        // the refused calls count their retries on OkHttp's threads, and a DAO's cursor is shared:
        // no reading until they are done
        Thread.sleep(2000);
        assertNull(Database.mTravelDao.getTravel(unsent.id));
        List<Alerta> left = Database.mAlertDao.getAlertasByTravel(sent.id);
        assertEquals(1, left.size());
        assertEquals(fresh.id, left.get(0).id);
        assertEquals(1, left.get(0).retries);
    }

    // ---- helpers

    /** Logs in and opens the home screen, which downloads the two bases. */
    private MainActivity home() throws Exception {
        Intent main = login("chofer@fleet.example", "clave1234");
        // the main screen takes its report mode from the parameters that the login requested
        await(() -> !StorageHelper.getInstance().getPreferences("modo.reporte.posiciones").isEmpty());
        home = Robolectric.buildActivity(MainActivity.class, main).setup();
        // the bases' download has stored them and started the tracker once the check it posts has run;
        // polling the DAO meanwhile would share its cursor with the OkHttp thread
        await(() -> AppController.isAutoTrackingChecked);
        return home.get();
    }

    /** Makes the running trip older (its start as the home screen keeps it), returns home and taps stop. */
    private MainActivity stopAfterSeconds(int seconds) {
        StorageHelper.getInstance().putPreferences("START_TIME1", BusinessHelper.mYearToSecond.format(new Date(System.currentTimeMillis() - seconds * 1000L)));
        home.pause().stop().start().resume();
        home.get().findViewById(R.id.fabStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    private static void fix(TrackerService tracker, double lat, double lng, float speed) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5f);
        l.setSpeed(speed);
        tracker.onLocationChanged(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Travel awaitPostedTravel() throws InterruptedException {
        await(() -> last() != null && last().apiId != null);
        return last();
    }

    private static Travel last() {
        return Database.mTravelDao.getLastTravel(1);
    }

    /** A trip of user 1 that ended, was sent and was closed on the server that many days ago. */
    private static Travel storeFinishedTravel(int daysAgo, int score) {
        Travel t = new Travel();
        t.userId = 1;
        t.fechaHora = BusinessHelper.mYearToSecond.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        t.startTime = t.endTime = t.fechaHoraProceso = t.fechaHoraProcesoFin = t.fechaHora;
        t.scoreGeneral = score;
        t.id = Database.mTravelDao.addTravel(t);
        t.apiId = "9" + t.id;
        Database.mTravelDao.updateApiTravel(t);
        return t;
    }

    private static void open(MainActivity main, int navItem) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        shadowOf(Looper.getMainLooper()).idle();
        layout(main);
    }

    private static String sorted(List<Integer> values) {
        Collections.sort(values);
        return values.toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String syncCounts(MainActivity main) {
        return text(main, R.id.travelsValue) + " " + text(main, R.id.alertsValue) + " " + text(main, R.id.locationsValue)
                + " " + text(main, R.id.closedTravelsValue) + " " + text(main, R.id.discardedTravelsValue);
    }

    /** Class names of the services started since the last call. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /** Simple names of the receivers that the scheduled alarms will call. */
    private List<String> alarms() {
        List<String> names = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            names.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    /** Fires the alarm that calls this receiver, as the alarm manager would. */
    private void fire(String receiver) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith(receiver)) a.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String kind) {
        synchronized (server) {
            return server.data.has(kind) ? server.data.getAsJsonArray(kind).size() : 0;
        }
    }

    private int closedOnServer() {
        synchronized (server) {
            int n = 0;
            if (server.data.has("viajes")) for (JsonElement t : server.data.getAsJsonArray("viajes")) if (t.getAsJsonObject().has("fechaHoraProcesoFin")) n++;
            return n;
        }
    }

    /** Alert types the server holds, in the order they arrived. */
    private List<Integer> alertTypes() {
        List<Integer> types = new ArrayList<>();
        synchronized (server) {
            JsonArray alerts = server.data.has("alertas") ? server.data.getAsJsonArray("alertas") : new JsonArray();
            for (JsonElement a : alerts) types.add(a.getAsJsonObject().getAsJsonObject("tipoAlerta").get("id").getAsInt());
        }
        return types;
    }
}
