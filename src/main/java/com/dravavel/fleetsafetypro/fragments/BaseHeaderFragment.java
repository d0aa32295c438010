/*
 * Shows a driver score gauge for a period chosen with a non-swipeable pager of four labels,
 * stepped by left and right arrow images. After the activity exists, initialize looks up the views
 * from the activity, wires both arrows to onClick and fills the pager. Each arrow click moves the
 * pager one step within its bounds. showScoreFiltered then turns the current page index into a day
 * count, fetches the matching score and hands it to showGauge from the base class.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.adapters.ViewPagerAdapter;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.dravavel.fleetsafetypro.view.NonSwipeableViewPager;
import com.evvebex.gauges.ScArcGauge;

import java.util.ArrayList;
import java.util.List;

public class BaseHeaderFragment extends BaseFragment implements  View.OnClickListener{


    private ImageView mImgArrowLeft;
    private ImageView mImgArrowRight;
    private NonSwipeableViewPager mPager;
    private ViewPagerAdapter mAdapter;
    private ScArcGauge mGauge;
    private ImageView mImgGaugeIndicator;
    private TextView mTxtCounter;
    int scroll = 0;
    int currentPage = 0;
    int currentOffset=0;
    float currentScale=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    /**
     * Views are found through the activity, not this fragment's root, so they must be in the
     * activity's hierarchy by the time onActivityCreated runs. The order of the labels added here
     * fixes the page indices that showScoreFiltered reads as periods.
     */
    private void initialize(){
        mPager = getActivity().findViewById(R.id.pager);
        mImgArrowLeft = getActivity().findViewById(R.id.arrowLeft);
        mImgArrowRight = getActivity().findViewById(R.id.arrowRight);
        mImgArrowLeft.setOnClickListener(this);
        mImgArrowRight.setOnClickListener(this);


        mGauge = getActivity().findViewById(R.id.gauge);

        mImgGaugeIndicator = getActivity().findViewById(R.id.indicator);
        mTxtCounter = getActivity().findViewById(R.id.counter);

        List<String> items = new ArrayList<>();
        items.add(getString(R.string.actual_summary));
        items.add(getString(R.string.last_week));
        items.add(getString(R.string.last_fifteen_days));
        items.add(getString(R.string.last_month));
        mAdapter = new ViewPagerAdapter(items, getContext());
        mPager.setAdapter(mAdapter);
    }

    /**
     * Makes c1 the selected, locked choice and c2 the unselected, clickable one, so calling it
     * with the arguments swapped flips which of the pair can be picked.
     */
    private void setOnCheckView(CheckBox c1, CheckBox c2){
        c1.setChecked(true);
        c1.setEnabled(false);
        c2.setChecked(false);
        c2.setEnabled(true);
    }

    /**
     * filter is a pager index: 1 gives 7 days, 2 gives 15, 3 gives MONTH_IN_DAYS, and any other
     * value leaves days at 0.
     */
    private void showScoreFiltered(int filter){
        int days = 0;
        switch (filter){
            case 1:
                days = 7;
                break;
            case 2:
                days = 15;
                break;
            case 3:
                days = Constantes.MONTH_IN_DAYS;
                break;
        }
        int score = 0;

        // With 0 days and a known last travel, that travel's scoreGeneral is shown. With no last
        // travel the period query still runs: page 0 with mLastTravel null calls
        // getScoreByFilter(userId, 0).
        if(days == 0 && mLastTravel != null){
            score = mLastTravel.scoreGeneral;
        }else {
            score = BusinessHelper.getScoreByFilter(Long.valueOf(mUser.id), days);
        }
        showGauge(mGauge, mImgGaugeIndicator, mTxtCounter, score, false, false);
    }

    @Override
    public void onClick(View v) {
        // Right stops at page count - 1 (page 3 with four labels) and left stops at page 0, so a
        // click at either end leaves the page unchanged.
        switch (v.getId()){
            case R.id.arrowRight:
                if(mPager.getCurrentItem() < mPager.getAdapter().getCount() - 1){
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                }
                break;
            case R.id.arrowLeft:
                if(mPager.getCurrentItem() > 0){
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
                }
                break;
        }

        // Runs after every arrow click, even one that did not move the pager, so the gauge is
        // redrawn for the page now shown.
        showScoreFiltered(mPager.getCurrentItem());
    }
}
