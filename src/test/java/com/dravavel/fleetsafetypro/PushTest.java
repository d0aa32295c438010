/*
 * Hands FirebasePushService messages and tokens directly, the way the messaging host would, and
 * checks what the app does with them. With the app in front, a trip-start push records a travel
 * and posts a notification. With the app cached, the push launches SplashActivity carrying the
 * action. A new token reaches the server only when it differs from the one already stored. The
 * support console lists logged lines newest first and mails them through the server.
 */
package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.activities.SplashActivity;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.services.FirebasePushService;
import com.dravavel.fleetsafetypro.services.TrackerService;
import com.dravavel.fleetsafetypro.utils.Logtrack;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Push messages as Firebase (the host) hands them to the app, the push token, and the console's log mail. */
public class PushTest extends AppTest {

    /**
     * Builds a new service and runs only onCreate; tests call onMessageReceived and onNewToken on
     * it directly.
     */
    private FirebasePushService push() {
        return Robolectric.buildService(FirebasePushService.class).create().get();
    }

    @Test
    public void pushWithTheAppInFrontStartsATripAndShowsItsMessage() throws Exception {
        // With MainActivity set up after login, the app counts as in front, the case this test
        // covers.
        Robolectric.buildActivity(MainActivity.class, login("chofer@fleet.example", "clave1234")).setup();
        push().onMessageReceived(new RemoteMessage.Builder("fleet").addData("PUSH_ACTION", "INICIO_VIAJE")
                .addData("PUSH_MESSAGE", "Inicie su viaje").build());
        // The travel is recorded asynchronously, so the test waits until user 1 has a last travel
        // before looking for the notification.
        await(() -> Database.mTravelDao.getLastTravel(1) != null);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 must carry the PUSH_MESSAGE text under android.text, the key of
        // Notification.EXTRA_TEXT.
        assertEquals("Inicie su viaje", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
    }

    @Test
    public void pushWithTheAppInTheBackgroundLaunchesItWithTheAction() {
        // A single process entry for this pid with importance CACHED makes ActivityManager report
        // the app as backgrounded.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        process.pid = android.os.Process.myPid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        push().onMessageReceived(new RemoteMessage.Builder("fleet").addData("PUSH_ACTION", "INICIO_VIAJE").build());

        // Instead of acting on the push itself, the service launches SplashActivity with the
        // action as an extra.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("INICIO_VIAJE", launched.getStringExtra("PUSH_ACTION"));
    }

    @Test
    public void newTokenIsStoredOnTheServerOnce() throws Exception {
        login("chofer@fleet.example", "clave1234");
        // A live reference into the server data, so later checks see whatever token the server
        // writes into this user.
        JsonObject chofer = server.data.getAsJsonArray("usuarios").get(0).getAsJsonObject();
        push().onNewToken("token-1");
        // the app keeps the token once the server has taken it
        await(() -> "token-1".equals(StorageHelper.getInstance().getPreferences("token")));
        assertEquals("token-1", chofer.getAsJsonObject("token").get("tokenId").getAsString());

        // With the server's copy removed, sending the same token again must not reach the server,
        // because the stored token already matches. The fixed 500 ms wait gives any request time
        // to land before asserting that none did.
        chofer.remove("token");
        push().onNewToken("token-1");
        Thread.sleep(500);
        assertFalse(chofer.has("token"));
        // A different token is sent and written to the server again.
        push().onNewToken("token-2");
        await(() -> chofer.has("token"));
        assertEquals("token-2", chofer.getAsJsonObject("token").get("tokenId").getAsString());
    }

    @Test
    public void consoleListsWhatTheAppLoggedNewestFirstAndMailsIt() throws Exception {
        // Clears earlier log lines so the console shows only what this test logs.
        Logtrack.resetLogs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("soporte@fleet.example", "clave1234")).setup().get();
        // the answers to the login and to the home screen are logged; the trip starts a second later
        await(() -> AppController.isAutoTrackingChecked && !StorageHelper.getInstance().getPreferences("modo.dashboard").isEmpty());
        // Waits 1100 ms so the tracking-service start is logged more than a second after the other
        // lines and sorts first in newest-first order.
        Thread.sleep(1100);
        Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_console));
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView creates rows only on layout, so getChildAt(0) would return null without
        // this step.
        layout(main);
        RecyclerView logs = main.findViewById(R.id.recyclerLogs);
        assertTrue(logs.getAdapter().getItemCount() > 1);
        // The first row is the newest entry, the tracking start, shown with its ERROR level.
        assertEquals("ERROR: Iniciando el servicio de Tracking", ((TextView) logs.getChildAt(0).findViewById(R.id.txtMessage)).getText().toString());

        // Sending mails the log through the server and shows a success toast. Afterwards the list
        // is emptied: the recycler is hidden and the empty view is shown.
        main.findViewById(R.id.fabSend).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.email_log_send_ok), ShadowToast.getTextOfLatestToast());
        String mail = server.data.getAsJsonArray("correos").toString();
        // The mailed text must carry both a stored preference as key:value and a logged message.
        assertTrue(mail.contains("modo.reporte.posiciones:1") && mail.contains("Iniciando el servicio de Tracking"));
        assertEquals(View.GONE, logs.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeEmpty).getVisibility());
    }
}
