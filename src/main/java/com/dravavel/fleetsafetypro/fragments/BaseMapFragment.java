/*
 * Draws the last travel on a map: a blue route line through its stored locations, one marker per
 * alert that has a location, and a detail panel for a tapped alert. initialize attaches a map
 * fragment and asks for the map asynchronously. When a location permission is granted and the last
 * travel has a positive id, onMapReady calls traceTravel. traceTravel runs showAlerts first, which
 * fills two maps keyed by the concatenated latitude and longitude text and places the markers,
 * then adds the route line and frames the camera. onMarkerClick reads the same maps to fill the
 * panel, and onClick on the close image hides it again.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.model.AlertType;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.persistence.Database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMapFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener {

    private GoogleMap mGoogleMap;
    private RelativeLayout mAlertDetail;
    /**
     * Both maps share one key, built as ""+latitud+longitud; -12.5 and -77.0 give "-12.5-77.0".
     * Two alerts at the same point keep only the later one.
     */
    private Map<String, Alerta> mAlertMap;//[latitud+longitud, alerta]
    private Map<String, Location> mLocationMap;//[latitud+longitud, location]
    private TextView mTxtTitle;
    private RecyclerView mRecycler;
    private Polyline mLine;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    private void initialize(){
        mAlertDetail = getActivity().findViewById(R.id.alertDetails);
        mTxtTitle = getActivity().findViewById(R.id.txtTitle);
        mRecycler = getActivity().findViewById(R.id.recyclerAlerts);
        FragmentManager childFm = getChildFragmentManager();
        // Looking up the map fragment by tag lets a recreated fragment reuse the one the child
        // manager restored instead of adding a second. executePendingTransactions attaches a new
        // one at once, before getMapAsync is called on it.
        SupportMapFragment mapFragment = (SupportMapFragment) childFm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction ft = childFm.beginTransaction();
            ft.add(R.id.mapFragmentContainer, mapFragment, "mapFragment");
            ft.commit();
            childFm.executePendingTransactions();
        }
        mapFragment.getMapAsync(this);

        hideButtons();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Marker taps are handled only when the layout has the alert detail panel, because
        // onMarkerClick writes into it.
        if(mAlertDetail != null){
            mGoogleMap.setOnMarkerClickListener(this);
        }

        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);


        // If neither fine nor coarse location permission is granted, the method returns here. The
        // my-location layer, the zoom controls and the travel trace are then all skipped;
        // setMyLocationEnabled needs one of these permissions.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

        if(mLastTravel!= null && mLastTravel.id > 0){
            traceTravel();
        }
    }

    private void traceTravel(){
        // clear removes the markers and any earlier route line, so a redraw does not stack them on
        // the old ones.
        mGoogleMap.clear();
        showAlerts();

        List<Location> mLocations = getLastLocationsTravel();

        // A route needs at least two locations. With one or none, no line is drawn and the camera
        // stays where showAlertLocation last moved it.
        if(mLocations != null && mLocations.size()>1) {
            PolylineOptions rectLine = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
            Double longIni = mLocations.get(0).longitud;
            Double latIni = mLocations.get(0).latitud;
            for (Location location : mLocations) {
                Double lat = location.latitud;
                Double lng = location.longitud;
                rectLine.add(new LatLng(lat.doubleValue(), lng.doubleValue()));
            }

            mLine = mGoogleMap.addPolyline(rectLine);

            if(rectLine!=null && rectLine.getPoints()!= null && rectLine.getPoints().size() >1) {
                // The frame is fitted to the start and end points only, not to every point of the
                // route; 80 is the padding in pixels around those bounds.
                final LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
                latLngBuilder.include(new LatLng(latIni, longIni));
                latLngBuilder.include(rectLine.getPoints().get(rectLine.getPoints().size() - 1));
                final LatLngBounds bounds = latLngBuilder.build();
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 80);
                mGoogleMap.animateCamera(cu);
            }else{
                LatLng latLng = new LatLng(latIni, longIni);
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,12f));
            }
        }
    }

    public void showAlerts(){
        // New maps are built on every call, so entries from an earlier travel do not remain. An
        // alert that is null, has a locationId of 0 or below, or whose location is not found gets
        // no marker and no entry.
        List<Alerta> alertas = Database.mAlertDao.getAlertasByTravel(mLastTravel.id);
        mLocationMap = new HashMap<>();
        mAlertMap = new HashMap<>();
        for(int i = 0; i < alertas.size(); i++){
            if(alertas.get(i) != null && alertas.get(i).locationId > 0){
                Location loc = Database.mLocationDao.getLocation(alertas.get(i).locationId);

                if(loc != null){
                    mLocationMap.put(""+loc.latitud+loc.longitud, loc);
                    mAlertMap.put(""+loc.latitud+loc.longitud, alertas.get(i));
                    showAlertLocation(alertas.get(i));
                }
            }
        }
    }

    /**
     * Muestra un marcador en la ubicación de la alerta
     *
     * @param alerta Alerta a mostrar
     */
    public void showAlertLocation(Alerta alerta){

        // Start and end travel alerts get their own drawable icons. Any other type, or a null
        // tipoAlerta, leaves resource at 0 and falls back to the default marker.
        if(alerta != null) {

            int resource = 0;

            if (alerta.tipoAlerta != null && alerta.tipoAlerta.id == AlertType.TYPE_INICIO_VIAJE) {
                resource = R.drawable.ic_start_travel;
            }

            if (alerta.tipoAlerta != null && alerta.tipoAlerta.id == AlertType.TYPE_FIN_VIAJE) {
                resource = R.drawable.ic_end_travel;
            }

            Location location = Database.mLocationDao.getLocation(alerta.locationId);
            if (location != null) {
                LatLng position = new LatLng(location.latitud, location.longitud);
                // Each marker moves the camera to it at zoom 25, so after showAlerts the view sits
                // on the last alert placed until traceTravel reframes it.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 25));
                if(resource == 0){
                    mGoogleMap.addMarker(new MarkerOptions().position(position));
                }else{
                    mGoogleMap.addMarker(new MarkerOptions()
                            .icon(ResourcesHelper.bitmapDescriptorFromVector(getActivity(), resource))
                            .position(position));
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker position is turned back into the key format used in showAlerts. A marker
        // finds its alert only when its coordinates print the same as the stored location.
        LatLng position = marker.getPosition();
        Alerta alerta = mAlertMap.get(""+position.latitude+position.longitude);
        // Returning false for start and end alerts leaves the tap to the map's default marker
        // handling. The true returned at the end tells the map that the tap was consumed.
        if(!canSeeDetail(alerta.tipoAlerta.id)){
            return false;
        }
        // The title and alert list are hidden while the panel is shown, and onClick restores them.
        // bringToFront draws the panel above the map.
        mAlertDetail.setVisibility(View.VISIBLE);
        if(mTxtTitle != null) {
            mTxtTitle.setVisibility(View.GONE);
        }
        if(mRecycler != null){
            mRecycler.setVisibility(View.GONE);
        }
        TextView txtAlertType = getActivity().findViewById(R.id.txtAlertType);
        TextView txtAlertSpeed = getActivity().findViewById(R.id.txtAlertSpeed);
        TextView txtAlertDateTime = getActivity().findViewById(R.id.txtAlertDateTime);
        TextView txtAlertLatLng = getActivity().findViewById(R.id.txtAlertLatLng);
        TextView txtDiscountedPoints = getActivity().findViewById(R.id.txtDiscountedPoints);
        ImageView imgClose = getActivity().findViewById(R.id.imgCloseDetail);
        imgClose.setOnClickListener(this);

        final Location loc = mLocationMap.get(""+position.latitude+position.longitude);

        String dt = loc.fechaHora;

        int speed = BusinessHelper.getIntSpeed(loc.speed);

        txtAlertType.setText(BusinessHelper.getDescriptionByAlert(alerta.tipoAlerta.id, getContext()));
        txtAlertSpeed.setText(String.valueOf(speed)+" KM/H");
        txtAlertDateTime.setText(dt);
        txtAlertLatLng.setText(loc.latitud+","+loc.longitud);
        txtDiscountedPoints.setText(String.valueOf(alerta.points));

        mAlertDetail.bringToFront();

        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the panel's close image is handled here; it reverses the visibility changes made by
        // onMarkerClick.
        if(v.getId() == R.id.imgCloseDetail) {
            mAlertDetail.setVisibility(View.GONE);
            if(mTxtTitle != null) {
                mTxtTitle.setVisibility(View.VISIBLE);
            }
            if(mRecycler != null){
                mRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    // Start (0) and end (1) of travel alerts have no detail
    private boolean canSeeDetail(int idAlerta){
        return (idAlerta != AlertType.TYPE_INICIO_VIAJE && idAlerta != AlertType.TYPE_FIN_VIAJE);
    }
}
