package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.BaseActivity;
import com.dravavel.fleetsafetypro.adapters.TripAdapter;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.PermissionsHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.evvebex.gauges.ScArcGauge;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.List;

/**
 * Shared state and views of every screen shown in MainActivity: the user, the employee, the travel
 * to show and the play/stop buttons, which live in the activity layout.
 */
public class BaseFragment extends Fragment {

    public User mUser;
    public Empleado mEmployee;
    /**
     * The travel chosen in the travel list (stored as JSON under "travel"), or else the user's
     * last travel.
     */
    public Travel mLastTravel;
    public DateFormat mYearToSecond = BusinessHelper.mYearToSecond;
    public PermissionsHelper mPermissions = new PermissionsHelper();
    public FloatingActionButton mFloatPlayButton;
    public FloatingActionButton mFloatStopButton;
    public View mViewSummary;
    public View mViewNoSummary;
    private TextView mTxtFilterMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = UserController.getInstance().getUser();
        mEmployee = UserController.getInstance().getEmployee();
        loadTravel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFloatPlayButton = getActivity().findViewById(R.id.fabPlay);
        mFloatStopButton = getActivity().findViewById(R.id.fabStop);
        mTxtFilterMessage = getActivity().findViewById(R.id.txtFilterMessage);
        mViewSummary = getActivity().findViewById(R.id.viewSummary);
        mViewNoSummary = getActivity().findViewById(R.id.viewNoSummary);
    }

    private void loadTravel() {
        String travel = StorageHelper.getInstance().getPreferences(Constantes.TRAVEL);
        if (!StringHelper.isEmpty(travel)) {
            mLastTravel = new Gson().fromJson(travel, Travel.class);
        } else if (mUser != null) {
            mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
        }
    }

    public void hideButtons() {
        mFloatPlayButton.setVisibility(View.GONE);
        mFloatStopButton.setVisibility(View.GONE);
    }

    public void showPlayButton() {
        mFloatPlayButton.setVisibility(View.VISIBLE);
    }

    public void hideFilterMessage() {
        mTxtFilterMessage.setVisibility(View.GONE);
    }

    public void removeFilter(boolean isNewFilter) {
        BusinessHelper.removeFilter(isNewFilter);
        hideFilterMessage();
    }

    /**
     * Travel screens (true) say when they show a travel chosen in the list, and show the summary
     * area only when there is a travel; the other screens hide the message.
     */
    public void setViewFragment(boolean isTravelView) {
        if (isTravelView && !StringHelper.isEmpty(StorageHelper.getInstance().getPreferences(Constantes.TRAVEL))) {
            mTxtFilterMessage.setVisibility(View.VISIBLE);
        } else {
            hideFilterMessage();
        }
        if (isTravelView && mViewSummary != null) {
            mViewSummary.setVisibility(mLastTravel != null ? View.VISIBLE : View.GONE);
            mViewNoSummary.setVisibility(mLastTravel != null ? View.GONE : View.VISIBLE);
        }
    }

    public List<Location> getLastLocationsTravel() {
        return BusinessHelper.getLastLocationsTravel(mLastTravel);
    }

    /**
     * The trip list's gauge drawing; with animate, the pointer swings up from zero. Both callers
     * pass false as the fifth argument.
     */
    public void showGauge(ScArcGauge gauge, ImageView indicator, TextView counter, int score, boolean small, boolean animate) {
        TripAdapter.showGauge(gauge, counter, score, indicator);
        if (animate) {
            indicator.setRotation(gauge.percentageToAngle(0));
            indicator.animate().rotation(gauge.percentageToAngle(score)).setDuration(1000);
        }
    }

    public void goToFragment(Fragment fragment) {
        ((BaseActivity) getActivity()).setFragment(fragment);
    }

    public void showProgress() {
        ((BaseActivity) getActivity()).showProgress();
    }

    public void hideProgress() {
        ((BaseActivity) getActivity()).hideProgress();
    }

    /**
     * The server parameter holds "True" or "False"; parseBoolean ignores case.
     */
    public boolean haveEditPermissions() {
        return Boolean.parseBoolean(StorageHelper.getInstance().getPreferences(Constantes.PARAM_LT_HABILITA_EDICION));
    }

    /**
     * Shows a validation message under a form field.
     */
    public void setFormValue(int textViewId, String message) {
        TextView txtValidation = getActivity().findViewById(textViewId);
        txtValidation.setText(message);
    }

    /**
     * Clears the field's message: it passed.
     */
    public void setFormValue(int textViewId) {
        setFormValue(textViewId, "");
    }
}
