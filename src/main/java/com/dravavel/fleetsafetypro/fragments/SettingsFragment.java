/*
 * Shows the user's profile data, a list of settings options and an options menu, and routes each
 * choice to another fragment or action. initialize runs from both onStart and onResume, each time
 * looking up views in the activity, filling name and email, loading the avatar with Glide when a
 * URL is set, and rebuilding the three-entry option list that showList binds to a one-column
 * RecyclerView. The menu handles the store link, a version popup, language change, sync and
 * sign-out; language change and sign-out read the shared "LANGUAGE" and "RUNNING" preferences.
 * onPause dismisses the version popup if it is showing.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.adapters.SettingAdapter;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.IntentHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.SettingOption;
import com.dravavel.fleetsafetypro.services.TrackerService;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

/**
 *  Configuration settings fragment: contains user basic information.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTxtUserName;
    private TextView mTxtUserEmail;
    private RecyclerView mSettingRecycler;
    private ImageView mImgAvatar;
    /**
     * Version popup, created on demand by showPopupInfo and dismissed in onPause.
     */
    private PopupWindow mPopupWindow;
    private RelativeLayout mRelativeLayout;
    /**
     * Rebuilt as a new list on every initialize call, so repeated onStart and onResume calls do
     * not add the three options twice.
     */
    private List<SettingOption> mOptionSetting;
    private SettingAdapter mAdapter;
    private StaggeredGridLayoutManager mSglm;
    private FloatingActionButton mFabEditProfile;

    /**
     *
     * @return - SettingsFragment instance.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment,
        // so the profile menu appears.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initialize also runs from onResume, so on each start views are looked up, listeners set
        // and the list rebound twice.
        initialize();
    }

    /**
     *  Initialize views and variables.
     */
    private void initialize() {
        hideButtons();
        hideFilterMessage();
        setViewFragment(false);

        mOptionSetting = new ArrayList<>();
        mTxtUserEmail = getActivity().findViewById(R.id.txtEmail);
        mTxtUserName = getActivity().findViewById(R.id.txtNombre);
        mImgAvatar = getActivity().findViewById(R.id.imgAvatar);

        mTxtUserEmail.setText(mUser.email);
        mTxtUserName.setText(mUser.userName);

        // Tapping the email opens a dialog with the vehicle summary built by getInfo.
        mTxtUserEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showOkMessage(getActivity(), getInfo());
            }
        });

        // Anchor for the version popup; showPopupInfo depends on it being set here first.
        mRelativeLayout = getActivity().findViewById(R.id.relativeSettings);

        mFabEditProfile = getActivity().findViewById(R.id.fabEditProfile);
        mFabEditProfile.setOnClickListener(this);

        // The avatar is loaded only when a URL is present; otherwise the image keeps what the
        // layout provides.
        if (!StringHelper.isEmpty(mUser.avatarUrl)) {
            Glide.with(getContext()).load(mUser.avatarUrl).into(mImgAvatar);
        }

        // These ids must match the cases in showList's callback for a tap to open anything.
        mOptionSetting.add(new SettingOption(Constantes.OPTION_ALERT, getString(R.string.option_alert)));
        mOptionSetting.add(new SettingOption(Constantes.OPTION_SCORE, getString(R.string.option_score)));
        mOptionSetting.add(new SettingOption(Constantes.OPTION_VEHICLE, getString(R.string.option_vehicle)));

        showList();
    }

    /**
     *  Gets basic info about the vehicle.
     *
     * @return - Return vehicle information, company information and OBD2 State.
     */
    private String getInfo() {
        // Returned as is when the catch matches neither case below, which can leave it empty or
        // holding the lines built before the failure.
        String info = "";

        try {
            // Lines are appended one at a time; a missing company is shown as N/A, and an OBD2
            // value of 1 shows SI while any other value shows NO.
            info = getString(R.string.vehicle_title) + mEmployee.getVehiculo().getPatente();
            info += "\nEmpresa: " + ((mEmployee.getEmpresa() != null) ? mEmployee.getEmpresa().getNombre() : "N/A");
            info += "\nPosee OBDII: " + ((mEmployee.getVehiculo().getObd2() == 1) ? "SI" : "NO");
        } catch (Exception e) {
            // A missing employee or vehicle both give the not-available text; the vehicle case
            // adds a trailing period.
            if (mEmployee == null) {
                info = getString(R.string.vehicle_title) + getString(R.string.na_title);
            } else if (mEmployee.getVehiculo() == null) {
                info = getString(R.string.vehicle_title) + getString(R.string.na_title) + ".";
            }
        }

        return info;
    }

    /**
     *  Show the configuration list.
     */
    private void showList() {
        // A single span makes the staggered grid a plain vertical list.
        mSglm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mSettingRecycler = getActivity().findViewById(R.id.settingList);
        mSettingRecycler.setHasFixedSize(true);
        mSettingRecycler.setLayoutManager(mSglm);
        mAdapter = new SettingAdapter(mOptionSetting);
        mSettingRecycler.setAdapter(mAdapter);

        // The callback is assigned after setAdapter; a null option or an unknown id does nothing,
        // and each known id opens its edit fragment through goToFragment.
        mAdapter.mCallBack = new SettingAdapter.ISettingCallBack() {
            @Override
            public void callbackCall(SettingOption option, View v) {
                if (option != null) {
                    switch (option.id) {
                        case Constantes.OPTION_ALERT:
                            goToFragment(AlertEditFragment.newInstance());
                            break;
                        case Constantes.OPTION_SCORE:
                            goToFragment(ScoreEditFragment.newInstance());
                            break;
                        case Constantes.OPTION_VEHICLE:
                            goToFragment(VehicleEditFragment.newInstance());
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     *  Show popup about app version.
     */
    private void showPopupInfo() {
        // Create a View object yourself through inflater
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup window, not a layout, hosts this view.
        View popupView = inflater.inflate(R.layout.popup_info, null);
        TextView txtVersion = popupView.findViewById(R.id.txtVersion);

        // The version shown is a literal appended to the localized title.
        txtVersion.setText(getString(R.string.version_title) + "1.3.7.l.27.170821");

        // Create the popup window
        mPopupWindow = DialogHelper.createPopup(popupView);

        // Show the popup window
        mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onTravel;

        // Every branch ends at the superclass call below, so the method returns the superclass
        // result even for items handled here.
        switch (item.getItemId()) {
            case R.id.action_play_store:
                IntentHelper.goToPlayStore(getActivity());
                break;
            case R.id.action_version_info:
                showPopupInfo();
                break;
            case R.id.language_spanish:
                // Change language t spanish...
                changeLanguage(getString(R.string.language_spanish_code));
                break;
            case R.id.language_english:
                // Change language to english...
                changeLanguage(getString(R.string.language_english_code));
                break;
            case R.id.language_portuguese:
                // Change language to portuguese...
                changeLanguage(getString(R.string.language_portuguese_code));
                break;
            case R.id.action_sync:
                goToFragment(SyncFragment.newInstance());
                break;
            case R.id.action_close_session:
                // Sign-out is refused while a travel is running, judged by the same "RUNNING"
                // preference the score screen checks.
                onTravel = StorageHelper.getInstance().getLongPreferences("RUNNING") > 0;
                if (onTravel) {
                    DialogHelper.showOkMessage(getActivity(), getString(R.string.close_session_on_travel));
                } else {
                    DialogHelper.createConfirmationMessage(getActivity(), getString(R.string.cerrar_sesion),
                            getString(R.string.cerrar_sesion_msg), getString(R.string.cerrar_sesion), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On confirmation, app and user data are cleared before
                                    // returning to the main screen, and TrackerService is stopped
                                    // only if AppController reports it running.
                                    UserController.getInstance().clearAppData();
                                    UserController.getInstance().clearUserData();
                                    IntentHelper.goToMainAndFinish(getActivity());

                                    //Detiene el servicio de trackeo si esta corriendo
                                    if(AppController.getInstance().isMyServiceRunning(TrackerService.class)){
                                        getActivity().stopService(new Intent(AppController.getInstance(), TrackerService.class));
                                    }
                                }
                            });
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     *  Change application language.
     *
     * @param languageCode The languaje code to set to the text.
     */
    private void changeLanguage(String languageCode) {
        // Example: with "es" current and "es" requested, nothing happens; requesting "en" shows a
        // toast, stores "en" under "LANGUAGE" and restarts.
        String currentLocale = getCurrentLocale();
        // This returns only when the current language equals the requested one.
        if (!(StringHelper.isEmpty(currentLocale) || currentLocale.compareTo(languageCode) != 0)) {
            return;
        }

        Toast.makeText(getContext(), getString(R.string.change_language), Toast.LENGTH_LONG).show();
        StorageHelper.getInstance().putPreferences("LANGUAGE", languageCode);
        restartApp();
    }

    /**
     *  Restart application
     */
    private void restartApp() {
        // The new language is stored before this call, so it is already in place when the main
        // screen is rebuilt.
        IntentHelper.goToMainAndFinish(getActivity());
    }

    /**
     *  Get current locale language.
     *
     * @return the locale on string
     */
    private String getCurrentLocale() {
        // Same "LANGUAGE" key that changeLanguage writes.
        String currentLocale = StorageHelper.getInstance().getPreferences("LANGUAGE");
        // With nothing stored, the current language is the one the app's configuration shows.
        currentLocale = StringHelper.isEmpty(currentLocale) ? getResources().getConfiguration().locale.getLanguage() : currentLocale;

        return currentLocale;
    }

    @Override
    public void onClick(View view) {
        // Only the edit-profile button registers this fragment as its click listener.
        switch (view.getId()) {
            case R.id.fabEditProfile:
                goToFragment(ProfileEditFragment.newInstance());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also marks the settings item as selected in the hosting MainActivity each time the
        // screen returns.
        initialize();
        ((MainActivity) getActivity()).setItemDefaultSelected(Constantes.SETTNIGS_ITEM);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the popup is not left showing once the screen pauses.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
