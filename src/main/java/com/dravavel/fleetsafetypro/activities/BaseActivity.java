/*
 * Base screen for the app's logged-in activities: it caches the current user and employee from
 * UserController when created, applies the stored language, and builds the navigation drawer whose
 * menu items swap fragments into the shared frame_layout container. Subclasses are expected to
 * call setupNavigationDrawer after their layout holding the toolbar, drawer_layout and nav_view is
 * set. setFragment, setFirstFragment and the drawer handlers all record the shown fragment in
 * mActualFragment. It also offers helpers for a progress dialog, password toggling, a press-twice
 * exit, a login check, and fetching parameters with a retry dialog on network failure.
 */
package com.dravavel.fleetsafetypro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import com.dravavel.fleetsafetypro.utils.Logtrack;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravavel.fleetsafetypro.BuildConfig;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.api.response.GetParametersResponse;
import com.dravavel.fleetsafetypro.fragments.AlertsFragment;
import com.dravavel.fleetsafetypro.fragments.ConsoleFragment;
import com.dravavel.fleetsafetypro.fragments.GeofenceMapFragment;
import com.dravavel.fleetsafetypro.fragments.HosCalendarFragment;
import com.dravavel.fleetsafetypro.fragments.MainFragment;
import com.dravavel.fleetsafetypro.fragments.OBDIIMetricsFragment;
import com.dravavel.fleetsafetypro.fragments.ScoreFragment;
import com.dravavel.fleetsafetypro.fragments.SettingsFragment;
import com.dravavel.fleetsafetypro.fragments.TravelFragment;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.IntentHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.Parameter;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Last fragment placed by setFragment or setFirstFragment; it is not updated when the user
     * presses back.
     */
    public Fragment mActualFragment;
    /**
     * User and employee are read once in onCreate, so later changes in UserController are not seen
     * here until the activity is recreated.
     */
    private User mUser;
    private Empleado mEmployee;
    /**
     * Stays null until the first exitConfirm call creates it; that call then relies on the caught
     * exception.
     */
    private Toast mCloseMessage;
    private ProgressDialog mProgress;
    private TextView mTxtVersion;
    private ImageView mImgAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = UserController.getInstance().getUser();
        mEmployee = UserController.getInstance().getEmployee();
        setLanguage();
    }

    private void setLanguage() {
        // The language is applied only when a non-empty "LANGUAGE" preference exists; otherwise
        // the device locale is left unchanged.
        String language = StorageHelper.getInstance().getPreferences("LANGUAGE");
        if (!StringHelper.isEmpty(language)) {
            ResourcesHelper.setLanguage(language, this);
        }
    }

    public void setupNavigationDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View view = navigationView.getHeaderView(0);
        mTxtVersion = view.findViewById(R.id.txtVersion);
        // The header line starts as the version text and is replaced by a welcome line further
        // down when a user name is present.
        mTxtVersion.setText(getString(R.string.version_title) + BuildConfig.VERSION_NAME);
        // The OBD-II menu entry is shown only when the employee has a vehicle whose getObd2()
        // value is exactly 1.
        if (mEmployee != null && mEmployee.getVehiculo() != null && mEmployee.getVehiculo().getObd2() == 1) {
            navigationView.getMenu().findItem(R.id.nav_obdii).setVisible(true);
        }

        if (UserController.getInstance().isInDebugMode()) {
            navigationView.getMenu().findItem(R.id.nav_console).setVisible(true);
        }

        mImgAvatar = view.findViewById(R.id.imgNavigationAvatar);
        // mUser must be non-null here, since it is read without a check; the avatar is shown and
        // made clickable only when a URL is present.
        if (!StringHelper.isEmpty(mUser.avatarUrl)) {
            mImgAvatar.setVisibility(View.VISIBLE);
            mImgAvatar.setOnClickListener(this);
            ResourcesHelper.loadAvatar(this, mUser.avatarUrl, mImgAvatar, 90, 90);
        }

        if (!StringHelper.isEmpty(mUser.userName)) {
            mTxtVersion.setText(getString(R.string.bienvenido) + mUser.userName);
        }
    }

    public void cleanBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack only queues a pop, so the entry count stays the same during the loop and
        // one pop is queued per existing entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
    }

    public void setFragment(Fragment fragment) {
        // Clearing first keeps at most one entry on the back stack, so back from any drawer screen
        // leaves the swapped fragment in one step.
        cleanBackStack();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        // Runs the queued pops and this replace as one change, so the screen shown before the
        // pops is not brought back while the new fragment looks up its views in the activity.
        transaction.setReorderingAllowed(true);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        // Set only after executePendingTransactions, so the fragment is already attached when it
        // becomes current.
        mActualFragment = fragment;
    }

    public void setFirstFragment(Fragment fragment) {
        // No back stack entry and no tag are added, so pressing back never returns to an empty
        // container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        mActualFragment = fragment;
    }

    public void setItemDefaultSelected(int index) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(index).setChecked(true);
    }

    public void exitApp() {
        // finish closes this screen and finishAffinity (API 16 and above) closes the task's other
        // activities before System.exit ends the process.
        finish();
        if (Build.VERSION.SDK_INT >= 16) {
            finishAffinity();
        }
        System.exit(0);
    }

    public void showHidePassword(ImageView button, EditText input) {
        // A null transformation means the text is currently visible; the call flips the state and
        // sets the icon for the opposite action.
        if (input.getTransformationMethod() == null) {
            input.setTransformationMethod(new PasswordTransformationMethod());
            if (Build.VERSION.SDK_INT >= 16) {
                // setBackground exists from API 16; older versions use the deprecated
                // setBackgroundDrawable with the same drawable.
                button.setBackground(getResources().getDrawable(R.drawable.ic_show_text));
            } else {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_show_text));
            }
        } else {
            input.setTransformationMethod(null);
            if (Build.VERSION.SDK_INT >= 16) {
                button.setBackground(getResources().getDrawable(R.drawable.ic_hide_text));
            } else {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_hide_text));
            }
        }
    }

    public void showProgress() {
        try {
            // A dialog still shown by an earlier call is closed first, so none is left behind.
            hideProgress();
            mProgress = new ProgressDialog(this, R.style.MyTheme);
            mProgress.setCancelable(false);
            mProgress.show();
        } catch (Exception ex) { }
    }

    public void hideProgress() {
        // Dismissing only a showing dialog makes repeated hideProgress calls harmless.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.hide();
            mProgress.dismiss();
        }
    }

    public boolean shouldLogin() {
        // Returns true after starting the login screen and finishing this one when the session,
        // user, employee or vehicle is missing, or a user or vehicle id is 0; callers should stop
        // their setup when it returns true.
        if (!UserController.getInstance().isUserLogged() || mUser == null || mEmployee == null ||
                Integer.valueOf(mUser.id) == 0 ||
                mEmployee.getVehiculo() == null || mEmployee.getVehiculo().getId() == 0) {
            IntentHelper.goToLoginAndFinish(this);
            return true;
        }
        return false;
    }

    public void exitConfirm() {
        try{
            // First call: mCloseMessage is null, so getView throws and the catch builds the toast,
            // which is then shown; a second call while that toast is still visible exits the app.
            if(mCloseMessage.getView().isShown()){
                exitApp();
            }
        } catch (Exception e) {
            mCloseMessage = Toast.makeText(this, getString(R.string.close_app), Toast.LENGTH_SHORT);
        }
        mCloseMessage.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // An id matching no branch leaves the current fragment in place, but the drawer is still
        // closed and true is returned.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            setFragment(MainFragment.newInstance());
        } else if (id == R.id.nav_travel) {
            setFragment(TravelFragment.newInstance());
        } else if (id == R.id.nav_alerts) {
            setFragment(AlertsFragment.newInstance());
        } else if (id == R.id.nav_score) {
            setFragment(ScoreFragment.newInstance());
        } else if (id == R.id.nav_hos) {
            setFragment(HosCalendarFragment.newInstance());
        } else if (id == R.id.nav_geofences) {
            setFragment(GeofenceMapFragment.newInstance());
        } else if (id == R.id.nav_settings) {
            setFragment(SettingsFragment.newInstance());
        } else if (id == R.id.nav_obdii) {
            setFragment(OBDIIMetricsFragment.newInstance());
        } else if (id == R.id.nav_console) {
            setFragment(ConsoleFragment.newInstance());
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the header avatar is registered with this listener, and only when the user has an
        // avatar URL.
        if (id == R.id.imgNavigationAvatar) {
            closeDrawer();
            setFragment(SettingsFragment.newInstance());
        }
    }

    public List<Parameter> loadStoragedParams() {
        Empleado employee = UserController.getInstance().getEmployee();
        // The key joins the employee id and company id with no separator, e.g. employee 12 at
        // company 3 reads "parameters123"; a missing preference gives Gson null, so the method
        // returns null.
        String storaged = StorageHelper.getInstance().getPreferences("parameters" + employee.getId() + employee.getEmpresa().getId());
        Type parameterList = new TypeToken<List<Parameter>>() {}.getType();
        return new Gson().fromJson(storaged, parameterList);
    }

    public void getParameters(final Activity context) {
        Logtrack.e("ERROR", "Obteniendo parámetros");
        Empleado empleado = UserController.getInstance().getEmployee();
        // Nothing is requested for a missing employee or an id of 0 or below.
        if (empleado != null && empleado.getId() > 0) {
            UserController.getInstance().onGetParameters(String.valueOf(empleado.getId()), new LTResponse<GetParametersResponse>() {
                @Override
                public void onSuccess(GetParametersResponse response, int operation) {
                    // Only a response code of 200 copies the parameters into preferences; other
                    // codes are ignored silently.
                    if (response != null && response.getResponse() != null && response.getResponse().getCodigo() == 200) {
                        storageParameters();
                    }
                }

                @Override
                public void onFailure(IOException exception, int operation) {
                    // The failure callback may arrive off the main thread, so the retry dialog is
                    // built on the UI thread of the given activity.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.reintentar(context, new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    // Retrying calls getParameters again with the same activity,
                                    // so each further failure shows a new retry dialog.
                                    getParameters(context);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    private void storageParameters() {
        // Reads the list saved under the employee's "parameters" key and writes each entry into
        // preferences under its own key so it can be looked up directly by name.
        List<Parameter> parameters = loadStoragedParams();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                StorageHelper.getInstance().putPreferences(parameter.getKey(), parameter.getValue());
                Logtrack.e("ERROR", parameter.getKey() + ":" + parameter.getValue());
            }
        }
        // Logs the stored value of one parameter, which stays empty or null if that key was not
        // among those written.
        Logtrack.e("ERROR", "PARAMETRO OBTENIDO: " + StorageHelper.getInstance().getPreferences("franja.horaria.reporte.posiciones"));
    }
}
