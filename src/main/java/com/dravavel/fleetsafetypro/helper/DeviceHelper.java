package com.dravavel.fleetsafetypro.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.services.TrackerService;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers for device state: notifications, connectivity, GPS, sounds and the screen.
 */
public class DeviceHelper {

    private static final String CHANNEL_NOTIFICATION = "com.dravavel.fleetsafetypro.helper.DeviceHelper";
    /**
     * The id TrackerService gives its foreground travel notification, so on Android O and up the
     * service takes this one over instead of showing a second one.
     */
    private static final int TRAVEL_NOTIFICATION_ID = 150;
    private static final int INFO_NOTIFICATION_ID = 151;

    /**
     * Holds each player until its completion callback releases it, so a sound is not cut short.
     */
    private static final Set<MediaPlayer> mPlayers = new HashSet<>();

    @SuppressLint("HardwareIds")
    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The ongoing "travel in progress" notification.
     */
    public static void showNotification(Context context) {
        notify(context, TrackerService.CHANNEL_NOTIFICATION_TRACK, TRAVEL_NOTIFICATION_ID,
                context.getString(R.string.on_travel_title), context.getString(R.string.registering_travel), true);
    }

    /**
     * A status notice; each one replaces the previous.
     */
    public static void showNotification(Context context, String title, String message) {
        notify(context, CHANNEL_NOTIFICATION, INFO_NOTIFICATION_ID, title, message, false);
    }

    /**
     * An alert; each one is a new notification.
     */
    public static void createNotification(Context context, String title, String message) {
        notify(context, CHANNEL_NOTIFICATION, (int) System.currentTimeMillis(), title, message, false);
    }

    private static void notify(Context context, String channel, int id, String title, String message, boolean ongoing) {
        NotificationCompat.Builder builder = TrackerService.getNotificationBuilder(context, channel, NotificationManager.IMPORTANCE_LOW)
                .setSmallIcon(R.drawable.ic_truck)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /**
     * Foreground-service notifications stay until their service stops.
     */
    public static void removeAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * A network is connected and can carry data now.
     */
    public static boolean isInternetAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A network is present and a connection through it is possible.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isGpsEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Always ends in the activity's onActivityResult(REQUEST_CHECK_SETTINGS, RESULT_OK or
     * RESULT_CANCELED). With the GPS on, the result comes at once; otherwise Play services asks the
     * user to turn location on and returns the answer.
     */
    public static void turnOnGps(Context context, final Activity activity) {
        if (isGpsEnabled(context)) {
            sendGpsResult(activity, Activity.RESULT_OK);
            return;
        }
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .setAlwaysShow(true)
                .build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(request).addOnCompleteListener(activity, task -> {
            Exception e = task.getException();
            if (e instanceof ResolvableApiException) {
                try {
                    ((ResolvableApiException) e).startResolutionForResult(activity, Constantes.REQUEST_CHECK_SETTINGS);
                    return;
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
            sendGpsResult(activity, e == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        });
    }

    /**
     * onActivityResult is protected, so it is invoked by reflection. This works the same on a
     * device and under Robolectric, whose activity manager cannot build the PendingIntent of
     * Activity.createPendingResult.
     */
    private static void sendGpsResult(Activity activity, int resultCode) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, Constantes.REQUEST_CHECK_SETTINGS, resultCode, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void playMP3(Context context, int rawResource) {
        play(MediaPlayer.create(context, rawResource));
    }

    public static void playRingtone() {
        play(MediaPlayer.create(AppController.getInstance(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
    }

    /**
     * MediaPlayer.create returns null when the sound cannot be prepared; then nothing plays.
     */
    private static void play(MediaPlayer player) {
        if (player == null) return;
        mPlayers.add(player);
        player.setOnCompletionListener(mp -> {
            mPlayers.remove(mp);
            mp.release();
        });
        player.start();
    }

    /**
     * Back to the user's brightness.
     */
    public static void turnScreenOn(Activity activity) {
        setScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * Darkens the window to the lowest backlight while it is in front.
     */
    public static void turnScreenOff(Activity activity) {
        setScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF);
    }

    private static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Width and height of the display in pixels.
     */
    public static int[] getScreenDimension(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
