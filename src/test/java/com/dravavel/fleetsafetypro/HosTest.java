/*
 * These tests run MainActivity under Robolectric as the chofer@ driver and drive the
 * hours-of-service screens through their toggles, alarms and menus. Each test calls openDayControl
 * first, because it sets main, which every view helper reads. A test then checks the outcome in
 * four places: the event types stored for employee 101, the notifications, the scheduled alarms,
 * and the data held by the fleet server from AppTest. Holding the server's lock keeps its answers
 * waiting, and reads of its data take the same lock. This lets a test step through the request
 * chain that opens a day one answer at a time.
 */
package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.entity.HosStretch;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.receivers.HosMaxDrivingDayReceiver;
import com.dravavel.fleetsafetypro.receivers.HosMaxDrivingReceiver;
import com.dravavel.fleetsafetypro.receivers.HosMinBreakReceiver;
import com.dravavel.fleetsafetypro.receivers.HosWorkDayReceiver;
import com.dravavel.fleetsafetypro.services.HosMaxDrivingDayService;
import com.dravavel.fleetsafetypro.services.HosMaxDrivingTimeService;
import com.dravavel.fleetsafetypro.services.HosMinBreakService;
import com.dravavel.fleetsafetypro.services.HosWorkDayService;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hours of service on the running app: the day control (On, Driving, Break, Off), the HOS alarms
 * fired as the host fires them, the calendar and the notifications, for chofer@ (employee 101).
 */
public class HosTest extends AppTest {

    /**
     * The chofer@ login maps to this id. types(), the server's "101" parameter block and the
     * inserted events all key on it.
     */
    private static final long EMPLOYEE = 101;
    /**
     * openDayControl assigns this field, so a test that reads a view before calling it fails on
     * null.
     */
    private MainActivity main;

