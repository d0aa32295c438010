package com.dravavel.fleetsafetypro.api.response;

import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.model.entity.Parameter;

import java.util.List;

/**
 * Answer to the parameters request: the status and the employee's key/value parameters.
 */
public class GetParametersResponse {
    private GenericResponse response;
    private List<Parameter> parameters;

    public GetParametersResponse() {}

    public GenericResponse getResponse() {
        return response;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }
}
