/*
 * Declares the store for discarded travels, which takes whole Travel objects but lists and counts
 * them per user.
 */
package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.Travel;

import java.util.List;

public interface ITravelDiscardedDAO {
    long addDiscardTravel(Travel travel);
    List<Travel> fetchAllDiscardedTravels(long user_id);
    int fetchDiscardedTravelsCountByUser(long user_id);
    void deleteDiscardedTravel(long travel_id);
}
