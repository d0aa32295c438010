/*
 * Runs the OBD-II trip features under Robolectric. Setup grants Bluetooth permissions, installs
 * the dongle, logs a driver in, records a travel and stores a RUNNING time. Each test then covers
 * one piece: OBDIIService polling the dongle and posting a metrics batch, the check alarm and
 * OBDIICheckService restarting the poller, OBDIICheckMetricsService stopping it when metrics are
 * stale, the Bluetooth-off broadcast, and the metrics and dashboard screens reacting to stored
 * marks and broadcasts. The poller's controller lives in a field so the @After step can destroy
 * whatever a test left running.
 */
package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dravavel.fleetsafetypro.activities.DashBoardActivity;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.bluetooth.ConfigELMDongle;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Telemetria;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.services.OBDIICheckMetricsService;
import com.dravavel.fleetsafetypro.services.OBDIICheckService;
import com.dravavel.fleetsafetypro.services.OBDIIService;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.Collections;

import dongle.Elm327Dongle;

/** OBD-II during a trip of chofer's vehicle (obd2=1): the poller against the dongle stand-in, its watchdogs, the metrics screen. */
public class ObdTest extends AppTest {

    /**
     * Installed again before each test; a test sets its reading fields, such as coolant, before
     * starting the poller.
     */
    private Elm327Dongle dongle;
    /**
     * Controller of the running OBDIIService. It is null when the test started none or already
     * destroyed it; stopPoller reads it.
     */
    private ServiceController<OBDIIService> poller;
    /**
     * Intent returned by login, used again to launch MainActivity in the metrics-screen test.
     */
    private Intent mainScreen;

    @Before
    public void startTrip() throws Exception {
        // Scan and connect permissions are granted first so the Bluetooth calls made by the dongle
        // setup and the services pass the runtime-permission check.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        dongle = Elm327Dongle.install(app);
        mainScreen = login("chofer@fleet.example", "clave1234");
        // Records a travel under the logged-in user's id, with start and end both set to now and
        // uuid viaje-obd, so a trip exists while the OBD-II services run.
        Database.mTravelDao.addTravel(new Travel(Long.valueOf(UserController.getInstance().getUser().id),
                StringHelper.getTime(), StringHelper.getTime(), "viaje-obd"));
        // Stores the current elapsedRealtime under RUNNING, the trip marker the services below
        // find in preferences.
        StorageHelper.getInstance().putLongPreferences("RUNNING", SystemClock.elapsedRealtime());
    }

    @After
    public void stopPoller() {
        // Destroys a poller the test left running so its scheduled work cannot reach into the next
        // test.
        if (poller != null) poller.destroy();
    }

    /**
     * Reads a string preference from StorageHelper; tests use it to check the keys that the
     * services write.
     */
    private static String pref(String key) {
        return StorageHelper.getInstance().getPreferences(key);
    }

    private OBDIIService startPoller(Intent intent) {
        // Runs onCreate and then onStartCommand with flags 0 and startId 1. The main looper is
        // then idled so the work the service posted to it runs before the test checks the results.
        poller = Robolectric.buildService(OBDIIService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return poller.get();
    }

    @Test
    public void pollerSendsTheMetricsOfTheDongle() throws Exception {
        // Turns on only the coolant-temperature check, so the batch holds exactly the one reading
        // asserted below.
        StorageHelper.getInstance().putPreferences("ELM_CONFIGURATION_KEY", "{\"collantTemperatureCheck\":true}");
        dongle.coolant = -7;   // a value below zero keeps its sign
        startPoller(null);
        // Waits for two things: the server holding a metricas array and the poller storing the
        // batch locally. Both happen off the test thread.
        await(() -> server.data.has("metricas") && !StringHelper.isEmpty(pref("ELM_METRICS_KEY")));

        JsonObject metrica = server.data.getAsJsonArray("metricas").get(0).getAsJsonObject();
        // The expected batch is a single coolant entry whose value keeps the minus sign and whose
        // completeValue adds the unit. The same string must reach the server and ELM_METRICS_KEY.
        String batch = "[{\"id\":63,\"value\":\"-7\",\"completeValue\":\"-7 Cº\"}]";
        assertEquals(batch, metrica.get("telemetria").toString());
        assertEquals(11, metrica.get("vehiculoId").getAsInt());
        assertEquals(batch, pref("ELM_METRICS_KEY"));
        // The poller also broadcasts live readings with action ELM_CONFIGURATION_KEY and the list
        // under ELM_METRICS_KEY. get() fails the test with NoSuchElementException if no such
        // broadcast was sent.
        Intent live = shadowOf(app).getBroadcastIntents().stream().filter(i -> "ELM_CONFIGURATION_KEY".equals(i.getAction())).findFirst().get();
        ArrayList<Telemetria> metrics = live.getParcelableArrayListExtra("ELM_METRICS_KEY");
        assertEquals("-7", metrics.get(0).getValue());
        // LAST_METRICS receives the send time; OBDIICheckMetricsService later compares it with the
        // clock to judge staleness.
        assertTrue(StorageHelper.getInstance().getLongPreferences("LAST_METRICS") > 0);

        // The field is cleared after destroying so stopPoller does not destroy a second time.
        // Destroying the poller must not switch the adapter off.
        poller.destroy();
        poller = null;
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());   // the user had turned it on
    }

