/*
 * Shows and stores five per-user score thresholds (max speed, acceleration, braking, turn,
 * driving), kept in local preferences and not sent to a server. onStart calls initialize, which
 * finds the fields through the activity and loads each value from StorageHelper under a key ending
 * in mUser.id. It also unlocks editing when haveEditPermissions allows it. A tap on the save
 * button runs validateForm over all five fields. Only if every check passes does saveSettings
 * write the texts back under the same keys and return to SettingsFragment.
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

public class ScoreEditFragment extends BaseFragment implements View.OnClickListener{

    private EditText mEdtScoreMaxSpeed;
    private EditText mEdtScoreAcceleration;
    private EditText mEdtScoreBraking;
    private EditText mEdtScoreTurn;
    private EditText mEdtScoreDriving;
    private Button mBtnSaveScoreSettings;

    public ScoreEditFragment() {
        // Required empty public constructor
    }

    public static ScoreEditFragment newInstance() {
        return new ScoreEditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_score, container, false);
    }

    @Override
    public void onStart(){
        super.onStart();
        initialize();
    }

    /**
     * Runs only from onStart, not from onResume, so values are reloaded from storage each time the
     * fragment restarts, replacing unsaved input.
     */
    private void initialize(){

        hideButtons();
        hideFilterMessage();

        mEdtScoreMaxSpeed = getActivity().findViewById(R.id.edtScoreMaxSpeed);
        mEdtScoreAcceleration = getActivity().findViewById(R.id.edtScoreAcceleration);
        mEdtScoreBraking = getActivity().findViewById(R.id.edtScoreBraking);
        mEdtScoreTurn = getActivity().findViewById(R.id.edtScoreTurn);
        mEdtScoreDriving = getActivity().findViewById(R.id.edtScoreDriving);

        mBtnSaveScoreSettings = getActivity().findViewById(R.id.btnSaveSettingScore);
        mBtnSaveScoreSettings.setOnClickListener(this);

        setActualValues();
        checkIfHaveEditPermissions();
    }

    /**
     * Only ever enables things. When permission is missing nothing is changed, so the fields and
     * the save button keep whatever state the layout gives them. Without the button no save can
     * happen.
     */
    private void checkIfHaveEditPermissions(){

        if(haveEditPermissions()){

            mEdtScoreMaxSpeed.setEnabled(true);
            mEdtScoreAcceleration.setEnabled(true);
            mEdtScoreBraking.setEnabled(true);
            mEdtScoreTurn.setEnabled(true);
            mEdtScoreDriving.setEnabled(true);

            mBtnSaveScoreSettings.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keys join a fixed prefix with the user id, so user 42 reads ALERT_PREF_SCORE_SPEED_42 and
     * each user on the device has separate values. These prefixes must match the ones written in
     * saveSettings, or saved values will never load.
     */
    private void setActualValues(){

        // load stored values, "1" by default
        String speedValue = StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_SPEED_" + mUser.id, "1");
        String accelValue = StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_ACCELERATION_" + mUser.id, "1");
        String brakeValue = StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_BRAKING_" + mUser.id, "1");
        String turnValue = StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_TURN_" + mUser.id, "1");
        String drivingValue = StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_DRIVING_" + mUser.id, "1");

        mEdtScoreMaxSpeed.setText(speedValue);
        mEdtScoreAcceleration.setText(accelValue);
        mEdtScoreBraking.setText(brakeValue);
        mEdtScoreTurn.setText(turnValue);
        mEdtScoreDriving.setText(drivingValue);
    }

    /**
     * Checks every field without stopping at the first error, so all five error labels are updated
     * in one tap, and retorno stays true only if no check failed. The first pass handles empty
     * text. The second pass checks number format and then range for each field and rewrites that
     * field's label, so the label shows the second pass's result. An empty field still leaves
     * retorno false even if its label is rewritten.
     */
    private boolean validateForm(){

        boolean retorno = true;

        // A null view, null text or empty string all count as empty and put the empty-field
        // message on the matching validation label.
        if(mEdtScoreMaxSpeed == null || mEdtScoreMaxSpeed.getText() == null || StringHelper.isEmpty(mEdtScoreMaxSpeed.getText().toString())) {
            setFormValue(R.id.txtValScoreMaxSpeed, getString(R.string.empty_field));
            retorno = false;
        }
        else {

            // The one-argument setFormValue call is used whenever a check passes for that field's
            // label.
            setFormValue(R.id.txtValScoreMaxSpeed);
        }

        if(mEdtScoreAcceleration == null || mEdtScoreAcceleration.getText() == null || StringHelper.isEmpty(mEdtScoreAcceleration.getText().toString())) {
            setFormValue(R.id.txtValScoreAcceleration, getString(R.string.empty_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreAcceleration);
        }

        if(mEdtScoreBraking == null || mEdtScoreBraking.getText() == null || StringHelper.isEmpty(mEdtScoreBraking.getText().toString())) {
            setFormValue(R.id.txtValScoreBraking, getString(R.string.empty_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreBraking);
        }

        if(mEdtScoreTurn == null || mEdtScoreTurn.getText() == null || StringHelper.isEmpty(mEdtScoreTurn.getText().toString())) {
            setFormValue(R.id.txtValScoreTurn, getString(R.string.empty_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreTurn);
        }

        if(mEdtScoreDriving == null || mEdtScoreDriving.getText() == null || StringHelper.isEmpty(mEdtScoreDriving.getText().toString())) {
            setFormValue(R.id.txtValScoreDriving, getString(R.string.empty_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreDriving);
        }

        // check validate format

        /*MAX SPEED*/
        if(!BusinessHelper.validateNumbers(mEdtScoreMaxSpeed.getText().toString())) {

            // A format failure replaces whatever message the empty check put on this label.
            setFormValue(R.id.txtValScoreMaxSpeed, getString(R.string.format_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreMaxSpeed);

            // The range check runs only for text that passed the number-format check. For example,
            // "abc" gets the format message and never reaches validateRange, while a number
            // outside Constantes.SCORE_MIN_RANGE to Constantes.SCORE_MAX_RANGE gets the range
            // message.
            if(!BusinessHelper.validateRange(mEdtScoreMaxSpeed.getText().toString(), Constantes.SCORE_MIN_RANGE, Constantes.SCORE_MAX_RANGE)){
                setFormValue(R.id.txtValScoreMaxSpeed, getString(R.string.range_field));
                retorno = false;
            }
            else
                setFormValue(R.id.txtValScoreMaxSpeed);
        }

        /*ACCELERATION*/
        if(!BusinessHelper.validateNumbers(mEdtScoreAcceleration.getText().toString())) {

            setFormValue(R.id.txtValScoreAcceleration, getString(R.string.format_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreAcceleration);

            // Same order as max speed: a format failure skips the range test, and only a valid
            // number is compared against the shared score bounds.
            if(!BusinessHelper.validateRange(mEdtScoreAcceleration.getText().toString(), Constantes.SCORE_MIN_RANGE, Constantes.SCORE_MAX_RANGE)){
                setFormValue(R.id.txtValScoreAcceleration, getString(R.string.range_field));
                retorno = false;
            }
            else
                setFormValue(R.id.txtValScoreAcceleration);
        }

        /*BRAKING*/
        if(!BusinessHelper.validateNumbers(mEdtScoreBraking.getText().toString())) {

            setFormValue(R.id.txtValScoreBraking, getString(R.string.format_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreBraking);

            if(!BusinessHelper.validateRange(mEdtScoreBraking.getText().toString(), Constantes.SCORE_MIN_RANGE, Constantes.SCORE_MAX_RANGE)){
                setFormValue(R.id.txtValScoreBraking, getString(R.string.range_field));
                retorno = false;
            }
            else
                setFormValue(R.id.txtValScoreBraking);
        }

        /*TURN*/
        if(!BusinessHelper.validateNumbers(mEdtScoreTurn.getText().toString())) {

            setFormValue(R.id.txtValScoreTurn, getString(R.string.format_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreTurn);

            // Every field uses the same bounds, so changing those constants changes the allowed
            // range for all five scores at once.
            if(!BusinessHelper.validateRange(mEdtScoreTurn.getText().toString(), Constantes.SCORE_MIN_RANGE, Constantes.SCORE_MAX_RANGE)){
                setFormValue(R.id.txtValScoreTurn, getString(R.string.range_field));
                retorno = false;
            }
            else
                setFormValue(R.id.txtValScoreTurn);
        }

        /*DRIVING*/
        if(!BusinessHelper.validateNumbers(mEdtScoreDriving.getText().toString())) {

            setFormValue(R.id.txtValScoreDriving, getString(R.string.format_field));
            retorno = false;
        }
        else {

            setFormValue(R.id.txtValScoreDriving);

            if(!BusinessHelper.validateRange(mEdtScoreDriving.getText().toString(), Constantes.SCORE_MIN_RANGE, Constantes.SCORE_MAX_RANGE)){
                setFormValue(R.id.txtValScoreDriving, getString(R.string.range_field));
                retorno = false;
            }
            else
                setFormValue(R.id.txtValScoreDriving);
        }

        // True only when all five fields passed the empty, format and range checks; onClick saves
        // only in that case.
        return retorno;
    }


    /**
     * Stores the raw field texts, not parsed numbers, under the same keys that setActualValues
     * reads, so a saved value such as "3" reappears exactly on the next load. It relies on
     * validateForm having run first, because it does no checking itself.
     */
    private void saveSettings(){

        StorageHelper.getInstance().putPreferences("ALERT_PREF_SCORE_SPEED_" + mUser.id, mEdtScoreMaxSpeed.getText().toString());
        StorageHelper.getInstance().putPreferences("ALERT_PREF_SCORE_ACCELERATION_" + mUser.id, mEdtScoreAcceleration.getText().toString());
        StorageHelper.getInstance().putPreferences("ALERT_PREF_SCORE_BRAKING_" + mUser.id, mEdtScoreBraking.getText().toString());
        StorageHelper.getInstance().putPreferences("ALERT_PREF_SCORE_TURN_" + mUser.id, mEdtScoreTurn.getText().toString());
        StorageHelper.getInstance().putPreferences("ALERT_PREF_SCORE_DRIVING_" + mUser.id, mEdtScoreDriving.getText().toString());

        ResourcesHelper.hideKeyboard(getActivity());

        Toast.makeText(getContext(), getString(R.string.edit_alert_confirm), Toast.LENGTH_SHORT).show();

        // Navigation happens only after all five writes have been issued and the confirmation
        // toast is shown.
        goToFragment(SettingsFragment.newInstance());
    }

    @Override
    public void onClick(View v) {

        // Other clicks are ignored. An invalid form leaves the error labels showing and saves
        // nothing.
        if(v.getId() == R.id.btnSaveSettingScore){

            if(validateForm())
                saveSettings();
        }
    }
}
