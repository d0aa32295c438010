package com.dravavel.fleetsafetypro.api.response;

import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.model.entity.Empleado;

import java.util.List;

/**
 * Answer to the employee association: the status and the user's employees, one per company.
 */
public class AsocciateEmployeeResponse {
    private GenericResponse response;
    private List<Empleado> empleados;

    public AsocciateEmployeeResponse() {}

    public GenericResponse getResponse() {
        return response;
    }

    public List<Empleado> getEmpleados() {
        return empleados;
    }
}
