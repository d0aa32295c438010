/*
 * Shows the current user's stored speed and driving limits in two fields, and turns on editing and
 * the save button only when the server's edit parameter allows it. On save, both fields are
 * checked for being filled, numeric and in range. Only if both pass are the values written back
 * under keys built from the user id, and the screen returns to settings. The views are looked up
 * through the activity, so this setup has to wait until the activity's layout exists.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.utils.Constantes;

/**
 * Edits the per-user alert limits: the speed over which TrackerService raises a speeding alert
 * ("ALERT_PREF_SPEED_<user id>", km/h) and the driving hours after which DrivingTimeService
 * alerts ("ALERT_PREF_DRIVING_<user id>", read by ResourcesHelper.setupAlarmDrivingService).
 */
public class AlertEditFragment extends BaseFragment implements View.OnClickListener {

    //region Data Members
    private EditText mEdtSpeed;
    private EditText mEdtDriving;
    private Button mBtnSaveAlertSettings;
    //endregion

    //region Static Methods
    public static AlertEditFragment newInstance() {
        return new AlertEditFragment();
    }
    //endregion

    //region Events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_alert, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, after BaseFragment.onActivityCreated has found the shared buttons and
        // filter message that hideButtons and hideFilterMessage use. It runs again each time the
        // fragment restarts, so the fields are refilled from the stored values.
        initialize();
    }

    @Override
    public void onClick(View v) {
        // Saves only for the save button, and only when both fields pass validation.
        if (v.getId() == R.id.btnSaveSettingAlert && validateForm()) {
            saveSettings();
        }
    }
    //endregion

    //region Helper Methods
    private void initialize() {
        hideButtons();
        hideFilterMessage();

        mEdtSpeed = getActivity().findViewById(R.id.edtAlertSpeed);
        mEdtDriving = getActivity().findViewById(R.id.edtAlertDriving);
        mBtnSaveAlertSettings = getActivity().findViewById(R.id.btnSaveSettingAlert);
        mBtnSaveAlertSettings.setOnClickListener(this);

        // Keys are per user, for example the speed key followed by "7" for user id 7. Until a
        // value is saved, the default constants are shown.
        mEdtSpeed.setText(StorageHelper.getInstance().getPreferences(Constantes.ALERT_PREF_SPEED_KEY + mUser.id, Constantes.MAX_SPEED_DEFAULT));
        mEdtDriving.setText(StorageHelper.getInstance().getPreferences(Constantes.ALERT_PREF_DRIVING_KEY + mUser.id, Constantes.MAX_DRIVING_DEFAULT));

        // Nothing here disables the fields, so without the permission they keep the state the
        // layout gives them.
        if (haveEditPermissions()) {
            mEdtSpeed.setEnabled(true);
            mEdtDriving.setEnabled(true);
            mBtnSaveAlertSettings.setVisibility(View.VISIBLE);
        }
    }

    private boolean validateForm() {
        // The speed result is kept before the driving check runs, and the driving check is written
        // first in the &&. That way both fields are always validated and each shows its own
        // message, even when the first one fails.
        boolean retorno = validateField(mEdtSpeed, R.id.txtValAlertSpeed, Constantes.SPEED_MIN_RANGE, Constantes.SPEED_MAX_RANGE);
        return validateField(mEdtDriving, R.id.txtValAlertDriving, Constantes.DRIVING_MIN_RANGE, Constantes.DRIVING_MAX_RANGE) && retorno;
    }

    private boolean validateField(EditText field, int txtValId, int min, int max) {
        String value = field.getText().toString();
        // The checks run in order: empty, then not numeric, then out of range. The first failure
        // writes its message under the field and returns false; for example, "abc" gets the format
        // message, never the range one. A field that passes has its message cleared.
        if (StringHelper.isEmpty(value)) {
            setFormValue(txtValId, getString(R.string.empty_field));
            return false;
        }
        if (!BusinessHelper.validateNumbers(value)) {
            setFormValue(txtValId, getString(R.string.format_field));
            return false;
        }
        if (!BusinessHelper.validateRange(value, min, max)) {
            setFormValue(txtValId, getString(R.string.range_field));
            return false;
        }
        setFormValue(txtValId);
        return true;
    }

    private void saveSettings() {
        // Stores the text exactly as typed, already known to be numeric and within range.
        StorageHelper.getInstance().putPreferences(Constantes.ALERT_PREF_SPEED_KEY + mUser.id, mEdtSpeed.getText().toString());
        StorageHelper.getInstance().putPreferences(Constantes.ALERT_PREF_DRIVING_KEY + mUser.id, mEdtDriving.getText().toString());

        // The keyboard is hidden before leaving, because the next screen has no field to keep it
        // open.
        ResourcesHelper.hideKeyboard(getActivity());
        Toast.makeText(getContext(), getString(R.string.edit_alert_confirm), Toast.LENGTH_SHORT).show();
        goToFragment(SettingsFragment.newInstance());
    }
    //endregion
}
