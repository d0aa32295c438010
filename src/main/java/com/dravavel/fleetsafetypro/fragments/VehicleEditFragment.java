/*
 * Edits one per-user vehicle setting, the fuel consumption value stored under PREF_OIL_ plus the
 * user id, which BusinessHelper.getFuelConsummed reads with the same key and default. On every
 * start, initialize fills the field from preferences and enables editing only when the inherited
 * haveEditPermissions check passes. Pressing save runs validateForm and, only if it returns true,
 * saveSettings stores the text and returns to SettingsFragment.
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

public class VehicleEditFragment extends BaseFragment implements View.OnClickListener {

    //region Data Members
    private EditText mEdtOil;
    private Button mBtnSaveVehicleSettings;
    //endregion

    //region Static Methods
    public static VehicleEditFragment newInstance() {
        return new VehicleEditFragment();
    }
    //endregion

    //region Events
    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_vehicle, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the field is refilled from the stored preference each time and
        // unsaved edits are replaced.
        initialize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveSettingVehicle:
                // Nothing is stored unless every check in validateForm passes; a failure leaves
                // the user on this screen with the message shown.
                if(validateForm())
                {
                    saveSettings();
                }
                break;
        }
    }
    //endregion

    //region Helper Methods
    private void initialize() {
        hideButtons();
        hideFilterMessage();

        mEdtOil = getActivity().findViewById(R.id.edtOil);
        mBtnSaveVehicleSettings = getActivity().findViewById(R.id.btnSaveSettingVehicle);
        mBtnSaveVehicleSettings.setOnClickListener(this);

        // Values are filled before the permission check; without edit permission, the field's
        // enabled state and the button's visibility are left as the layout defines them.
        setActualValues();
        checkIfHaveEditPermissions();
    }

    private void checkIfHaveEditPermissions() {
        if(haveEditPermissions()) {
            mEdtOil.setEnabled(true);
            mBtnSaveVehicleSettings.setVisibility(View.VISIBLE);
        }
    }

    private void setActualValues() {
        //Aplico datos actuales
        mEdtOil.setText(StorageHelper.getInstance().getPreferences("PREF_OIL_" + mUser.id,"20"));
    }

    /**
     * Checks run in order and stop at the first failure: empty, then digits only, then range. Each
     * failure writes its message into txtValOil through setFormValue and returns false.
     */
    private boolean validateForm() {
        //region Control de Consumo
        if(mEdtOil  == null || mEdtOil.getText() == null || StringHelper.isEmpty(mEdtOil.getText().toString())) {
            setFormValue(R.id.txtValOil,getString(R.string.empty_field));
            return false;
        } else {
            // The digit check must come before the range check, because validateRange parses with
            // Integer.valueOf, which throws on non-numeric text.
            if (!BusinessHelper.validateNumbers(mEdtOil.getText().toString())) {
                setFormValue(R.id.txtValOil,getString(R.string.format_field));
                return false;
            }

            // The range is inclusive at both ends, from OIL_MIN_RANGE to OIL_MAX_RANGE.
            if (!BusinessHelper.validateRange(mEdtOil.getText().toString(), Constantes.OIL_MIN_RANGE, Constantes.OIL_MAX_RANGE)) {
                setFormValue(R.id.txtValOil,getString(R.string.range_field));
                return false;
            }
        }
        //endregion

        return true;
    }

    /**
     * Stores the raw field text, which validateForm has already limited to digits within range;
     * the keyboard is hidden before navigating back to settings.
     */
    private void saveSettings() {
        //Capturo Preferencias
        StorageHelper.getInstance().putPreferences("PREF_OIL_" + mUser.id,mEdtOil.getText().toString());

        //Vuelvo al inicio
        ResourcesHelper.hideKeyboard(getActivity());
        Toast.makeText(getContext(), getString(R.string.edit_alert_confirm), Toast.LENGTH_SHORT).show();
        goToFragment(SettingsFragment.newInstance());
    }
    //endregion
}
