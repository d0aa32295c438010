/*
 * Declares the store for location rows keyed by the local travel id: add, update, fetch and delete
 * them, compute speed aggregates per travel, and list or count the not-processed rows by user or
 * travel.
 */
package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.Location;

import java.util.List;

public interface ILocationDAO {
    long addLocation(Location location);
    int updateLocation(Location location);
    List<Location> getLocationsByTravel(long travelId);
    Location getLastLocationByTravel(long travelId);
    void deleteLocationById(long location_id);
    void deleteAllLocations(long travel_id);
    int fetchNotProcessedLocationsCountByUser(long user_id);
    int fetchNotProcessedLocationsByTravel(long travel_id);
    /**
     * Max and min come back as int, matching the INTEGER speed column, while the average is a
     * float.
     */
    int getMaxSpeedByTravel(long travel_id);
    int getMinSpeedByTravel(long travel_id);
    float getAvgSpeed(long travel_id);
    List<Location> fetchNotProcessedLocationsByUser(long user_id);
    /**
     * Gives every location of the local travel the travel's server id.
     */
    int updateApiTravelId(String api_travel_id, long travel_id);
    /**
     * Looks up a single location by id rather than by travel.
     */
    Location getLocation(long id);
}