    @Test
    public void checkAlarmRestartsThePollerWithEveryMetric() {
        // Robolectric records service starts without creating the service. So the alarm's started
        // intent is built into OBDIICheckService by hand, and its own start request is read back
        // from the queue.
        ResourcesHelper.setupCheckOBDIIService(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(OBDIICheckService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent restarted = shadowOf(app).getNextStartedService();
        // The check service must ask for OBDIIService; the test then starts it with that same
        // intent.
        assertEquals(OBDIIService.class.getName(), restarted.getComponent().getClassName());

        startPoller(restarted);
        ConfigELMDongle config = new Gson().fromJson(pref("ELM_CONFIGURATION_KEY"), ConfigELMDongle.class);
        // After a restart all four checks are on in the stored configuration, and the dongle is
        // marked connected.
        assertTrue(config.SPEEDcheck && config.RPMcheck && config.collantTemperatureCheck && config.odometerCheck);
        // A set mark stores its own key as the value, so reading it back returns the key name.
        assertEquals("OBDII_CONNECTED_KEY", pref("OBDII_CONNECTED_KEY"));
    }

    @Test
    public void metricsCheckStopsThePollerOnlyWhenMetricsAreStale() {
        // Metrics one minute old count as fresh, so the check stops nothing and the
        // stopped-service queue stays empty.
        StorageHelper.getInstance().putLongPreferences("LAST_METRICS", System.currentTimeMillis() - 60000);
        Robolectric.buildService(OBDIICheckMetricsService.class).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStoppedService());

        // Six minutes old counts as stale, so OBDIIService is stopped. The staleness limit
        // therefore lies between one and six minutes.
        StorageHelper.getInstance().putLongPreferences("LAST_METRICS", System.currentTimeMillis() - 6 * 60000);
        Robolectric.buildService(OBDIICheckMetricsService.class).create().startCommand(0, 1);
        assertEquals(OBDIIService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void connectionCheckFollowsTheDongle() {
        OBDIIService service = startPoller(null);
        // The mark is cleared first so only the task can set it again. The task is run directly on
        // the test thread instead of waiting for its schedule.
        StorageHelper.getInstance().remove("OBDII_CONNECTED_KEY");
        service.new CheckConnectedDevicesTask().run();
        assertEquals("OBDII_CONNECTED_KEY", pref("OBDII_CONNECTED_KEY"));

        // Resetting the shadow clears its connected-device state, so the next run finds no device
        // and the mark reads as an empty string.
        ShadowBluetoothManager.reset();
        service.new CheckConnectedDevicesTask().run();
        assertEquals("", pref("OBDII_CONNECTED_KEY"));
    }

    @Test
    public void bluetoothOffStopsThePoller() {
        // OBDIIService is reported as a running service so the STATE_OFF broadcast has a running
        // poller to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, OBDIIService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OBDIIService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void metricsScreenShowsTheStoredBatchThenLiveOnes() throws Exception {
        // A stored batch with one speed reading and the connected mark are set before MainActivity
        // starts, so the screen shows them as soon as it opens.
        StorageHelper.getInstance().putPreferences("ELM_METRICS_KEY", "[{\"id\":17,\"value\":\"60\",\"completeValue\":\"60 km/h\"}]");
        StorageHelper.getInstance().addMark("OBDII_CONNECTED_KEY");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainScreen).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_obdii).isVisible());
        // Opening the OBD-II item shows the metrics screen; idling lets the UI work it posted
        // finish before the views are read.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_obdii));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60 km/h", ((TextView) main.findViewById(R.id.txtSpeedValue)).getText().toString());
        assertEquals(R.drawable.ic_bluetooth_connected, shadowOf(main.findViewById(R.id.imgBtIndicator).getBackground()).getCreatedFromResId());

        Telemetria rpm = new Telemetria(18, "1726");
        rpm.setCompleteValue("1726 rpm");
        // The mark is removed before the live broadcast, so the redraw that broadcast causes must
        // also switch the indicator to its disabled icon.
        StorageHelper.getInstance().remove("OBDII_CONNECTED_KEY");
        // The rpm value arrives only by broadcast, so it tests the live path rather than the
        // stored batch.
        app.sendBroadcast(new Intent("ELM_CONFIGURATION_KEY").putParcelableArrayListExtra("ELM_METRICS_KEY", new ArrayList<>(Collections.singletonList(rpm))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1726 rpm", ((TextView) main.findViewById(R.id.txtRPMValue)).getText().toString());
        assertEquals(R.drawable.ic_bluetooth_disabled, shadowOf(main.findViewById(R.id.imgBtIndicator).getBackground()).getCreatedFromResId());
    }

    @Test
    public void dashboardShowsTheDongleLink() {
        // The mark is stored before the dashboard starts. The indicator is checked only after a
        // LAST_LOCATIONS broadcast restricted to this package has been handled.
        StorageHelper.getInstance().addMark("OBDII_CONNECTED_KEY");
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        app.sendBroadcast(new Intent("LAST_LOCATIONS").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        View indicator = dashboard.findViewById(R.id.imgBtIndicator);
        assertEquals(R.drawable.ic_bluetooth_connected, shadowOf(indicator.getBackground()).getCreatedFromResId());
    }
}
