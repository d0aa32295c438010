/*
 * Keeps OBDIIService in step with the RUNNING timestamp preference each time it is started. With
 * no positive timestamp, it stops OBDIIService if running and stops itself. If there is no
 * employee, no vehicle, or obd2 is not 1, it leaves OBDIIService as it is. Otherwise it starts
 * OBDIIService when it is not already running.
 */
package com.dravavel.fleetsafetypro.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;

public class OBDIICheckService extends Service {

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
    mEmployee = UserController.getInstance().getEmployee();
    Logtrack.e("ERROR", "Ejecutando chequeo de OBDII");

    // The running state is read once, so both the stop branch and the start branch act on the same
    // snapshot.
    boolean runningOBD2 = AppController.getInstance().isMyServiceRunning(OBDIIService.class);
    long startTimestamp = StorageHelper.getInstance().getLongPreferences("RUNNING");

    if (startTimestamp <= 0) {
      if (runningOBD2) {
        stopService(new Intent(AppController.getInstance(), OBDIIService.class));
      }
      stopSelf();
    } else if (mEmployee == null || mEmployee.getVehiculo() == null || mEmployee.getVehiculo().getObd2() != 1) {
      // Returning here leaves OBDIIService untouched, so an instance already running keeps
      // running.
      return START_STICKY;
    } else {

      Logtrack.e("ERROR", "Is Running: " + runningOBD2);

      // Starting only when it is not running avoids sending a needless start command to a live
      // instance.
      if (!runningOBD2) {
        startService(new Intent(AppController.getInstance(), OBDIIService.class));
      }
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy() {

  }
}
