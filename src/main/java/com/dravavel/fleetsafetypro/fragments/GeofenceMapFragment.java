/*
 * Shows stored geofences on a Google map, each as a translucent red circle of its radius with a
 * marker whose icon reflects its state, plus a panel naming the most recent geofence event. Each
 * resume runs initialize, which binds views and loads the geofences. It then either requests the
 * map asynchronously or shows the empty view. onMapReady clears and redraws everything, then
 * centres on the first geofence. Tapping the last-event button zooms to that geofence. Tapping a
 * marker shows the distance from the device's last known location, read through a GoogleApiClient
 * that is built once and disconnected in onDestroy.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Geocerca;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.List;

public class GeofenceMapFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener {

    private SupportMapFragment mapFragment;
    private GoogleMap mGoogleMap;
    private TextView mTxtLasEventType;
    private RelativeLayout mRelativeEmpty;
    private ImageView mImgLastEventPosition;
    private RelativeLayout mRelativeInfo;
    /**
     * Id of the geofence in the last event, parsed in initialize. onClick uses it to find which
     * geofence to zoom to.
     */
    private String mLastEventGeofenceId;
    /**
     * Reloaded on every resume and iterated by onMapReady, onClick and onMarkerClick. onMapReady
     * reads element 0, which exists because the map is only requested when the list is non-empty.
     */
    private List<Geocerca> mGeocercas;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    public static GeofenceMapFragment newInstance() {
        return new GeofenceMapFragment();
    }

    public GeofenceMapFragment(){ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_geofence_map, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs from onResume, so the views, the geofence list and the last-event panel are refreshed
     * every time the fragment returns to the foreground.
     */
    private void initialize(){
        hideButtons();
        setViewFragment(false);

        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        mRelativeEmpty = getActivity().findViewById(R.id.relativeEmpty);
        mRelativeInfo = getActivity().findViewById(R.id.relative_info);

        mTxtLasEventType = getActivity().findViewById(R.id.txtLasEventType);
        mImgLastEventPosition = getActivity().findViewById(R.id.imgLastEventPosition);
        mImgLastEventPosition.setOnClickListener(this);

        mGeocercas = Database.mGeofenceDao.fetchAllGeofences();
        if(mGeocercas != null && mGeocercas.size()> 0){
            //Hay geocercas
            mapFragment.getMapAsync(this);
        }
        else{
            //No hay geocercas
            showNoGeofences();
        }
        // The last event's estado maps 0 to an exit label and 1 to an entry label; any other value
        // shows "N/A". Without a last event the info panel is hidden.
        Geocerca geocerca = Database.mGeofenceDao.getLastGeofenceEvent();
        if(geocerca != null){
            String eventType = "N/A";

            if(geocerca.getEstado() == 0){
                eventType = "SALIDA DE GEOCERCA";
            }
            if(geocerca.getEstado() == 1){
                eventType = "ENTRADA EN GEOCERCA";
            }

            // Id and label are joined with "_" and split back apart, so an id that itself contains
            // an underscore is cut at its first underscore.
            String value = geocerca.getId()+"_"+eventType;
            if(!StringHelper.isEmpty(value)){
                String[] separated = value.split("\\_");
                mLastEventGeofenceId = separated[0];
                mTxtLasEventType.setText(separated[1]);
            }
        }
        else{
            mRelativeInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and connects the location client only once per fragment instance. Later map-ready
     * calls reuse it.
     */
    private void buildGoogleApiClient() {
        if(mGoogleApiClient == null){
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(30 * 1000);
            mLocationRequest.setFastestInterval(5 * 1000);
            new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Each resume asks for the map again, so what an earlier call drew is cleared first.
        mGoogleMap.clear();
        mGoogleMap.setOnMarkerClickListener(this);
        buildGoogleApiClient();
        // Without either location permission, this returns before the geofences are drawn or the
        // camera moves, so the map stays empty.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(true);
        // The client connects asynchronously; until it has, there is no last location to read.
        if (mGoogleApiClient.isConnected()) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        for (Geocerca geocerca : mGeocercas) {
            drawMarkerWithCircle(geocerca);
        }
        // Coordinates are stored as strings and parsed with Double.valueOf. The camera centres on
        // the first geofence at zoom 10.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(mGeocercas.get(0).getLatitud()),Double.valueOf(mGeocercas.get(0).getLongitud())), 10.0f));
    }

    /**
     * The marker's tag is the geofence id. onMarkerClick reads it back as a String to find the
     * matching geofence.
     */
    private void drawMarkerWithCircle(Geocerca geocerca){
        double radiusInMeters = Double.valueOf(geocerca.getRadio());
        int strokeColor = 0x30ff0000; //translucent red outline
        int shadeColor = 0x30ff0000; //translucent red fill

        LatLng latLng = new LatLng(Double.valueOf(geocerca.getLatitud()), Double.valueOf(geocerca.getLongitud()));
        CircleOptions circleOptions = new CircleOptions().center(latLng).radius(radiusInMeters).fillColor(shadeColor).strokeColor(strokeColor).strokeWidth(8);
        mGoogleMap.addCircle(circleOptions);

        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(geocerca.getDescripcion()).icon(ResourcesHelper.bitmapDescriptorFromVector(getContext(), getMarkerIcon(geocerca)));
        mGoogleMap.addMarker(markerOptions).setTag(geocerca.getId());

    }

    private void showNoGeofences(){
        mapFragment.getView().setVisibility(View.GONE);
        mRelativeInfo.setVisibility(View.GONE);
        mRelativeEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Estado 0 gives a red icon and 1 a green one. Any other non-empty value gives blue, and black
     * is returned only when the string form is empty.
     */
    private int getMarkerIcon(Geocerca geocerca) {
        String action = String.valueOf(geocerca.getEstado());

        if(StringHelper.isEmpty(action)){
            return R.drawable.ic_base_black;
        }
        if(action.trim().compareTo("0") == 0){
            return R.drawable.ic_base_red;
        }
        else if(action.trim().compareTo("1") == 0){
            return R.drawable.ic_base_green;
        }
        return R.drawable.ic_base_blue;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setItemDefaultSelected(Constantes.GEOFENCES_ITEM);
        initialize();
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared after trimming. Each match animates the camera to zoom 16, so with
        // duplicate ids the last match decides where the camera ends.
        if(v.getId() == R.id.imgLastEventPosition && !StringHelper.isEmpty(mLastEventGeofenceId)){
            for(Geocerca geocerca : mGeocercas){
                if(geocerca.getId().trim().compareTo(mLastEventGeofenceId.trim()) == 0){
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(geocerca.getLatitud()), Double.valueOf(geocerca.getLongitud())), 16.0f));
                }
            }
        }
    }

    /**
     * Always returns false, so the map's default marker handling, such as showing the title, still
     * happens after the toast.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if(marker == null){
            return false;
        }
        if(StringHelper.isEmpty((String) marker.getTag())){
            return false;
        }
        for(Geocerca geocerca : mGeocercas){
            if(geocerca.getId().trim().compareTo(((String) marker.getTag()).trim()) == 0){
                // Distance is measured from the last known location. No toast is shown while that
                // location is unknown, or while the client is not connected yet.
                if (mGoogleApiClient.isConnected()) {
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }

                if(mLastLocation != null){
                    Location geofenceLocation = new Location("");
                    geofenceLocation.setLatitude(Double.valueOf(geocerca.getLatitud()));
                    geofenceLocation.setLongitude(Double.valueOf(geocerca.getLongitud()));
                    // distanceTo returns metres, and the value is rounded to a whole number for
                    // the toast.
                    float distanceInMeters = geofenceLocation.distanceTo(mLastLocation);
                    Toast.makeText(getContext(), "A "+Math.round(distanceInMeters)+ " metros de tu ubicaci\u00f3n actual", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return false;
    }
}