    /** Logs in, opens the HOS calendar from the drawer and the day control from its add button. */
    private void openDayControl() throws Exception {
        Intent next = login("chofer@fleet.example", "clave1234");
        // Waits until the server's parameters are stored in preferences, so the day control built
        // next reads those limits.
        await(() -> !StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario").isEmpty());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        openCalendar();
        main.findViewById(R.id.fabAddHos).performClick();
        // The click's work is posted to the main looper, so it is drained before the day control's
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the calendar from the drawer and waits for its month to load (its progress dialog covers the screen till then). */
    private void openCalendar() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_hos, 0);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void press(int toggle) {
        main.findViewById(toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startDay() throws Exception {
        press(R.id.btnOn);
        // The On press passes through several server answers before type 1 is stored, so the check
        // polls instead of asserting right away.
        await(() -> types().contains(1));
    }

    private void endDay() throws Exception {
        press(R.id.btnOff);
        // closed once the app has the server's answer: its toast comes from the HOS screen
        await(() -> types().contains(6) && main.getString(R.string.hos_resume_saved_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The employee's HOS event types, oldest first. */
    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        // Inserting each event at index 0 reverses the DAO's order. A DAO list of 6,5,…,1 becomes
        // 1,…,6.
        for (HosEvent e : Database.mHosDao.fetchAllHosEventsByEmployee(EMPLOYEE)) types.add(0, e.getType());
        return types;
    }

    private boolean checked(int toggle) {
        return ((ToggleButton) main.findViewById(toggle)).isChecked();
    }

    private boolean enabled(int toggle) {
        return main.findViewById(toggle).isEnabled();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        // Matches an alarm by the receiver class its PendingIntent targets. It returns the first
        // match, or null when none is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return a;
        }
        return null;
    }

    /** Fires the receiver's alarm as the host would, then runs the service it starts. */
    private void fire(Class<?> receiver, Class<? extends Service> service) throws Exception {
        // Sending the PendingIntent runs the receiver now, whatever its trigger time. The idle
        // then delivers it.
        alarm(receiver).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Services started earlier in the test wait in the same queue, so the loop discards them
        // until it reaches this alarm's service.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(service.getName()));
        // Robolectric only records started services, so the test builds this one and calls its
        // onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean notified(int text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.text" is the notification's body text. String.valueOf turns a missing text into
        // "null", which matches no resource string.
        return shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> main.getString(text).equals(String.valueOf(n.extras.getCharSequence("android.text"))));
    }

    private JsonObject serverDay() {
        // The server's threads change this data, so it is read under the server's lock.
        synchronized (server) {
            // Only the first day is read, since each test opens at most one day.
            return server.data.getAsJsonArray("jornadas").get(0).getAsJsonObject();
        }
    }

    @Test
    public void workDayIsOpenedDrivenRestedClosedAndPosted() throws Exception {
        openDayControl();
        // Driving stays disabled until a day is open.
        assertFalse(enabled(R.id.btnDriving));

        startDay();
        press(R.id.btnDriving);
        press(R.id.btnBreak);
        // Pressing Break while driving unchecks Driving, and On stays checked.
        assertTrue(checked(R.id.btnOn) && checked(R.id.btnBreak) && !checked(R.id.btnDriving));
        endDay();

        // On, Driving, Break and Off store types 1, 2, 4, 3, 5 and 6. Break adds 4 before 3, and
        // Off adds 5 before 6.
        assertEquals(Arrays.asList(1, 2, 4, 3, 5, 6), types());
        assertFalse(checked(R.id.btnOn) || enabled(R.id.btnDriving) || enabled(R.id.btnBreak) || enabled(R.id.btnOff));
        // Waits until every event has been sent. The local summary must then carry the id that the
        // server gave the day.
        await(() -> Database.mHosDao.fetchNotProcessedHosCountByEmployee(EMPLOYEE) == 0);
        assertEquals(serverDay().get("idHosApi").getAsLong(),
                Database.mHosResumeDao.getHosResumeByDate(EMPLOYEE, StringHelper.stringDateBeforeXDays(0)).getIdHosApi());
        synchronized (server) {
            // The server received all six events.
            assertEquals(6, server.data.getAsJsonArray("eventosHos").size());
        }
    }

    @Test
    public void alarmsRaiseTheirAlertsAndEvents() throws Exception {
        openDayControl();
        startDay();
        press(R.id.btnDriving);
        // The continuous-driving alarm raises a notification and stores type 7, which the final
        // list shows right after 2.
        fire(HosMaxDrivingReceiver.class, HosMaxDrivingTimeService.class);
        assertTrue(notified(R.string.hos_max_continuous_driving));

        press(R.id.btnBreak);
        fire(HosMinBreakReceiver.class, HosMinBreakService.class);
        // The minimum-break alarm marks the break as long enough.
        assertTrue(StorageHelper.getInstance().getBoolPreferences("HOS_BREAK_OK"));
        // Ending a break that was long enough stores only 5. Compare the 9 that a short break adds
        // in breakShorterThanTheMinimumIsRecorded.
        press(R.id.btnBreak);

        fire(HosWorkDayReceiver.class, HosWorkDayService.class);
        assertTrue(notified(R.string.hos_work_day_exceeded));
        // The work-day alarm adds type 8 at the end.
        assertEquals(Arrays.asList(1, 2, 7, 4, 3, 5, 8), types());
    }

    @Test
    public void calendarShowsTheClosedDayAndItsDetails() throws Exception {
        openDayControl();
        startDay();
        endDay();
        // The calendar is reopened only after the close reaches the server, so the closed day is
        // what it loads.
        await(() -> serverDay().has("fechaFin"));

        openCalendar();
        MaterialCalendarView calendar = main.findViewById(R.id.calendar);
        // The calendar opens with today selected.
        assertEquals(Collections.singletonList(CalendarDay.today()), calendar.getSelectedDates());

        // Tapping today's cell shows the summary, whose dates must be the server's strings as they
        // stand.
        tapDay(calendar, String.valueOf(CalendarDay.today().getDay()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearHosResume).getVisibility());
        assertEquals(serverDay().get("fecha").getAsString(), ((TextView) main.findViewById(R.id.txtFecha)).getText().toString());
        assertEquals(serverDay().get("fechaFin").getAsString(), ((TextView) main.findViewById(R.id.txtFechaFin)).getText().toString());
    }

    private boolean tapDay(View v, String day) {
        // Only a shown day cell whose text is that day number counts, and a click on it ends the
        // search.
        if (v.getClass().getSimpleName().equals("DayView") && v.isShown() && ((TextView) v).getText().toString().equals(day)) {
            return v.performClick();
        }
        // Depth-first search through the children. It returns true as soon as a subtree performs
        // the click.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapDay(((ViewGroup) v).getChildAt(i), day)) return true;
        }
        return false;
    }

    @Test
    public void notificationsListTheEventsOrSayThereAreNone() throws Exception {
        openDayControl();
        shadowOf(main).clickMenuItem(R.id.action_notif);
        // With no events stored yet, the menu action only shows this toast.
        assertEquals("SIN NOTIFICACIONES", ShadowToast.getTextOfLatestToast());

        startDay();
        press(R.id.btnDriving);
        shadowOf(main).clickMenuItem(R.id.action_notif);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerNotifications);
        // After On and Driving the list holds two entries, and the empty view is hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.relativeEmpty).getVisibility());
    }

    /** The alarms and the countdowns take their limits from the server's parameters; hours may have a decimal comma. */
    @Test
    public void limitsComeFromTheParameters() throws Exception {
        synchronized (server) {
            // "8,5" with a decimal comma is read as 8.5 hours, which is 510 minutes, so the
            // countdown shows 08:30:00.
            server.data.getAsJsonObject("parametros").getAsJsonObject("101").addProperty("hos.horas.jornada.laboral", "8,5");
        }
        openDayControl();
        assertEquals("08:30:00", ((TextView) main.findViewById(R.id.workingDayTimeLeft)).getText().toString());
        // The driving and break countdowns come from the unchanged parameters.
        assertEquals("10:00:00", ((TextView) main.findViewById(R.id.drivingTimeLeft)).getText().toString());
        assertEquals("00:15:00", ((TextView) main.findViewById(R.id.breakTimeLeft)).getText().toString());

        long now = System.currentTimeMillis();
        startDay();
        press(R.id.btnDriving);
        press(R.id.btnBreak);
        // now is taken before On is pressed, and integer division by 60000 drops seconds. A
        // trigger 510 min 20 s after now therefore reads as 510.
        assertEquals(510, (alarm(HosWorkDayReceiver.class).getTriggerAtMs() - now) / 60000);
        assertEquals(15, (alarm(HosMinBreakReceiver.class).getTriggerAtMs() - now) / 60000);
        press(R.id.btnDriving);
        // Resuming driving schedules the continuous-driving alarm again, and the test expects it
        // 270 minutes from now.
        assertEquals(270, (alarm(HosMaxDrivingReceiver.class).getTriggerAtMs() - now) / 60000);
    }

    /** Past the daily total (600 min) the daily alert is raised once; after it the check stays off that day. */
    @Test
    public void dailyDrivingLimitIsAlertedOncePerDay() throws Exception {
        openDayControl();
        startDay();
        // A stored driving stretch of 601 minutes that ends now puts today's driving above the
        // 600-minute total before Driving is pressed.
        HosStretch earlier = new HosStretch(2);
        earlier.setFecha(StringHelper.getTime());
        earlier.setEmpleadoId((int) EMPLOYEE);
        earlier.setFechaInicio(System.currentTimeMillis() - 601 * 60000L);
        earlier.setDuracion(601 * 60000L);
        Database.mHosStretchDao.addStretch(earlier);

        press(R.id.btnDriving);
        fire(HosMaxDrivingDayReceiver.class, HosMaxDrivingDayService.class);
        // Type 10 is the daily-driving event that the alarm adds.
        assertTrue(types().contains(10));
        assertTrue(notified(R.string.hos_max_driving_day));

        // Stopping and resuming driving adds no second 10 and schedules no new daily alarm.
        press(R.id.btnDriving);
        press(R.id.btnDriving);
        assertEquals(1, Collections.frequency(types(), 10));
        // The alarm for the daily check is still missing after driving resumes.
        assertNull(alarm(HosMaxDrivingDayReceiver.class));
    }

    @Test
    public void breakShorterThanTheMinimumIsRecorded() throws Exception {
        openDayControl();
        startDay();
        press(R.id.btnBreak);
        press(R.id.btnBreak);
        // Break pressed twice at once gives 3, then 9 for the short break, then 5.
        assertEquals(Arrays.asList(1, 3, 9, 5), types());
    }

    /** On needs the server's clock within five minutes of the device's and no day yet on that date. */
    @Test
    public void startNeedsTheServerClockAndNoDayThatDate() throws Exception {
        openDayControl();
        synchronized (server) {
            // A six-minute offset is past the five-minute limit. On then opens the date settings,
            // shows the toast and stays unchecked.
            server.data.addProperty("desfaseReloj", 6 * 60000);
        }
        press(R.id.btnOn);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The date-settings screen the app starts is only recorded, so the test peeks for it and
        // then checks its action.
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(main.getString(R.string.settings_date_time_picker), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(R.id.btnOn));

        synchronized (server) {
            // A four-minute offset is within the limit, so the day starts.
            server.data.addProperty("desfaseReloj", -4 * 60000);
        }
        startDay();
        endDay();
        // A second On on the same date is refused with a toast and On is disabled. The events stay
        // 1 and 6.
        press(R.id.btnOn);
        await(() -> !enabled(R.id.btnOn));
        assertEquals(main.getString(R.string.hos_already_registered), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1, 6), types());
    }

