/*
 * Shows a title-less dialog where the user picks a vehicle from a searchable spinner filled with
 * the list given to the constructor. On confirm, validate checks the selection. A valid choice is
 * sent as text to the PopupCallBack held in callback, and an invalid one puts an error message on
 * the surrounding TextInputLayout instead. The close icon dismisses the dialog. The views and
 * adapter exist only after onCreate runs when the dialog is first shown.
 */
package com.dravavel.fleetsafetypro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.List;

public class PopupSpinner extends Dialog implements
        android.view.View.OnClickListener {
    private Button mConfirmButton;
    private ArrayAdapter<String> mSpinnerArrayAdapter;
    private SearchableSpinner mSpnVehicle;
    private ImageView mImgClose;
    private List<String> mOptions;
    private TextInputLayout mVehicleLayout;
    private Context mContext;

    /**
     * Must be assigned before a valid confirm, because onEvent calls it directly.
     */
    public PopupCallBack callback;

    public PopupSpinner(Context context, List<String> optionsVehicles) {
        super(context);
        // Keeps a reference to the caller's list, and buildSpinner hands it to the adapter.
        this.mOptions = optionsVehicles;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_spinner);

        mImgClose = findViewById(R.id.imgClose);
        mSpnVehicle = findViewById(R.id.spnVehicle);
        mVehicleLayout = findViewById(R.id.vehicleLayout);
        mConfirmButton = findViewById(R.id.btnConfirmar);
        mConfirmButton.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        // Sets the confirm label and title of the spinner's search dialog from localized strings.
        mSpnVehicle.setPositiveButton(mContext.getString(R.string.seleccionar));
        mSpnVehicle.setTitle(mContext.getString(R.string.select_vehicle));
        buildSpinner();
    }

    private void buildSpinner() {
        mSpinnerArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
                mOptions);
        mSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnVehicle.setAdapter(mSpinnerArrayAdapter);
    }

    /**
     * Returns true only when an item is selected, its text is non-empty per StringHelper, and it
     * differs from the select_vehicle prompt string, since compareTo returns 0 for equal text. For
     * example, a list item whose text matches that prompt is rejected like no selection.
     */
    private boolean validate() {
        if (mSpnVehicle != null && mSpnVehicle.getSelectedItem() != null &&
                !StringHelper.isEmpty(mSpnVehicle.getSelectedItem().toString()) &&
                mSpnVehicle.getSelectedItem().toString().compareTo(mContext.getString(R.string.select_vehicle)) != 0) {
            return true;
        } else {
            mVehicleLayout.setError(mContext.getString(R.string.vehicle_not_selected));
            return false;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnConfirmar:
                // Calling onEvent only after validate guarantees getSelectedItem is non-null
                // there.
                if (validate()) {
                    onEvent();
                }
                break;
            case R.id.imgClose:
                if (isShowing())
                    dismiss();
                break;
        }
    }

    /**
     * Sends the selected item's toString text, which validate has already checked.
     */
    void onEvent() {
        callback.callbackCall(mSpnVehicle.getSelectedItem().toString());
    }

    public interface PopupCallBack {
        void callbackCall(String vehicleSelected);
    }
}
