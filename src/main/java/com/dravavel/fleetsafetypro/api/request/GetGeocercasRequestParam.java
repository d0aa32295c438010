package com.dravavel.fleetsafetypro.api.request;

/**
 * Body of the geocercas request: the employee id as a String.
 */
public class GetGeocercasRequestParam {
    private String employeeId;

    public GetGeocercasRequestParam() {}

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
}
