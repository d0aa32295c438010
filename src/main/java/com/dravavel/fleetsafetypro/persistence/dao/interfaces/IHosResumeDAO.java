/*
 * Declares the store for per-employee HOS summary rows: add, update, fetch by id or by a fecha
 * string, the last month's rows, and a day count.
 */
package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.HosResume;

import java.util.List;

public interface IHosResumeDAO {
    long addResume(HosResume hosResume);
    HosResume getHosResumeById(long id);
    int updateHosResume(HosResume hosResume);
    int getStraightHosDays(long employee_id);
    HosResume getHosResumeByDate(long employee_id, String fecha);
    List<HosResume> getLastMonthHosResume(long employee_id);
}
