/*
 * Stops OBDIIService, each time this service is started, once OBD-II metrics have gone stale. It
 * acts only while the RUNNING timestamp preference is positive and the employee's vehicle has obd2
 * equal to 1; otherwise it returns START_NOT_STICKY and does nothing. Staleness is read from the
 * LAST_METRICS timestamp preference.
 */
package com.dravavel.fleetsafetypro.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;

public class OBDIICheckMetricsService extends Service {

  private Context mContext;
  private Empleado mEmployee;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    this.mContext = this;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    Logtrack.e("ERROR", "Iniciando servicio de chequeo de metricas");

    //atualizo datos del empleado
    mEmployee = UserController.getInstance().getEmployee();

    long startTimestamp = StorageHelper.getInstance().getLongPreferences("RUNNING");

    // Each of these cases returns at once: no trip timestamp, no employee, no vehicle, or a
    // vehicle not marked for OBD-II.
    if (startTimestamp <= 0 || mEmployee == null || mEmployee.getVehiculo() == null || mEmployee.getVehiculo().getObd2() != 1) {
      return START_NOT_STICKY;
    } else {
      Logtrack.e("ERROR", "Ejecutando chequeo metricas obtenidas de OBDII");
      Long lastMetric = StorageHelper.getInstance().getLongPreferences("LAST_METRICS");

      Logtrack.e("ERROR", "Last metrics: " + lastMetric);

      //no hay última fecha de registro o si paso mas de 5 minutos desde la última metrica guardada resetea el servicio
      if (lastMetric == null || lastMetric == 0
          || ((System.currentTimeMillis() - lastMetric) / 1000 / 60 > 5)) {
        // Only a stop happens here; OBDIICheckService starts OBDIIService again when it finds it
        // not running.
        stopService(new Intent(mContext, OBDIIService.class));
      }
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy() {

  }
}
