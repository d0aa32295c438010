/*
 * Lists the current employee's hours-of-service events from the local database, or shows an
 * empty-state layout instead. initialize runs on every onResume and rereads the database, so the
 * list picks up events stored while the fragment was hidden. When there is no employee, when the
 * id is not positive, or when the query returns null or nothing, showEmpty hides the list.
 * Otherwise showNotifications fills a one-column list through NotificationAdapter.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.adapters.NotificationAdapter;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.List;

public class NotificationFragment extends BaseFragment {

    private RecyclerView mRecyclerNotifications;
    private RelativeLayout mRelativeEmpty;
    private List<HosEvent> mNotifications;
    private NotificationAdapter mAdapter;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initialize(){
        hideButtons();

        mRecyclerNotifications = getActivity().findViewById(R.id.recyclerNotifications);
        mRelativeEmpty = getActivity().findViewById(R.id.relativeEmpty);

        Empleado employee = UserController.getInstance().getEmployee();

        // Employee ids of zero or below are treated as no logged-in employee, and the database is
        // not queried.
        if (employee != null && employee.getId() > 0)
        {
            mNotifications = Database.mHosDao.fetchAllHosEventsByEmployee(employee.getId());

            if (mNotifications != null && mNotifications.size() > 0) {
                showNotifications();
            } else {
                showEmpty();
            }
        } else {
            showEmpty();
        }
    }

    /**
     * Creates a new layout manager and adapter on each call, so every resume rebuilds the list
     * from the freshly read events.
     */
    private void showNotifications() {
        mRecyclerNotifications.setVisibility(View.VISIBLE);
        mRelativeEmpty.setVisibility(View.GONE);

        mRecyclerNotifications.setHasFixedSize(true);

        // A staggered grid with a single vertical span lays the items out as a plain vertical
        // list.
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(1,
                        StaggeredGridLayoutManager.VERTICAL);

        mRecyclerNotifications.setLayoutManager(layoutManager);
        mAdapter = new NotificationAdapter(mNotifications, getContext());
        mRecyclerNotifications.setAdapter(mAdapter);

        mAdapter.mCallBack = new NotificationAdapter.INotificationCallBack() {
            @Override
            public void callbackCall(HosEvent hosEvent, View view) {
            }
        };
    }

    /**
     * The two views toggle opposite each other, so only one of the list and the empty layout is
     * ever visible.
     */
    private void showEmpty() {
        mRecyclerNotifications.setVisibility(View.GONE);
        mRelativeEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume(){
        super.onResume();

        initialize();

        ((MainActivity)getActivity()).setItemDefaultSelected(Constantes.HOS_ITEM);
    }
}
