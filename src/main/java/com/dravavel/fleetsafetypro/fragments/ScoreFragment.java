/*
 * Shows the scores and trip details of the last travel beside a map that can be expanded or
 * collapsed. Setup runs from onActivityCreated: initialize looks up views in the hosting activity,
 * wires the expand button, collapses the map once, and calls showScores only when the inherited
 * mLastTravel is set. While the "RUNNING" preference is positive, showScores first recomputes each
 * score from stored alert counts and writes the results back into mLastTravel; otherwise the
 * values already held in mLastTravel are shown as they are. setScore colors each score by
 * severity, and onStop dismisses the travel notice if it is showing.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.adapters.ScoreAdapter;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.AlertType;
import com.dravavel.fleetsafetypro.model.entity.TripItem;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

/**
 *  Score fragment: shows last travel ended scores.
 */
public class ScoreFragment extends BaseMapFragment {
    private ImageView mImgSteering;
    private RecyclerView mRecyclerTripDetail;
    private RelativeLayout mRelativeBody;
    private LinearLayout mLinearMap;
    private ImageView mImgExpand;
    private TextView mTxtCircleDriveScore;
    private TextView mTxtScoreSpeed;
    private TextView mTxtScoreAcceleration;
    private TextView mTxtScoreBraking;
    private TextView mTxtScoreTurn;
    private TextView mTxtScoreDriving;
    private TextView mTxtSpeedTitle;
    /**
     * Toggle read by expandCollapse; it starts false, so the first call collapses the map and
     * flips it to true, making the next tap expand.
     */
    private boolean isExpand;
    /**
     * Notice shown while a travel is running; it is created in initialize and dismissed in onStop.
     */
    private Snackbar mSnackView;
    private ScoreAdapter mAdapter;
    /**
     * Rows for the trip detail grid; initialize replaces it with an empty list before showScores
     * fills it, so rows are added once per setup.
     */
    private List<TripItem> mTripItems;

    /**
     *
     * @return - ScoreFragment instance.
     */
    public static ScoreFragment newInstance() {
        return new ScoreFragment();
    }

