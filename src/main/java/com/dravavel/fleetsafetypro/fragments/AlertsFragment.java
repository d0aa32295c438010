/*
 * Loads the alerts of mLastTravel from the local database once the activity exists and lists them
 * in a RecyclerView. Each row tap moves the map held in the child fragment tagged "mapFragment" to
 * that alert's coordinates. On resume, the alerts item is marked as selected in MainActivity's
 * menu.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.adapters.AlertaAdapter;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts of the travel shown (the last one, or the one chosen in the travel list): the map
 * with the route and markers, and the list below it. Tapping an alert centres the map on it.
 */
public class AlertsFragment extends BaseMapFragment {

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no travel to show, the adapter gets an empty list instead of null, so the list
        // simply shows no rows.
        List<Alerta> alertas = mLastTravel != null ? Database.mAlertDao.getAlertasByTravel(mLastTravel.id) : new ArrayList<Alerta>();
        RecyclerView recycler = getActivity().findViewById(R.id.recyclerAlerts);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        AlertaAdapter adapter = new AlertaAdapter(alertas, getContext());
        adapter.mCallBack = new AlertaAdapter.IAlertCallBack() {
            @Override
            public void callbackCall(final Alerta selectedAlerta, View view) {
                SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("mapFragment");
                // getMapAsync hands over the map once it is ready, so a tap made while the map is
                // still loading still moves it. The camera animates to the alert at zoom level 16.
                map.getMapAsync(googleMap -> googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedAlerta.latitud, selectedAlerta.longitud), 16)));
            }
        };
        recycler.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Marked in onResume so the menu selection is correct again when the user comes back to
        // this screen, not only when it is first created.
        super.onResume();
        ((MainActivity) getActivity()).setItemDefaultSelected(Constantes.ALERTS_ITEM);
    }
}
