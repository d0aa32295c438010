/*
 * Lists every travel of the current user from the database, or shows a placeholder when there are
 * none. initialize runs on each start: it hides the inherited buttons, loads the travels and
 * switches between the list and the placeholder. When the list is shown, a new TripAdapter
 * receives a callback. For a selected travel, that callback stores the travel as JSON in
 * preferences and then opens ScoreFragment, which the selection hands off to.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.adapters.TripAdapter;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

public class TravelFragment extends BaseFragment {

    //region Data Members
    private RelativeLayout mRelativeNoTravels;
    private RecyclerView mRecyclerTravel;
    private TripAdapter mAdapter;
    /**
     * The user's travels as loaded in the last initialize call; the adapter is built from this
     * list.
     */
    private List<Travel> mTravels;
    //endregion

    //region Static Methods
    public static TravelFragment newInstance() {
        return new TravelFragment();
    }
    //endregion

    //region Events
    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_travel, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the travels from the database
        // and builds a new adapter.
        initialize();
    }
    //endregion

    //region Helper Methods
    private void initialize() {
        hideButtons();
        mRecyclerTravel = getActivity().findViewById(R.id.recyclerTravels);
        mRelativeNoTravels = getActivity().findViewById(R.id.relativeNoTravels);

        // new ArrayList copies the DAO result, so the adapter holds its own list.
        mTravels = new ArrayList<>(Database.mTravelDao.fetchAllTravelsByUser(Long.valueOf(mUser.id))); // Busco los viajes

        // With no travels, only the placeholder is shown and no adapter is set.
        if(mTravels != null && mTravels.size() > 0) {
            showRecycler();
        } else {
            showEmpty();
        }
    }

    private void showEmpty() {
        mRecyclerTravel.setVisibility(View.GONE);
        mRelativeNoTravels.setVisibility(View.VISIBLE);
    }

    private void showRecycler() {
        mRelativeNoTravels.setVisibility(View.GONE);
        mRecyclerTravel.setVisibility(View.VISIBLE);

        // setHasFixedSize tells the RecyclerView that its own size doesn't depend on the adapter
        // contents, which avoids a full relayout when items change.
        mRecyclerTravel.setHasFixedSize(true);
        // One span with vertical orientation gives a single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerTravel.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new TripAdapter(mTravels, getContext());
        mRecyclerTravel.setAdapter(mAdapter);
        // The callback is assigned on the new adapter each time showRecycler runs; the preference
        // is written before navigating, so the stored travel is in place when ScoreFragment
        // starts.
        mAdapter.mCallBack = new TripAdapter.ITripCallBack() {
            @Override
            public void callbackCall(Travel travel) {

                //Set Travel
                // The selected travel is passed as JSON under the "travel" key. This is the same
                // key that BusinessHelper.finishTravel and removeFilter remove.
                StorageHelper.getInstance().putPreferences("travel", new Gson().toJson(travel));

                //Go to Score Fragment
                goToFragment(ScoreFragment.newInstance());
            }
        };
    }
    //endregion

    //region Navigation
    @Override
    public void onResume() {
        // Marks the travels item in MainActivity's navigation as selected; the cast requires the
        // host activity to be a MainActivity.
        super.onResume();
        ((MainActivity)getActivity()).setItemDefaultSelected(Constantes.TRAVELS_ITEM);
    }
    //endregion
}
