package com.dravavel.fleetsafetypro.api.request;

/**
 * Body of the parameters request: the employee id as a String.
 */
public class GetParametersRequestParam {
    private String employeeId;

    public GetParametersRequestParam(String employeeId) {
        this.employeeId = employeeId;
    }
}
