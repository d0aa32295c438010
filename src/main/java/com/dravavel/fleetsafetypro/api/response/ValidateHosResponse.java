package com.dravavel.fleetsafetypro.api.response;

import com.dravavel.fleetsafetypro.api.GenericResponse;

/**
 * Answer to the work day validation: the status and the night rest before the day, in minutes
 * as a String.
 */
public class ValidateHosResponse {
    private GenericResponse genericResponse;
    private String descansoNocturno;

    public ValidateHosResponse() {}

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public String getDescansoNocturno() {
        return descansoNocturno;
    }
}
