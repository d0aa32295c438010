package com.dravavel.fleetsafetypro.api.response;

import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.model.entity.HosResume;

import java.util.List;

/**
 * Answer to the last month request: the status and the employee's work days of the month.
 */
public class LastMonthHosResumeResponse {
    private GenericResponse genericResponse;
    private List<HosResume> listHos;

    public LastMonthHosResumeResponse() {}

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public List<HosResume> getListHos() {
        return listHos;
    }
}
