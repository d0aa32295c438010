package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.dravavel.fleetsafetypro.activities.LoginActivity;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import fleetserver.FleetServer;

/**
 * Base of the tests: a fresh app (Robolectric builds the Application, which opens the database)
 * talking to its own fleet server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected FleetServer server;
    protected AppController app;

    @Before
    public void startApp() throws Exception {
        // the controllers are singletons that outlive one test's Application
        ReflectionHelpers.setStaticField(UserController.class, "instance", null);
        ReflectionHelpers.setStaticField(TravelController.class, "instance", null);
        AppController.isAutoTrackingChecked = false;
        server = FleetServer.start(0);
        Service.WS_URL = "http://127.0.0.1:" + server.getPort() + "/";
        app = (AppController) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a device has an Android ID; Robolectric's settings have none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void stopServer() throws InterruptedException {
        // the test ends once the app has had every answer of this server: OkHttp names the thread
        // of a running call after its URL, and a callback still running could post to the next test
        String calls = "OkHttp http://127.0.0.1:" + server.getPort() + "/";
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith(calls)));
        server.stop();
    }

    /** Runs the main looper until the condition holds: OkHttp answers on its own threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lays the screen out at a phone's size, so that lists bind their rows. */
    protected static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Logs in on the login screen as a user would; returns the intent of the screen it opens. */
    protected Intent login(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.registry_email)).setText(email);
        ((EditText) login.findViewById(R.id.registry_clave)).setText(password);
        login.findViewById(R.id.login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