    public ScoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    /**
     *  Initialize views and variables.
     */
    private void initialize() {
        // Views are looked up through the activity, not this fragment's root, so this needs the
        // inflated fragment_score layout to be attached already, which holds in onActivityCreated
        // since it runs after onCreateView.
        mTxtCircleDriveScore = getActivity().findViewById(R.id.circleDriveScore);
        mTxtScoreSpeed = getActivity().findViewById(R.id.txtScoreSpeed);
        mTxtScoreAcceleration = getActivity().findViewById(R.id.txtScoreAcceleration);
        mTxtScoreBraking = getActivity().findViewById(R.id.txtScoreBraking);
        mTxtScoreTurn = getActivity().findViewById(R.id.txtScoreTurn);
        mTxtScoreDriving = getActivity().findViewById(R.id.txtScoreDriving);
        mRecyclerTripDetail = getActivity().findViewById(R.id.recyclerTripDetails);
        mImgExpand = getActivity().findViewById(R.id.imgExpand);
        mTxtSpeedTitle = getActivity().findViewById(R.id.txtSpeedTitle);
        mLinearMap = getActivity().findViewById(R.id.mapFragmentContainer);
        mRelativeBody = getActivity().findViewById(R.id.relative_body);
        mImgSteering = getActivity().findViewById(R.id.imgSteering);

        mTripItems = new ArrayList<>();

        mImgExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCollapse(mImgExpand);
            }
        });

        // Applies the initial state: with isExpand false this collapses the map to 400 pixels,
        // shows the body, sets the expand icon and leaves isExpand true.
        expandCollapse(mImgExpand);

        hideButtons();

        setViewFragment(true);

        // If is on travel...
        if (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0) {
            // While mSnackView is still null, reading its view throws and the catch builds and
            // shows the on-travel notice; once a snackbar exists, no new one is built here.
            try {
                if (mSnackView.getView().isShown()) return;
            } catch (Exception e) {
                mSnackView = DialogHelper.buildSnackbar(getView(), getString(R.string.on_travel), getString(R.string.ok));
                mSnackView.show();
            }
        }

        // With no last travel, the scores and trip rows are left unset.
        if (mLastTravel != null) {
            showScores();
        }
    }

    /**
     *  Expand or colapse map to show it completely.
     *
     * @param view View to expand
     */
    private void expandCollapse(ImageView view) {
        // The icon always shows the opposite action: expanding sets the collapse icon and
        // collapsing sets the expand icon; setBackground exists only from API 16, so older
        // versions use setBackgroundDrawable.
        if (isExpand) {
            expandMap();
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(getResources().getDrawable(R.drawable.ic_collapse));
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_collapse));
            }
        } else {
            collapseMap();
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(getResources().getDrawable(R.drawable.ic_expand));
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_expand));
            }
        }
        isExpand = !isExpand;
    }

    /**
     *  Expand map.
     */
    private void expandMap() {
        ViewGroup.LayoutParams layoutParams = mLinearMap.getLayoutParams();
        // Height is the second value from DeviceHelper.getScreenDimension less 240 pixels, for
        // example 1920 gives 1680; hiding the score body leaves the map that space.
        layoutParams.height = DeviceHelper.getScreenDimension(getActivity())[1] - 240;
        mLinearMap.setLayoutParams(layoutParams);

        mRelativeBody.setVisibility(View.GONE);
    }

    /**
     *  Collapse map.
     */
    private void collapseMap() {
        ViewGroup.LayoutParams layoutParams = mLinearMap.getLayoutParams();
        // Fixed collapsed height of 400 pixels, with the score body shown again below the map.
        layoutParams.height = 400;
        mLinearMap.setLayoutParams(layoutParams);

        mRelativeBody.setVisibility(View.VISIBLE);
    }

    /**
     *  get, calculate and show scores of last travel.
     */
    private void showScores() {
        int maxSpeed = 0;
        int minSpeed = 0;
        int avgSpeed;

        // Scores are recomputed only while the "RUNNING" preference is positive; otherwise the
        // stored scores of mLastTravel are displayed unchanged.
        if (StorageHelper.getInstance().getLongPreferences("RUNNING") > 0) {
            // Each count is the number of alerts of one type recorded for this travel; the counts
            // feed both the per-type scores and the general score.
            int speed = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_EXCESO_VELOCIDAD);
            int acceleration = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_ACELERACION_BRUSCA);
            int brake = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_FRENADA_BRUSCA);
            int turn = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_GIRO_BRUSCO);
            int driving = Database.mAlertDao.getAlertCount(mLastTravel.id, AlertType.TYPE_EXCESO_MANEJO);

            mLastTravel.scoreMaxSpeed = BusinessHelper.calculateScore(speed, AlertType.TYPE_EXCESO_VELOCIDAD, mUser.id);
            mLastTravel.scoreAcceleration = BusinessHelper.calculateScore(acceleration, AlertType.TYPE_ACELERACION_BRUSCA, mUser.id);
            mLastTravel.scoreTurn = BusinessHelper.calculateScore(turn, AlertType.TYPE_GIRO_BRUSCO, mUser.id);
            mLastTravel.scoreBraking = BusinessHelper.calculateScore(brake, AlertType.TYPE_FRENADA_BRUSCA, mUser.id);
            mLastTravel.scoreDriving = BusinessHelper.calculateScore(driving, AlertType.TYPE_EXCESO_MANEJO, mUser.id);
            // Computed after the per-type scores because it takes several of them as arguments,
            // together with the five raw counts and the travel itself.
            mLastTravel.scoreGeneral = BusinessHelper.calculateFinalScore(mLastTravel, speed, acceleration, brake, turn, driving,
                    mLastTravel.scoreMaxSpeed, mLastTravel.scoreAcceleration, mLastTravel.scoreDriving, mLastTravel.scoreBraking, 100);

            // Distance is recomputed from the travel's last locations and stored as formatted
            // text, which the kms row below displays.
            mLastTravel.totalDistance = StringHelper.floatFormat(BusinessHelper.getTravelDistance(getLastLocationsTravel()));
        }

        // Only the general score uses the circle style; the five per-type values are shown as
        // colored text.
        setScore(mTxtCircleDriveScore, mLastTravel.scoreGeneral, true);
        setScore(mTxtScoreSpeed, mLastTravel.scoreMaxSpeed, false);
        setScore(mTxtScoreAcceleration, mLastTravel.scoreAcceleration, false);
        setScore(mTxtScoreBraking, mLastTravel.scoreBraking, false);
        setScore(mTxtScoreTurn, mLastTravel.scoreTurn, false);
        setScore(mTxtScoreDriving, mLastTravel.scoreDriving, false);

        mRecyclerTripDetail.setHasFixedSize(true);
        StaggeredGridLayoutManager sglm =
                new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerTripDetail.setLayoutManager(sglm);
        // Speeds come from the travel's stored locations; max and min go through
        // BusinessHelper.getIntSpeed before display, while the average is rounded with Math.round.
        maxSpeed = Database.mLocationDao.getMaxSpeedByTravel(mLastTravel.id);
        minSpeed = Database.mLocationDao.getMinSpeedByTravel(mLastTravel.id);
        avgSpeed = Math.round(Database.mLocationDao.getAvgSpeed(mLastTravel.id));

        // The order of these adds is the order shown in the grid: start, end, duration, distance,
        // max, average and min speed, then fuel computed from the user and the total distance.
        mTripItems.add(new TripItem(getString(R.string.start), StringHelper.timeFromDateTime(mLastTravel.startTime, getContext())));
        mTripItems.add(new TripItem(getString(R.string.end), StringHelper.timeFromDateTime(mLastTravel.endTime, getContext())));
        mTripItems.add(new TripItem(getString(R.string.duration), StringHelper.applyFormat(mLastTravel.totalTime)));
        mTripItems.add(new TripItem(getString(R.string.kms), StringHelper.applyFormat(mLastTravel.totalDistance)));
        mTripItems.add(new TripItem(getString(R.string.max_speed), StringHelper.applyFormat(String.valueOf(BusinessHelper.getIntSpeed(maxSpeed)))));
        mTripItems.add(new TripItem(getString(R.string.avg_speed), StringHelper.applyFormat(String.valueOf(avgSpeed))));
        mTripItems.add(new TripItem(getString(R.string.min_speed), StringHelper.applyFormat(String.valueOf(BusinessHelper.getIntSpeed(minSpeed)))));
        mTripItems.add(new TripItem(getString(R.string.fuel), StringHelper.applyFormat(BusinessHelper.getFuelConsummed(mUser, mLastTravel.totalDistance, getContext()))));
        mAdapter = new ScoreAdapter(mTripItems);
        mRecyclerTripDetail.setAdapter(mAdapter);
    }

    /**
     *  Show score considering background and icons color by severity of the score.
     *
     * @param view The text view.
     * @param score The score setted in the text view.
     * @param isCircle If should paint the circle.
     */
    private void setScore(TextView view, int score, boolean isCircle) {
        view.setText(StringHelper.getValue(score));
        // getSeverityByScore returns a color resource id, which is resolved here and also compared
        // against R.color.yellow below.
        int color = ResourcesHelper.getSeverityByScore(score);
        view.setTextColor(getResources().getColor(color));

        if (isCircle) {
            // In circle mode the number is drawn in white over a circle tinted with the severity
            // color, and the steering image gets that color as background with its icon tinted
            // white.
            view.setTextColor(getResources().getColor(R.color.white));

            Drawable drawable = mImgSteering.getDrawable();
            Drawable circle = view.getResources().getDrawable(R.drawable.circle_dashboard_indicator);

            drawable.setColorFilter(new PorterDuffColorFilter(view.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP));
            circle.setColorFilter(new PorterDuffColorFilter(view.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP));

            mImgSteering.setBackgroundColor(getResources().getColor(color));

            if (Build.VERSION.SDK_INT >= 16){
                view.setBackground(circle);
            }else{
                view.setBackgroundDrawable(circle);
            }

            // For yellow severity, the white text and icon tint are replaced by the current text
            // color of the speed title.
            if (color == R.color.yellow) {
                view.setTextColor(mTxtSpeedTitle.getCurrentTextColor());
                drawable.setColorFilter(new PorterDuffColorFilter(mTxtSpeedTitle.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed only if present and visible; mSnackView stays null when no travel was running
        // at setup.
        if (mSnackView != null && mSnackView.isShown()) {
            mSnackView.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Each time the screen returns, the resume item is marked selected in the hosting
        // activity; the cast requires that activity to be MainActivity.
        super.onResume();

        ((MainActivity) getActivity()).setItemDefaultSelected(Constantes.RESUME_ITEM);
    }
}
