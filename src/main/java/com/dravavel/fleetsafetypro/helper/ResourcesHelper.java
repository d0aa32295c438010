/*
 * Static helpers used across the app: scheduling and cancelling AlarmManager broadcasts for the
 * driving, hours-of-service, OBD-II and sync receivers; rendering map marker bitmaps and loading
 * images; showing a state popup; hiding the keyboard, switching locale and opening a browser; and
 * mapping alert types and scores to drawables and colors. Each setupX method builds a broadcast
 * PendingIntent for one receiver class with request code 0. Its cancelX counterpart rebuilds an
 * equal Intent so AlarmManager matches and removes the same alarm, then stops the service tied to
 * that receiver. The one-shot timers take their delay from values read through StorageHelper.
 */
package com.dravavel.fleetsafetypro.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.dravavel.fleetsafetypro.utils.Logtrack;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.model.AlertType;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.receivers.DrivingReceiver;
import com.dravavel.fleetsafetypro.receivers.HosFinishReceiver;
import com.dravavel.fleetsafetypro.receivers.HosMaxDrivingDayReceiver;
import com.dravavel.fleetsafetypro.receivers.HosMaxDrivingReceiver;
import com.dravavel.fleetsafetypro.receivers.HosMinBreakReceiver;
import com.dravavel.fleetsafetypro.receivers.HosWorkDayReceiver;
import com.dravavel.fleetsafetypro.receivers.OBDIIMetricsReceiver;
import com.dravavel.fleetsafetypro.receivers.OBDIIReceiver;
import com.dravavel.fleetsafetypro.receivers.SyncReceiver;
import com.dravavel.fleetsafetypro.services.DrivingTimeService;
import com.dravavel.fleetsafetypro.services.HosFinishCheckService;
import com.dravavel.fleetsafetypro.services.HosMaxDrivingDayService;
import com.dravavel.fleetsafetypro.services.HosMaxDrivingTimeService;
import com.dravavel.fleetsafetypro.services.HosMinBreakService;
import com.dravavel.fleetsafetypro.services.HosWorkDayService;
import com.dravavel.fleetsafetypro.services.OBDIICheckMetricsService;
import com.dravavel.fleetsafetypro.services.OBDIICheckService;
import com.dravavel.fleetsafetypro.services.SyncDataService;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class ResourcesHelper {

    private static PendingIntent mGeofencePendingIntent;



    /**
     * Rasterizes a drawable resource at its intrinsic size so it can be used as a Maps marker
     * icon. setBounds must come before draw, because a drawable only paints inside its bounds. The
     * ARGB_8888 bitmap keeps transparency around the shape.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Downloads and decodes an image synchronously over the network, so it must not be called on
     * the main thread. Any exception, including a malformed URL or an I/O failure, is printed and
     * turned into a null return. decodeStream itself also yields null when the bytes are not a
     * decodable image, so callers must null-check either way.
     */
    public static Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            InputStream input = url.openConnection().getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * One-shot alarm for the continuous-driving alert. FLAG_CANCEL_CURRENT replaces any pending
     * alarm for DrivingReceiver, so calling this again restarts the countdown rather than adding a
     * second alarm.
     */
    public static void setupAlarmDrivingService(Context context) {
        Intent intentAlarm = new Intent(context, DrivingReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The preference is kept per user and is read as whole hours, with "4" as the default. A
        // logged-in user is required, since the key is built from the user's id.
        String drivingPrefs = StorageHelper.getInstance().getPreferences("ALERT_PREF_DRIVING_" + UserController.getInstance().getUser().id, "4");
        // Hours to milliseconds: the default "4" gives 4 * 60 * 60 * 1000 = 14,400,000 ms. A
        // non-integer string makes Integer.valueOf throw out of this method.
        int timeAlarm = (Integer.valueOf(drivingPrefs) * 60) * 60 * 1000;  //Tiempo de disparo
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeAlarm, alarmIntent);
    }

    /**
     * One-shot alarm for the maximum continuous driving limit. The delay is read in minutes.
     */
    public static void setupAlarmHosMaxDrivingService(Context context) {
        Intent intentAlarm = new Intent(context, HosMaxDrivingReceiver.class);
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String value = StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.continuo");
        // Fallback of 270 minutes, used when the preference is empty or cannot be parsed. The
        // parse failure is swallowed below, so a bad value still schedules the alarm with this
        // default.
        int timeAlarm = 270;
        try {
            if (!StringHelper.isEmpty(value))
                timeAlarm = Integer.valueOf(value);
        } catch (Exception e) {

        }
        // Minutes to milliseconds: the default 270 gives 270 * 60 * 1000 = 16,200,000 ms.
        timeAlarm = (timeAlarm * 60) * 1000;  //Tiempo de disparo

        Logtrack.e("ERROR", "Seteando tiempo de alarma para viaje m\u00e1ximo continuo: " + timeAlarm + " millis");

        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeAlarm, alarmIntent);
    }


    /**
     * Flags 0 build a PendingIntent equal to the one from setupAlarmHosMaxDrivingService, which is
     * what lets cancel find that alarm. Stopping HosMaxDrivingTimeService also ends work the
     * receiver may already have started.
     */
    public static void cancelAlarmHosMaxDrivingService(Context context) {
        Intent intentAlarm = new Intent(context, HosMaxDrivingReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.cancel(alarmIntent);

        context.stopService(new Intent(context, HosMaxDrivingTimeService.class));
    }

    /**
     * One-shot alarm for the minimum break between trips. The delay is read in minutes.
     */
    public static void setupAlarmHosMinBreakService(Context context) {
        Intent intentAlarm = new Intent(context, HosMinBreakReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String value = StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario");

        // Empty or missing preference falls back to 15 minutes (900,000 ms). Unlike the
        // max-driving setup, a non-numeric value is not caught and throws NumberFormatException to
        // the caller.
        int timeAlarm = !StringHelper.isEmpty(value) ? Integer.valueOf(value) : 15;
        timeAlarm = (timeAlarm * 60) * 1000;  //Tiempo de disparo

        Logtrack.e("ERROR", "Seteando tiempo de alarma para descanso m\u00ednimo entre viajes: " + timeAlarm + " millis");
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeAlarm, alarmIntent);
    }

    /**
     * Removes the break alarm by matching the same receiver Intent, then stops HosMinBreakService.
     */
    public static void cancelAlarmHosMinBreakService(Context context) {
        Intent intentAlarm = new Intent(context, HosMinBreakReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(alarmIntent);

        context.stopService(new Intent(context, HosMinBreakService.class));
    }

    /**
     * One-shot alarm for the maximum length of the working day. The delay is read as hours, which
     * may be fractional.
     */
    public static void setupAlarmWorkDayService(Context context) {
        Intent intentAlarm = new Intent(context, HosWorkDayReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String value = StorageHelper.getInstance().getPreferences("hos.horas.jornada.laboral");


        // The comma is replaced so a decimal comma also parses: "8,5" becomes 8.5, giving 8.5 *
        // 3,600,000 = 30,600,000 ms. The preference must be present and numeric; otherwise replace
        // or valueOf throws.
        double workDayHours = Double.valueOf(value.replace(",", "."));
        long timeAlarm = (long) (workDayHours * 3600000);  //Tiempo de disparo

        Logtrack.e("ERROR", "Seteando tiempo de alarma para jornada m\u00e1xima de: " + timeAlarm + " millis");
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeAlarm, alarmIntent);

    }

    /**
     * Cancels the working-day alarm, then stops HosWorkDayService.
     */
    public static void cancelAlarmWorkDayService(Context context) {
        Intent intentAlarm = new Intent(context, HosWorkDayReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(alarmIntent);

        context.stopService(new Intent(context, HosWorkDayService.class));
    }


    /**
     * Repeating OBD-II connection check. The first firing is one Constantes.ONE_MINUTE interval
     * from now, and it repeats at that same interval.
     */
    public static void setupCheckOBDIIService(Context context) {
        Intent intentAlarm = new Intent(context, OBDIIReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constantes.ONE_MINUTE, Constantes.ONE_MINUTE, alarmIntent);
    }


    /**
     * Repeating OBD-II metrics poll. The first run is 300,000 ms (5 minutes) from now, then it
     * repeats every 5 minutes.
     */
    public static void setupMetricsCheckOBDIIService(Context context) {
        Intent intentAlarm = new Intent(context, OBDIIMetricsReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, 300000L, alarmIntent);
    }

    /**
     * Cancels the metrics poll and stops OBDIICheckMetricsService.
     */
    public static void cancelAlarmCheckOBDIIMetricsService(Context context) {
        Intent intentAlarm = new Intent(context, OBDIIMetricsReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.cancel(alarmIntent);
        context.stopService(new Intent(context, OBDIICheckMetricsService.class));
    }


    /**
     * Cancels the connection check and stops OBDIICheckService.
     */
    public static void cancelAlarmCheckOBDIIService(Context context) {
        Intent intentAlarm = new Intent(context, OBDIIReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.cancel(alarmIntent);
        context.stopService(new Intent(context, OBDIICheckService.class));
    }

    /**
     * Shows a centered popup with a colored header, an icon, a title and a description, anchored
     * to layout's window. colorHeaderResource is a color resource id, not a color value. Any
     * exception, such as a missing view or an invalid resource, is swallowed, so the popup is just
     * not shown.
     */
    public static void showPopupStateInfo(final Context context, int icon, String title, String description, RelativeLayout layout, int colorHeaderResource) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_info_state, null);

            ImageView imgClose = popupView.findViewById(R.id.imgClose);
            ImageView imgStateIcon = popupView.findViewById(R.id.imgStateIcon);
            TextView txtStateTitle = popupView.findViewById(R.id.txtStateTitle);
            TextView txtStateDescription = popupView.findViewById(R.id.txtStateDescription);
            RelativeLayout headerRelative = popupView.findViewById(R.id.relative_header);

            headerRelative.setBackgroundColor(context.getResources().getColor(colorHeaderResource));
            imgStateIcon.setImageResource(icon);
            // StringHelper.getValue wraps both texts before they are shown, so title and
            // description are not handed to setText directly.
            txtStateTitle.setText(StringHelper.getValue(title));
            txtStateDescription.setText(StringHelper.getValue(description));

            final PopupWindow mPopupWindow = DialogHelper.createPopup(popupView);

            mPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            // The listener is attached after showAtLocation. It captures the final popup so the
            // close icon can dismiss it.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });

        } catch (Exception e) {

        }
    }


    /**
     * Cancels the continuous-driving alarm set by setupAlarmDrivingService and stops
     * DrivingTimeService.
     */
    public static void cancelAlarmDrivingService(Context context) {
        Intent intentAlarm = new Intent(context, DrivingReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.cancel(alarmIntent);

        context.stopService(new Intent(context, DrivingTimeService.class));
    }

    /**
     * Repeating sync whose first trigger is the current time, so it fires right away and then
     * every Constantes.ONE_MINUTE.
     */
    public static void setupAlarmSyncService(Context context) {
        Intent intentAlarm = new Intent(context, SyncReceiver.class);
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Constantes.ONE_MINUTE, alarmIntent);
    }


    /**
     * Cancels the sync alarm and stops SyncDataService.
     */
    public static void cancelAlarmSyncService(Context context) {
        Intent intentAlarm = new Intent(context, SyncReceiver.class);

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.cancel(alarmIntent);

        context.stopService(new Intent(context, SyncDataService.class));
    }

    /**
     * Repeating daily-driving check that fires now and then every 600,000 ms (10 minutes).
     */
    public static void setupAlarmHosMaxDrivingDayService(Context context) {
        Intent intentAlarm = new Intent(context, HosMaxDrivingDayReceiver.class);
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 600000L, alarmIntent);
    }

    /**
     * Cancels the daily-driving check and stops HosMaxDrivingDayService.
     */
    public static void cancelAlarmHosMaxDrivingDayService(Context context) {
        Intent intentAlarm = new Intent(context, HosMaxDrivingDayReceiver.class);
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(alarmIntent);

        context.stopService(new Intent(context, HosMaxDrivingDayService.class));
    }

    /**
     * Repeating check for the end of the working day, starting immediately.
     * INTERVAL_FIFTEEN_MINUTES / 15 is 900,000 / 15 = 60,000 ms, so it repeats every minute.
     */
    public static void setupCheckFinishWorkingDayService(Context context) {
        Intent intentAlarm = new Intent(context, HosFinishReceiver.class);
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, alarmIntent);
    }

    /**
     * Cancels the end-of-day check and stops HosFinishCheckService.
     */
    public static void cancelAlarmCheckFinishWorkingDayService(Context context) {
        Intent intentAlarm = new Intent(context, HosFinishReceiver.class);
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(alarmIntent);

        context.stopService(new Intent(context, HosFinishCheckService.class));
    }


    /**
     * Loads an avatar URL or path through Glide as a bitmap, center-cropped and resized to width
     * by height.
     */
    public static void loadAvatar(final Activity activity, String avatar, final ImageView imageView, int width, int height) {
        Glide.with(activity).
                load(avatar).
                asBitmap().
                centerCrop()
                .override(width, height)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Does nothing when no view in the activity has focus, because there is then no window token
     * to pass to the input method manager.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the process-wide default Locale and updates the given context's resources. Only strings
     * loaded from those resources after this call use the new language; views already showing text
     * keep their old text.
     */
    public static void setLanguage(String language, Context context) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Opens the URL in any activity that accepts VIEW with the BROWSABLE category. If no such
     * activity exists, startActivity throws ActivityNotFoundException.
     */
    public static void openUrlBrowser(final String url, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Maps an AlertType code to its list icon. Geofence enter and exit share one icon, and any
     * unlisted type, such as an unknown code, gets ic_traffic.
     */
    public static int getIconByAlert(int alert) {
        switch (alert) {
            case AlertType.TYPE_INICIO_VIAJE:
                return R.drawable.ic_start;

            case AlertType.TYPE_FIN_VIAJE:
                return R.drawable.ic_end;

            case AlertType.TYPE_ACELERACION_BRUSCA:
                return R.drawable.ic_acceleration;

            case AlertType.TYPE_EXCESO_VELOCIDAD:
                return R.drawable.ic_truck;

            case AlertType.TYPE_EXCESO_MANEJO:
                return R.drawable.ic_sleep;

            case AlertType.TYPE_ENTER_GEOFENCE:
            case AlertType.TYPE_EXIT_GEOFENCE:
                return R.drawable.ic_base_blue;

            case AlertType.TYPE_PANIC_BUTTON:
                return R.drawable.ic_panic_button;

            default:
                return R.drawable.ic_traffic;
        }
    }

    /**
     * Maps an alert type to a color resource id. Trip start and end are green, geofence enter and
     * exit use colorPrimaryDark, and every other type is red.
     */
    public static int getSeverityByAlert(int alert) {
        switch (alert) {
            case AlertType.TYPE_FIN_VIAJE:
            case AlertType.TYPE_INICIO_VIAJE:
                return R.color.green;
            case AlertType.TYPE_EXIT_GEOFENCE:
            case AlertType.TYPE_ENTER_GEOFENCE:
                return R.color.colorPrimaryDark;
            default:
                return R.color.red;
        }

    }

    /**
     * Color bands for a score: 0 to 39 red, 40 to 59 orange, 60 to 79 yellow, otherwise green. For
     * example, 55 fails the first test and matches the second, giving orange. A negative score
     * matches no band, so it falls through to green, as does any score of 80 or more.
     */
    public static int getSeverityByScore(int score) {
        if (score >= 0 && score < 40)
            return R.color.red;
        else if (score >= 40 && score < 60)
            return R.color.orange;
        else if (score >= 60 && score < 80)
            return R.color.yellow;
        else
            return R.color.green;
    }
}
