/*
 * Declares the store for HOS events, one employee at a time: add and update single events, fetch
 * the first or last event of an int type, and list all, not-processed, or type-bounded events.
 */
package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.HosEvent;

import java.util.List;

public interface IHosDAO {
    long addEvent(HosEvent hosEvent);
    HosEvent getLastHosEvent(long employee_id);
    int fetchNotProcessedHosCountByEmployee(long employee_id);
    int updateHosEvent(HosEvent event);
    HosEvent getLastHosEventByType(long employee_id, int type);
    List<HosEvent> fetchAllHosEventsByEmployee(long employee_id);
    HosEvent getFirstHosEventByType(long employee_id, int type);
    int fetchMaxDrivingEventToday(long employee_id);
    List<HosEvent> fetchAllNotProcessedHosEventsByEmployee(long employee_id);
    List<HosEvent> fetchAllEventsByTypes(long employee_id, int first_type, int prev_type);
}
