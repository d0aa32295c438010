/*
 * On device boot, resumes a session that was marked as running. It restamps the "RUNNING"
 * preference, starts the tracker and, depending on settings and the employee's vehicle, the OBDII
 * service and its check alarms, then shows a notification. The sync alarm is scheduled on every
 * boot, whether or not a session was running.
 */
package com.dravavel.fleetsafetypro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.services.OBDIIService;
import com.dravavel.fleetsafetypro.services.TrackerService;

/**
 *
 * Receptor del evento BOOT. Se ejecuta cuando el usuario enciende el telefono
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Compared with equalsIgnoreCase, so any casing of the boot action is accepted.
     */
    private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    private Context mContext;
    private Empleado mEmployee;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be read before startServices runs, because that method decides on OBDII from this
        // employee. It may be null, and startServices then skips OBDII.
        mEmployee = UserController.getInstance().getEmployee();
        mContext = context;

        String intentAction = intent.getAction();

        // Cuando se enciende el telefono se inician los services
        if(intentAction.equalsIgnoreCase(BOOT_ACTION)) {
            if (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0) {
                // elapsedRealtime restarts from zero at boot, so a value stored before the reboot
                // means nothing on the new clock. The fresh stamp also keeps the value positive,
                // so the session still counts as running.
                StorageHelper.getInstance().putLongPreferences("RUNNING", SystemClock.elapsedRealtime());
                startServices();

                DeviceHelper.showNotification(context);
            }

            // Outside the RUNNING check, so sync is scheduled even when no session was active.
            ResourcesHelper.setupAlarmSyncService(AppController.getInstance());
        }
    }

    /**
     * Relies on mEmployee and mContext having been set by onReceive.
     */
    private void startServices(){
        mContext.startService(new Intent(mContext, TrackerService.class));

        // Iniciamos el servicio de Jornada laboral solamente si en la configuración genera jornada laboral
        String workWithHos = StorageHelper.getInstance().getPreferences("hos.genera.jornada.laboral");
        // A null or empty setting skips the work-day alarm entirely.
        if( !StringHelper.isEmpty( workWithHos ) ) {
            // Trimmed and upper-cased, so " true " or "True" turn into "TRUE" and match. Any other
            // text, such as "1", does not.
            if( workWithHos.toUpperCase().trim().compareTo("TRUE") == 0 ) {
                ResourcesHelper.setupAlarmDrivingService(AppController.getInstance());
            }
        }

        // Vemos si el vehiculo del empleado tiene habilitado el Obdii
        if (mEmployee != null && mEmployee.getVehiculo() != null && mEmployee.getVehiculo().getObd2() == 1) {

            // Runs only when the employee, the vehicle and an obd2 flag of exactly 1 are all
            // present.
            mContext.startService(new Intent(AppController.getInstance(), OBDIIService.class));
            // The check alarm and the metrics alarm are scheduled together with the service start.
            ResourcesHelper.setupCheckOBDIIService(AppController.getInstance());
            ResourcesHelper.setupMetricsCheckOBDIIService(AppController.getInstance());
        }
    }
}
