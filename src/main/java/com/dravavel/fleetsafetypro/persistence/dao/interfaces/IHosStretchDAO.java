/*
 * Declares the store for per-employee HOS stretches: add, update, last and all stretches, plus
 * total and weekly duration sums returned as long.
 */
package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.HosStretch;

import java.util.List;

public interface IHosStretchDAO {
    long addStretch(HosStretch stretch);
    long fetchTotalStretchDuration(long employee_id);
    long fetchWeeklyDrivingDuration(long employee_id);
    int updateStretch(HosStretch stretch);
    HosStretch getLastHosStretch(long employee_id);
    List<HosStretch> fetchAllStretchsByEmployee(long employee_id);
}