    /** Waits for the next server answer to reach the main looper, where the app handles it. */
    private void awaitAnswer() throws InterruptedException {
        // Polls at most 500 times with 20 ms waits, about 10 seconds. It returns as soon as work
        // is queued on the main looper and does not fail on timeout.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
    }

    /** A day the server validated but could not create is not shown as started under the retry dialog. */
    @Test
    public void failedCreateLeavesTheDayUnstarted() throws Exception {
        openDayControl();
        synchronized (server) {                         // the server answers each call once the lock is released
            press(R.id.btnOn);
        }
        awaitAnswer();                                  // the server's time
        synchronized (server) {                         // validation is asked
            shadowOf(Looper.getMainLooper()).idle();
            com.dravavel.fleetsafetypro.api.Service.WS_URL = "http://127.0.0.1:9/";   // gone before the day is created
        }
        // Each await and idle lets one answer through: first the validation, then the failed
        // creation.
        awaitAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        awaitAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        // The retry dialog is up, On is unchecked and no event was stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(checked(R.id.btnOn));
        assertTrue(types().isEmpty());
    }

    /** The day is closed with its driving and break totals in minutes, from the day's start and end events. */
    @Test
    public void dayIsClosedWithItsTotals() throws Exception {
        openDayControl();
        startDay();
        String today = StringHelper.stringDateBeforeXDaysFormat(0);
        // Driving runs 00:00–02:00 (2 to 4) and 03:00–03:30, which totals 150 minutes. The break
        // runs 02:00–02:45 (3 to 5), which is 45 minutes.
        int[] types = {2, 4, 3, 5, 2, 4};
        String[] times = {"00:00:00", "02:00:00", "02:00:00", "02:45:00", "03:00:00", "03:30:00"};
        for (int i = 0; i < types.length; i++) {
            HosEvent event = new HosEvent();
            event.setEmpleadoId((int) EMPLOYEE);
            event.setType(types[i]);
            event.setValue(today + " " + times[i]);
            Database.mHosDao.addEvent(event);
        }
        endDay();
        await(() -> serverDay().has("fechaFin"));
        // The server receives both totals as strings.
        assertEquals("150", serverDay().get("manejoTotal").getAsString());
        assertEquals("45", serverDay().get("descansoJornadaTotal").getAsString());
    }

