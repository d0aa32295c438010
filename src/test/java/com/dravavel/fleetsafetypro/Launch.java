package com.dravavel.fleetsafetypro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dongle.Elm327Dongle;
import fleetserver.FleetServer;

/**
 * The app's start under Robolectric, which is its host here: the fleet server's stand-in on the
 * port of the ws_url setting and an OBD-II dongle in Bluetooth range, the Application, then the
 * launcher activity from the manifest with the permissions a user grants; each activity the app
 * opens is followed. Every screen reached is written to target/screens/NAME.png and its visible
 * texts are printed.
 * Not a *Test class, so `mvn -B test` leaves it out: `mvn -B -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        FleetServer server = FleetServer.start(Integer.getInteger("fleet.port", 8089));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
            // a device has an Android ID; Robolectric's settings have none
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            // an OBD-II dongle in Bluetooth range
            Elm327Dongle.install(app);
            Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            for (int i = 0; i < 5; i++) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) break;
                System.out.println("[launch] " + activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
                activity = start(next);
            }
        } finally {
            server.stop();
        }
    }

    /** Builds the activity for this intent, runs the main looper on the fake clock and then for a second of real time. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        dump(a);
        return a;
    }

    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void dump(Activity a) throws Exception {
        View decor = a.getWindow().getDecorView();
        File png = new File("target/screens", a.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        int[] res = {-1};
        PixelCopy.request(a.getWindow(), bmp, r -> res[0] = r, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        if (res[0] != PixelCopy.SUCCESS) decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== " + a.getClass().getName() + " -> " + png.getPath());
        texts(decor);
    }

    private static void texts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (s.isEmpty() && t instanceof EditText && t.getHint() != null) s = "[hint] " + t.getHint();
            if (!s.isEmpty()) System.out.println("  " + v.getClass().getSimpleName() + ": " + s.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
