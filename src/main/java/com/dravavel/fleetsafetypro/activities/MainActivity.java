/*
 * Hosts the app's main screen: it stops setup early when shouldLogin() returns true, and otherwise
 * builds the navigation drawer, shows MainFragment and stores the highest configured
 * position-report mode. It passes permission results to the current fragment and starts a travel
 * when the location-settings request comes back OK. Back presses close the drawer first, then ask
 * to exit or go back through the fragment stack. On stop it ends TrackerService unless the
 * "RUNNING" preference is nonzero.
 */
package com.dravavel.fleetsafetypro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.dravavel.fleetsafetypro.utils.Logtrack;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.fragments.HosFragment;
import com.dravavel.fleetsafetypro.fragments.MainFragment;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.services.TrackerService;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When shouldLogin() is true, nothing below runs, so the drawer, the fragment and the
        // report mode are left unset.
        if (shouldLogin()) return;

        setupNavigationDrawer();

        setFirstFragment(MainFragment.newInstance());
        setItemDefaultSelected(Constantes.MAIN_ITEM);

        StorageHelper.getInstance().getPreferences("franja.horaria.reporte.posiciones");

        setPositionReport();
    }

    /**
     * Splits the comma-separated "modo.reporte.posiciones" preference and keeps the largest
     * number, never less than 1. For example, "2,4,1" stores 4, and an empty value or values no
     * higher than 1 store 1.
     */
    private void setPositionReport() {
        String mode = StorageHelper.getInstance().getPreferences("modo.reporte.posiciones");
        String[] modeListStr = mode.split(",");
        int result = 1;
        // Keep the highest configured report mode
        if (modeListStr != null && modeListStr.toString().trim().length() > 0) {
            for (String str : modeListStr) {
                if (!StringHelper.isEmpty(str))
                    if (Integer.valueOf(str) > result) {
                        result = Integer.valueOf(str);
                    }
            }
        }
        StorageHelper.getInstance().putIntPreferences("KEY_MODE_REPORT_POSITION_SELECTED",result);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed on only while a fragment is shown; the current fragment
        // receives them after the base class.
        if (mActualFragment != null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mActualFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the location-settings request, OK starts a travel in MainFragment and cancel shows
        // a toast asking the user to turn location on.
        if (requestCode == Constantes.REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK && mActualFragment != null) {
                ((MainFragment) mActualFragment).startTravel();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.should_location_enable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Logs the six stored hours-of-service preferences and returns true.
     */
    public boolean haveParameters() {
        boolean param = true;
        Logtrack.e("ERROR", "PARAMS: " +
                "workWithHos" + StorageHelper.getInstance().getPreferences("hos.genera.jornada.laboral") + " | " +
                "workingDay" + StorageHelper.getInstance().getPreferences("hos.horas.jornada.laboral") + " | " +
                "driving" + StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.continuo") + " | " +
                "breaking" + StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario") + " | " +
                "drivingWeekly" + StorageHelper.getInstance().getPreferences("hos.horas.manejo.semanal") + " | " +
                "breakNight" + StorageHelper.getInstance().getPreferences("hos.horas.descanso.nocturno")
        );
        return param;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. On MainFragment, or with an empty back stack, the user
        // is asked to confirm exit; otherwise HosFragment is replaced with a new instance, and any
        // other fragment pops the back stack.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (mActualFragment instanceof MainFragment || getSupportFragmentManager().getBackStackEntryCount() == 0) {
            exitConfirm();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            if (mActualFragment instanceof HosFragment) {
                setFragment(HosFragment.newInstance());
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The tracking service keeps running past onStop only while the "RUNNING" long preference
        // is nonzero.
        if (StorageHelper.getInstance().getLongPreferences("RUNNING") == 0)
            stopService(new Intent(AppController.getInstance(), TrackerService.class));
    }
}