    /** The working day counts from this driver's own start, though another driver started one earlier on this device. */
    @Test
    public void workingDayCountsFromTheDriversOwnStart() throws Exception {
        openDayControl();
        long now = System.currentTimeMillis();
        // Thirty minutes ago, but no earlier than today's midnight, so the start keeps today's
        // date.
        long start = Math.max(now - 30 * 60000L, StringHelper.dateToMillis(StringHelper.stringDateBeforeXDaysFormat(0) + " 00:00:00"));
        // The stored format drops milliseconds, so start is rounded down to that second.
        start -= start % 1000;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        for (int employee : new int[] {999, (int) EMPLOYEE}) {
            HosEvent event = new HosEvent();
            event.setEmpleadoId(employee);
            event.setType(1);
            // Employee 999 starts later, at now. A countdown taken from that start would read
            // almost the full 12 hours.
            event.setValue(format.format(new Date(employee == 999 ? now : start)));
            Database.mHosDao.addEvent(event);
        }
        openCalendar();
        long before = System.currentTimeMillis();
        main.findViewById(R.id.fabAddHos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long after = System.currentTimeMillis();
        String[] left = ((TextView) main.findViewById(R.id.workingDayTimeLeft)).getText().toString().split(":");
        // the countdown's first tick takes a second off what was computed at the tap
        long shown = (Long.parseLong(left[0]) * 3600 + Long.parseLong(left[1]) * 60 + Long.parseLong(left[2])) * 1000;
        // The expected 12-hour day minus the time since this driver's start gives about 11:30:00.
        // The extra 2000 ms covers the first tick and the seconds that were cut off.
        assertTrue(shown + " ms left", shown >= 12 * 3600000L - (after - start) - 2000 && shown <= 12 * 3600000L - (before - start));
    }

    /** Alarms still set when the driver logs out raise no event, for nobody or for the next driver, and the app keeps running. */
    @Test
    public void alarmsFiringAfterTheDriverLoggedOutRaiseNoEvent() throws Exception {
        openDayControl();
        startDay();
        press(R.id.btnDriving);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_close_session);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both alarms fire with nobody logged in.
        fire(HosWorkDayReceiver.class, HosWorkDayService.class);
        fire(HosMaxDrivingReceiver.class, HosMaxDrivingTimeService.class);
        // The daily alarm then fires while another user is logged in.
        login("soporte@fleet.example", "clave1234");   // the next driver has driven nothing yet
        await(() -> UserController.getInstance().getEmployee() != null);
        fire(HosMaxDrivingDayReceiver.class, HosMaxDrivingDayService.class);
        // types() reads employee 101 only, so no event was added for the driver who logged out.
        assertEquals(Arrays.asList(1, 2), types());
    }

    /** The day's creation may be answered once the user has left the screen. */
    @Test
    public void dayCreatedAfterTheUserLeftTheScreen() throws Exception {
        openDayControl();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are collected here instead of ending the run. The
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            synchronized (server) {
                press(R.id.btnOn);
            }
            awaitAnswer();                              // the server's time
            shadowOf(Looper.getMainLooper()).idle();    // validation is asked
            awaitAnswer();
            synchronized (server) {                     // the day's creation is asked, then the user leaves
                shadowOf(Looper.getMainLooper()).idle();
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Waits until the server has created the day, while the user is already on settings.
            await(() -> {
                synchronized (server) {
                    return server.data.has("jornadas") && server.data.getAsJsonArray("jornadas").size() == 1;
                }
            });
            // Gives the creation's answer time to be handled before the check for a crash.
            Thread.sleep(500);
        } finally {
            // Restores the default handler so later tests see the usual one.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());
    }
}
