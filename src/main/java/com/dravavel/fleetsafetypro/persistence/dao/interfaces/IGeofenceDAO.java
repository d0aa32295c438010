/*
 * Declares the geofence store's operations, none scoped by user: add, update, list all, clear all,
 * and fetch the last event.
 */
package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.Geocerca;

import java.util.List;

public interface IGeofenceDAO {
    long addGeofence(Geocerca geofence);
    void deleteAllGeofences();
    List<Geocerca> fetchAllGeofences();
    int updateGeofence(Geocerca geofence);
    Geocerca getLastGeofenceEvent();
}
