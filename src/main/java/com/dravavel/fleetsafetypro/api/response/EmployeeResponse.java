package com.dravavel.fleetsafetypro.api.response;

/**
 * Answer to the employees request. Nothing reads it yet.
 */
public class EmployeeResponse {

    public EmployeeResponse() {}
}
