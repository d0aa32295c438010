/*
 * Shows the latest OBD-II vehicle readings and a Bluetooth connection icon. Views are bound once
 * in onActivityCreated. On each resume the last readings saved as JSON in preferences are
 * restored. While the fragment is started, two broadcast receivers keep it current: metrics
 * broadcasts update the values and the icon, and location broadcasts refresh only the icon.
 * setMetricValues matches each Telemetria by id against TelemetriaType values and writes its
 * complete value into the matching text view.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.TelemetriaType;
import com.dravavel.fleetsafetypro.model.entity.Telemetria;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

public class OBDIIMetricsFragment extends BaseFragment {

    private TextView mTxtEngineRPMValue;
    private TextView mTxtSpeedValue;
    private TextView mTxtOdometerValue;
    private TextView mTxtFuelLevelValue;
    private TextView mTxtEngineLoadValue;
    private TextView mTxtEngineFuelRateValue;
    private TextView mTxtThrottlePositionValue;
    private TextView mTxtTimeSinceEngineIgnition;
    private TextView mTxtDistanceTraveledValue;
    private TextView mTxtCollantTemperatureValue;
    private AppCompatImageView mImgBtIndicator;

    public static OBDIIMetricsFragment newInstance() {
        return new OBDIIMetricsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_obdii_metrics, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding here, before onStart and onResume, means the text views exist by the time
        // loadLastMetrics or a receiver writes to them.
        initialize();
    }

    private void initialize(){
        mTxtEngineRPMValue = getActivity().findViewById(R.id.txtRPMValue);
        mTxtSpeedValue = getActivity().findViewById(R.id.txtSpeedValue);
        mTxtOdometerValue = getActivity().findViewById(R.id.txtOdometerValue);
        mTxtFuelLevelValue = getActivity().findViewById(R.id.txtFuelLevelValue);
        mTxtEngineLoadValue = getActivity().findViewById(R.id.txtEngineLoadValue);
        mTxtEngineFuelRateValue = getActivity().findViewById(R.id.txtEngineFuelRateValue);
        mTxtThrottlePositionValue = getActivity().findViewById(R.id.txtThrottlePositionValue);
        mTxtTimeSinceEngineIgnition = getActivity().findViewById(R.id.txtTimeSinceEngineIgnitionValue);
        mTxtDistanceTraveledValue = getActivity().findViewById(R.id.txtDistanceTraveledValue);
        mTxtCollantTemperatureValue = getActivity().findViewById(R.id.txtCollantTemperatureValue);
        mImgBtIndicator = getActivity().findViewById(R.id.imgBtIndicator);
    }

    /**
     * The stored JSON is read back as List<Telemetria> through a TypeToken, because generic types
     * are erased at runtime and Gson needs the element type. With no stored value, the displayed
     * values are left as they are.
     */
    private void loadLastMetrics() {
        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("ELM_METRICS_KEY"))) {
            String preferences =StorageHelper.getInstance().getPreferences("ELM_METRICS_KEY");
            List<Telemetria> metrics =
                    new Gson().fromJson(preferences, new TypeToken<List<Telemetria>>(){}.getType());

            if (metrics != null) {
                setMetricValues(metrics);
            }
        }

        // The icon is refreshed even when no metrics were stored.
        checkIfOBDIIIsConnected();
    }

    /**
     * Each reading is checked against all ten types with independent ifs. A reading whose id
     * matches none is ignored, and a later reading with the same id overwrites the earlier text.
     */
    private void setMetricValues(List<Telemetria> metrics) {
        for (Telemetria telemetria : metrics) {
            if (telemetria.getId() == TelemetriaType.RPMType.getValue()) {
                mTxtEngineRPMValue.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.SpeedType.getValue()) {
                mTxtSpeedValue.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.OdometerType.getValue()) {
                mTxtOdometerValue.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.FuelLevelType.getValue()) {
                mTxtFuelLevelValue.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.EngineLoadType.getValue()) {
                mTxtEngineLoadValue.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.EngineFuelRateType.getValue()) {
                mTxtEngineFuelRateValue.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.ThrottlePositionType.getValue()) {
                mTxtThrottlePositionValue.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.TimeSinceEngineIgnition.getValue()) {
                mTxtTimeSinceEngineIgnition.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.DistanceSinceCodesClearedType.getValue()) {
                mTxtDistanceTraveledValue.setText(telemetria.getCompleteValue());
            }

            if (telemetria.getId() == TelemetriaType.CollantTemperatureType.getValue()) {
                mTxtCollantTemperatureValue.setText(telemetria.getCompleteValue());
            }
        }
    }

    /**
     * The background is cleared first, then set from the connection preference: empty or missing
     * gives the disabled icon and any non-empty value gives the connected one. The null check
     * skips the update if the views were never bound.
     */
    private void checkIfOBDIIIsConnected() {
        if (mImgBtIndicator != null) {
            mImgBtIndicator.setBackground(null);

            if (StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("OBDII_CONNECTED_KEY"))) {
                mImgBtIndicator.setBackground(getResources().getDrawable(R.drawable.ic_bluetooth_disabled));
            } else {
                mImgBtIndicator.setBackground(getResources().getDrawable(R.drawable.ic_bluetooth_connected));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stored values are shown first, and readings broadcast after onStart then update them.
        loadLastMetrics();

        ((MainActivity)getActivity()).setItemDefaultSelected(Constantes.OBDII_ITEM);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so updates arrive only while
        // the fragment is started and each unregister call matches an earlier register.
        getActivity().registerReceiver(mMetricsReceiver, new IntentFilter("ELM_CONFIGURATION_KEY"));
        getActivity().registerReceiver(mTrackerReceiver, new IntentFilter("LAST_LOCATIONS"));
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(mMetricsReceiver);
        getActivity().unregisterReceiver(mTrackerReceiver);
        super.onStop();
    }

    /**
     * Created with the fragment instance, so the same receiver object is registered and
     * unregistered.
     */
    private BroadcastReceiver mMetricsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkIfOBDIIIsConnected();

            // The broadcast carries its readings under the same "ELM_METRICS_KEY" name as the
            // preference. A missing extra gives null, and the shown values then stay unchanged.
            ArrayList<Telemetria> metrics = intent.getParcelableArrayListExtra("ELM_METRICS_KEY");

            if (metrics != null) {
                setMetricValues(metrics);
            }
        }
    };

    /**
     * Location broadcasts are used only to refresh the connection icon; their extras are not read.
     */
    private BroadcastReceiver mTrackerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkIfOBDIIIsConnected();
        }
    };
}
