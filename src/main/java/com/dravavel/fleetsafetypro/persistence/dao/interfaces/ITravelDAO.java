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
     * Averages score_general of the user's finished travels dated from fecha1 to fecha2 (yyyyMMdd).
     * Returns an int because the score columns are INTEGER.
     */
    int getAvgScore(long user_id, String fecha1, String fecha2);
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
