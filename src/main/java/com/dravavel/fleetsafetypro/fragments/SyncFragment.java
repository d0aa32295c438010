/*
 * Shows how many of the current user's records are still waiting to be synchronised and lets the
 * user start the sync service from a floating button. When the host activity has been created,
 * initialize finds the count views and the button in the activity, then retrieveDataSync queries
 * each DAO with the inherited user or employee and showData writes the numbers into the views. A
 * click on the button runs syncData, which works from those stored counts. The counts are kept in
 * fields, so they only change when retrieveDataSync runs again, for example through refreshView.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.content.Intent;
import android.os.Bundle;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.dravavel.fleetsafetypro.utils.Logtrack;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.services.SyncDataService;

public class SyncFragment extends BaseFragment implements View.OnClickListener{

    //region Data Members
    private FloatingActionButton mFabSync;

    /**
     * Each view shows one count; the closed-travels view is filled with the not-finished-travels
     * count.
     */
    private TextView mTravelsValue;
    private TextView mAlertsValue;
    private TextView mLocationsValue;
    private TextView mClosedTravelsValue;
    private TextView mDiscardedTravelsValue;
    private TextView mHosValue;

    //Values
    private int mTravelCount;
    private int mAlertCount;
    private int mLocationCount;
    private int mNotFinishedTravelsCount;
    private int mDiscardedTravelsCount;
    /**
     * Set only when an employee with a positive id exists; otherwise it keeps its previous value,
     * which is 0 on a new instance.
     */
    private int mHosEventCount;

    // Reloads the pending counts
    private Runnable refreshView = new Runnable() {
        @Override
        public void run() {
            // Exceptions from the database reads or view updates are logged and not rethrown, so a
            // failed refresh leaves the previous numbers on screen.
            try {
                retrieveDataSync();
            } catch (Exception e) {
                Logtrack.e("ERROR", "Error refrescando vista: " + e.getMessage());
            }
        }
    };
    //endregion

    //region Static Methods
    public static SyncFragment newInstance() {
        return new SyncFragment();
    }
    //endregion

    //region Events
    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync, container, false);
    }

    /**
     * initialize runs here and not in onCreate because the views it looks up only exist once
     * onCreateView has inflated the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }
    //endregion

    //region Helper Methods

    private void initialize() {
        // Get Views of Result Counts
        mTravelsValue = getActivity().findViewById(R.id.travelsValue);
        mAlertsValue = getActivity().findViewById(R.id.alertsValue);
        mLocationsValue = getActivity().findViewById(R.id.locationsValue);
        mClosedTravelsValue = getActivity().findViewById(R.id.closedTravelsValue);
        mDiscardedTravelsValue = getActivity().findViewById(R.id.discardedTravelsValue);
        mHosValue = getActivity().findViewById(R.id.hosValue);

        // Get Buttons
        mFabSync = getActivity().findViewById(R.id.fabSync);
        // The fragment handles the click itself; onClick sends the button's id to syncData.
        mFabSync.setOnClickListener(this);

        // The counts are loaded once here; syncData reuses them until retrieveDataSync runs again.
        retrieveDataSync();
    }

    /**
     * Each query takes the user id converted with Long.valueOf, so a non-numeric id throws
     * NumberFormatException.
     */
    private void retrieveDataSync() {
        // Get Counts
        mTravelCount = Database.mTravelDao.fetchNotProcessedTravelsCountByUser(Long.valueOf(mUser.id));
        mAlertCount = Database.mAlertDao.fetchNotProcessedAlertsCountByUser(Long.valueOf(mUser.id));
        mLocationCount = Database.mLocationDao.fetchNotProcessedLocationsCountByUser(Long.valueOf(mUser.id));
        mNotFinishedTravelsCount = Database.mTravelDao.fetchNotFinishedTravelsCountByUser(Long.valueOf(mUser.id));
        mDiscardedTravelsCount = Database.mTravelDiscardedDao.fetchDiscardedTravelsCountByUser(Long.valueOf(mUser.id));

        // The HOS count is keyed by employee rather than user and is skipped when no employee with
        // a positive id is available.
        if (mEmployee != null && mEmployee.getId() > 0) {
            mHosEventCount = Database.mHosDao.fetchNotProcessedHosCountByEmployee(mEmployee.getId());
        }
        // The views are written only after every query has finished, so an exception partway
        // through leaves the screen unchanged.
        showData();
    }

    private void showData() {
        setTextView(mTravelsValue, mTravelCount);
        setTextView(mAlertsValue, mAlertCount);
        setTextView(mLocationsValue, mLocationCount);
        setTextView(mClosedTravelsValue, mNotFinishedTravelsCount);
        setTextView(mDiscardedTravelsValue, mDiscardedTravelsCount);
        setTextView(mHosValue, mHosEventCount);
    }

    /**
     * Decides from the counts stored at the last load, not from fresh queries. If all six are 0 it
     * only shows a toast. Otherwise it starts SyncDataService, unless AppController reports the
     * service is already running; in that case a second tap only shows a "please wait" toast.
     */
    private void syncData() {

        // Check if there Zero Records
        if (mTravelCount == 0 &&
                mAlertCount == 0 &&
                mLocationCount == 0 &&
                mNotFinishedTravelsCount == 0 &&
                mDiscardedTravelsCount == 0 &&
                mHosEventCount == 0) {
            Toast.makeText(getContext(),"No hay datos por sincronizar.",Toast.LENGTH_LONG).show();
        } else {
            // Check if Service is Running
            if (!AppController.getInstance().isMyServiceRunning(SyncDataService.class)) {
                Toast.makeText(getContext(),"Iniciando proceso de sincronización.",Toast.LENGTH_LONG).show();
                getActivity().startService(new Intent(getContext(), SyncDataService.class));
            } else {
                Toast.makeText(getContext(),"Ya se está ejecutando el proceso de sincronización.\nPor favor aguarde.",Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion

    //region Set Views
    private void setTextView(TextView textView, int value) {
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id.
        textView.setText(String.valueOf(value));
    }
    //endregion

    //region Navigation
    @Override
    public void onResume() {
        // Marks the settings item in MainActivity's navigation as selected; the cast requires the
        // host activity to be a MainActivity.
        super.onResume();
        ((MainActivity)getActivity()).setItemDefaultSelected(Constantes.SETTNIGS_ITEM);
    }
    //endregion

    //region Events
    @Override
    public void onClick(View v) {
        // Only the sync button's id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.fabSync:
                syncData();
            break;
        }
    }
    //endregion
}
