package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.Travel;

import java.util.List;

public interface ITravelDAO {
    long addTravel(Travel travel);
    Travel getTravel(long travel_id);
    Travel getLastTravel(long user_id);
    int updateTravel(Travel travel);
    void deleteTravel(long travel_id);
    int closeTravel(Travel event);
    void deleteAllTravels();
    List<Travel> fetchAllTravels();
    List<Travel> fetchAllTravelsByUser(long user_id);
    /**
     * Keyed by api_travel_id rather than the local travel_id the other lookups take. Returns an
     * int because the score columns are INTEGER.
     */
    int getAvgScore(long api_travel_id, String field, String operator);
    List<Travel> fetchNotProcessedTravelsByUser(long user_id);
    int fetchNotProcessedTravelsCountByUser(long user_id);
    /**
     * The date is a String because FS_TRAVEL stores its times as TEXT.
     */
    void deleteTravelSinceDate(String d, long user_id);
    List<Travel> fetchNotFinishedTravelsByUser(long user_id);
    int fetchNotFinishedTravelsCountByUser(long user_id);
    int updateApiTravel(Travel travel);
}
