package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravavel.fleetsafetypro.activities.LoginActivity;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.activities.SplashActivity;
import com.dravavel.fleetsafetypro.fragments.AlertsFragment;
import com.dravavel.fleetsafetypro.fragments.ConsoleFragment;
import com.dravavel.fleetsafetypro.fragments.GeofenceMapFragment;
import com.dravavel.fleetsafetypro.fragments.HosCalendarFragment;
import com.dravavel.fleetsafetypro.fragments.MainFragment;
import com.dravavel.fleetsafetypro.fragments.OBDIIMetricsFragment;
import com.dravavel.fleetsafetypro.fragments.ProfileEditFragment;
import com.dravavel.fleetsafetypro.fragments.ScoreFragment;
import com.dravavel.fleetsafetypro.fragments.SettingsFragment;
import com.dravavel.fleetsafetypro.fragments.TravelFragment;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen's jobs as a logged-in user reaches them: the drawer, the settings and their edit screens. */
public class ScreensTest extends AppTest {

    /**
     * Advances the main looper's clock by whole seconds, so delayed tasks due within that time
     * run, such as a ripple's click or the splash's posted start.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Peeks first so the polling condition does not consume the intent, then takes it, so a later
     * call sees the activity started after this one.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in and opens the main screen that the login starts, once the server's parameters are stored. */
    private MainActivity main(String email) throws InterruptedException {
        Intent intent = login(email, "clave1234");
        await(() -> !StorageHelper.getInstance().getPreferences("modo.reporte.posiciones").isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs what setup posted, such as the home fragment's transaction, so callers can find the
        // fragment in frame_layout straight away.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Calls the activity's drawer listener directly instead of opening the drawer and clicking.
     * After idling it returns whatever fragment sits in frame_layout, or null if none does.
     */
    private static Fragment open(MainActivity main, int item) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** A finger's tap: the settings rows take it on their ripple layer, which clicks once it has rippled. */
    private static void tap(View view) {
        // Both events share one down time, with the lift 50 ms later at the same point 10,10
        // inside the view, so the view sees a short tap and not a drag or long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // One second of looper time lets the ripple finish and fire the click it delayed; without
        // it the form would not open.
        idle(1);
    }

    /**
     * The position is a child index among the laid-out rows, not an adapter position; in these
     * tests 0 opens the alert form, 1 the score form and 2 the vehicle form.
     */
    private static void settingsOption(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.settingList);
        tap(list.getChildAt(position).findViewById(R.id.rippleSetting));
    }

    /**
     * Sets the text directly with no key events, and the cast fails if the id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void startShowsSplashThenLoginAndTheDrawerOpensEachScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        // The launcher intent must resolve to SplashActivity, so the test follows the path a tap
        // on the app icon takes.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // One second lets the splash's posted work run before next() waits for the activity it
        // starts.
        idle(1);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, next(splash)).setup().get();
        // With nobody logged in yet, the first MainActivity sends the user on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(first).getComponent().getClassName());

        MainActivity main = main("chofer@fleet.example");
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // This account sees the OBD-II item but not the console; the debug account in the next
        // test sees the opposite.
        assertTrue(drawer.getMenu().findItem(R.id.nav_obdii).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.nav_console).isVisible());
        // Before any drawer choice, the frame already holds the home fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof MainFragment);
        assertTrue(open(main, R.id.nav_travel) instanceof TravelFragment);
        assertTrue(open(main, R.id.nav_alerts) instanceof AlertsFragment);
        assertTrue(open(main, R.id.nav_score) instanceof ScoreFragment);
        assertTrue(open(main, R.id.nav_hos) instanceof HosCalendarFragment);
        assertTrue(open(main, R.id.nav_geofences) instanceof GeofenceMapFragment);
        assertTrue(open(main, R.id.nav_obdii) instanceof OBDIIMetricsFragment);
        assertTrue(open(main, R.id.nav_settings) instanceof SettingsFragment);
        // back home from another screen, the home screen sets up its own views: the period pager
        assertTrue(open(main, R.id.nav_home) instanceof MainFragment);
        // A non-null adapter shows that the home fragment built its views again after the settings
        // screen replaced it.
        assertNotNull(((ViewPager) main.findViewById(R.id.pager)).getAdapter());
    }

    @Test
    public void consoleIsInTheDrawerOfADebugUser() throws Exception {
        MainActivity main = main("soporte@fleet.example");
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_obdii).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.nav_console).isVisible());
        assertTrue(open(main, R.id.nav_console) instanceof ConsoleFragment);
    }

    @Test
    public void emailShowsTheVehicleAndCompany() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        main.findViewById(R.id.txtEmail).performClick();
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(info, info.contains("AB123CD") && info.contains("Transportes del Sur") && info.contains("SI"));
    }

    @Test
    public void versionInfoShowsTheVersion() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        // Triggers the activity's options-menu handler as if the item had been chosen from the
        // toolbar.
        shadowOf(main).clickMenuItem(R.id.action_version_info);
        // The version is shown in a popup window rather than a dialog, so the app's latest popup
        // is read.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView version = popup.getContentView().findViewById(R.id.txtVersion);
        assertTrue(version.getText().toString().endsWith("1.3.7.l.27.170821"));
    }

    @Test
    public void playStoreLinkOpensTheAppsPage() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        shadowOf(main).clickMenuItem(R.id.action_play_store);
        // getNextStartedActivity returns null when nothing was started, and then the next line
        // would throw.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(Constantes.PLAY_STORE_URL), store.getData());
    }

    @Test
    public void languageChoiceRestartsTheAppInThatLanguage() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        // nothing is stored yet and the device shows English: Spanish is a change
        shadowOf(main).clickMenuItem(R.id.language_spanish);
        assertEquals(app.getString(R.string.change_language), ShadowToast.getTextOfLatestToast());
        // The language change starts a new main screen; building it from that intent shows which
        // locale it comes up with.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("es", restarted.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void logoutForgetsTheUserAndItsParameters() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        shadowOf(main).clickMenuItem(R.id.action_close_session);
        // Logging out waits for confirmation; only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserController.getInstance().isUserLogged());
        assertEquals("", StorageHelper.getInstance().getPreferences("parameters1011"));
        // The restarted main screen, with no user logged, hands on to LoginActivity just as the
        // first launch did.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileEditSendsTheNewName() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        // The edit form replaces the settings screen in the same frame.
        main.findViewById(R.id.fabEditProfile).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ProfileEditFragment);
        type(main, R.id.edtNombre, "Juan P. Perez");
        main.findViewById(R.id.btnUpdateProfile).performClick();
        // The update is sent to the server and answered off the main thread, so the test waits for
        // the return to settings instead of checking at once.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment);

        assertEquals(app.getString(R.string.edit_profile_confirm), ShadowToast.getTextOfLatestToast());
        // The new name must reach both the server's first user record and the user held in memory.
        assertEquals("Juan P. Perez", server.data.getAsJsonArray("usuarios").get(0).getAsJsonObject().get("userName").getAsString());
        assertEquals("Juan P. Perez", UserController.getInstance().getUser().userName);
    }

    @Test
    public void alertSettingsRefuseAnOutOfRangeSpeedAndStoreAValidOne() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        settingsOption(main, 0);
        // A speed of 200 is outside the accepted range, so saving shows the range message under
        // the field instead of storing it.
        type(main, R.id.edtAlertSpeed, "200");
        main.findViewById(R.id.btnSaveSettingAlert).performClick();
        assertEquals(app.getString(R.string.range_field), ((TextView) main.findViewById(R.id.txtValAlertSpeed)).getText().toString());

        type(main, R.id.edtAlertSpeed, "90");
        type(main, R.id.edtAlertDriving, "2");
        main.findViewById(R.id.btnSaveSettingAlert).performClick();
        // Values are stored as strings under the key plus the suffix "1", the same form as the
        // other per-user preferences these tests read.
        assertEquals("90", StorageHelper.getInstance().getPreferences(Constantes.ALERT_PREF_SPEED_KEY + "1"));
        assertEquals("2", StorageHelper.getInstance().getPreferences(Constantes.ALERT_PREF_DRIVING_KEY + "1"));
        // The confirmation toast shows only for the valid save that stored the values.
        assertEquals(app.getString(R.string.edit_alert_confirm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoreSettingsStoreThePenaltyWeights() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        settingsOption(main, 1);
        type(main, R.id.edtScoreBraking, "5");
        // Saving the score weights stores them and returns to the settings screen, as the last
        // assertion checks.
        main.findViewById(R.id.btnSaveSettingScore).performClick();
        assertEquals("5", StorageHelper.getInstance().getPreferences(Constantes.ALERT_PREF_SCORE_BRAKING_KEY + "1"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment);
    }

    @Test
    public void vehicleSettingsRefuseAnOutOfRangeConsumptionAndStoreAValidOne() throws Exception {
        MainActivity main = main("chofer@fleet.example");
        open(main, R.id.nav_settings);
        settingsOption(main, 2);
        // A consumption of 5 is refused with the range message, and 12 is accepted and stored,
        // after which the form closes back to settings.
        type(main, R.id.edtOil, "5");
        main.findViewById(R.id.btnSaveSettingVehicle).performClick();
        assertEquals(app.getString(R.string.range_field), ((TextView) main.findViewById(R.id.txtValOil)).getText().toString());
        type(main, R.id.edtOil, "12");
        main.findViewById(R.id.btnSaveSettingVehicle).performClick();
        assertEquals("12", StorageHelper.getInstance().getPreferences(Constantes.PREF_OIL_KEY + "1"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment);
    }
}
