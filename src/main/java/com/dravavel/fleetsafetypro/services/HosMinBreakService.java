/*
 * Records that the driver's minimum break was met each time the service is started, plays a
 * confirmation sound and then stops itself. On Android O and later, onCreate first creates the
 * service's own notification channel and moves the service to the foreground with a notification
 * that opens MainActivity. onDestroy removes that notification again.
 */
package com.dravavel.fleetsafetypro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;

public class HosMinBreakService extends Service {

  /**
   * The class name serves as the channel id, which keeps this channel apart from the one
   * HosWorkDayService creates under its own class name.
   */
  public static final String CHANNEL_NOTIFICATION_MIN_BREAK = HosMinBreakService.class.getName();

  private Context mContext;

  @Override
  public IBinder onBind(Intent intent) {
    // The service is only ever started, never bound, so binding yields no interface.
    return null;
  }

  @Override
  public void onCreate() {
    // NotificationChannel and the Builder constructor that takes a channel id exist only from API
    // 26, so the foreground setup runs only there.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel has to exist before a notification posted on it can show; creating it again
      // with the same id does not add a second channel.
      createNotificationChannel();
      Intent notificationIntent = new Intent(this, MainActivity.class);
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
      Notification.Builder builder = new Notification.Builder(this, CHANNEL_NOTIFICATION_MIN_BREAK);
      Notification notification =
          builder.setContentTitle("Descanso mínimo")
              .setContentText("Detectando descanso mínimo no cumplido...")
              .setSmallIcon(R.drawable.ic_truck)
              .setContentIntent(pendingIntent)
              .setTicker("")
              .build();
      // The id 120 is the one stopForeground in onDestroy removes; HosWorkDayService uses 121, so
      // both notifications can be shown together.
      startForeground(120, notification);
    }
  }

  private void createNotificationChannel() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel serviceChannel =
          new NotificationChannel(
              CHANNEL_NOTIFICATION_MIN_BREAK,
              "Foreground Service Channel",
              NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager manager = getSystemService(NotificationManager.class);
      manager.createNotificationChannel(serviceChannel);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // only marks the minimum break as fulfilled
    StorageHelper.getInstance().putBoolPreferences("HOS_BREAK_OK", true);

    // The sound plays only after the flag is stored, so the driver hears it once the break is
    // recorded.
    DeviceHelper.playMP3(getApplicationContext(), R.raw.break_min_ok);
    // The work is finished within this call, so the service ends at once and onDestroy follows.
    stopSelf();
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      stopForeground(true);
    }
  }
}
