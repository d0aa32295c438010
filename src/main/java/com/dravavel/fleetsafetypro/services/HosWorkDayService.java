/*
 * Alerts the driver, each time the service is started, that the work-day limit was exceeded, shown
 * as a notification and a sound, then logs an HOS_WORK_DAY event and stops itself. buildHosEvent
 * fills a HosEvent from the logged-in employee, their vehicle and the current user, and stamps it
 * with the current or a delayed time. saveHosEvent then stores it through the HOS DAO and, once it
 * gets a positive row id, hands it to SendHosEventTask. While alive on Android O and later, the
 * service runs in the foreground under its own channel.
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
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.dravavel.fleetsafetypro.task.SendHosEventTask;

public class HosWorkDayService extends Service {

  public static final String CHANNEL_NOTIFICATION_WORK_DAY = HosWorkDayService.class.getName();

  private Context mContext;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel();
      Intent notificationIntent = new Intent(this, MainActivity.class);
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
      Notification.Builder builder = new Notification.Builder(this, CHANNEL_NOTIFICATION_WORK_DAY);
      Notification notification =
          builder.setContentTitle("Descanso mínimo")
              .setContentText("Detectando descanso mínimo no cumplido...")
              .setSmallIcon(R.drawable.ic_truck)
              .setContentIntent(pendingIntent)
              .setTicker("")
              .build();
      // Id 121 keeps this foreground notification separate from the minimum-break service's 120.
      startForeground(121, notification);
    }
  }

  private void createNotificationChannel() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel serviceChannel =
          new NotificationChannel(
              CHANNEL_NOTIFICATION_WORK_DAY,
              "Foreground Service Channel",
              NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager manager = getSystemService(NotificationManager.class);
      manager.createNotificationChannel(serviceChannel);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // This alert is a separate notification from the foreground one, and its text comes from
    // string resources.
    DeviceHelper.createNotification(getApplicationContext(), "ALERTA", getString(R.string.hos_work_day_exceeded));
    DeviceHelper.playMP3(getApplicationContext(), R.raw.maxima_jornada);

    // Passing false stamps the event with StringHelper.getTime() rather than the delayed time.
    buildHosEvent(HosType.HOS_WORK_DAY, false);
    stopSelf();
    return START_STICKY;
  }

  /**
   * Logs the current HOS preference values under their keys for diagnosis and then returns true,
   * so the check in buildHosEvent turns on the employee and vehicle alone.
   */
  public boolean haveParameters() {
    Logtrack.e("ERROR", "PARAMS: workWithHos" + StorageHelper.getInstance().getPreferences("hos.genera.jornada.laboral")
        + " | workingDay" + StorageHelper.getInstance().getPreferences("hos.horas.jornada.laboral")
        + " | driving" + StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.continuo")
        + " | breaking" + StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario")
        + " | drivingWeekly" + StorageHelper.getInstance().getPreferences("hos.horas.manejo.semanal")
        + " | breakNight" + StorageHelper.getInstance().getPreferences("hos.horas.descanso.nocturno"));

    return true;
  }

  public void buildHosEvent(int eventType, boolean delay) {
    if (haveParameters() && UserController.getInstance().getEmployee() != null
        && UserController.getInstance().getEmployee().getVehiculo() != null) {
      HosEvent event = new HosEvent();
      event.setAppId(Constantes.SAFETY_APP_ID);
      // Needs a logged-in employee with an assigned vehicle; without them no event is made.
      event.setEmpleadoId(UserController.getInstance().getEmployee().getId());
      event.setVehiculoId(UserController.getInstance().getEmployee().getVehiculo().getId());
      // The event UUID is derived by BusinessHelper from the current user.
      event.setUuid(BusinessHelper.createUUID(UserController.getInstance().getUser()));
      event.setType(eventType);

      // The delay flag only picks which StringHelper time goes into the value; the call in
      // onStartCommand passes false.
      if (delay) {
        event.setValue(StringHelper.getDelayTime(-1));
      } else {
        event.setValue(StringHelper.getTime());
      }

      saveHosEvent(event);
      // This log runs after saveHosEvent whether or not the insert succeeded.
      Logtrack.e("ERROR", "Generando evento: " + HosType.printEvent(eventType) + " con FechaHora "
          + event.getValue());
    } else {
      Logtrack.e("ERROR", "No posee parámetros para trabajar con HOS");
    }
  }

  private void saveHosEvent(HosEvent event) {
    // addEvent returns the new row id; a value of zero or less is taken as failure, and then the
    // event is neither logged as saved nor sent.
    long id = Database.mHosDao.addEvent(event);
    if (id > 0) {
      Logtrack.e("ERROR", "Evento " + HosType.printEvent(event.getType()) + " generado Ok internamente");
      // The local row id is set before sending, so the task receives the event together with its
      // stored id.
      event.setId(id);
      // The task gets the application instance as context rather than this service, which stops
      // itself right after onStartCommand returns.
      new SendHosEventTask(AppController.getInstance()).execute(event);
    }
  }

  @Override
  public void onDestroy() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Passing true also removes the foreground notification posted in onCreate.
      stopForeground(true);
    }
  }
}
