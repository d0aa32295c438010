package com.dravavel.fleetsafetypro.api.response;

import com.dravavel.fleetsafetypro.model.entity.VehicleEmployee;

import java.util.List;

/**
 * Answer to the vehicles request: the vehicles an employee can pick from. It has no status.
 */
public class VehiclesResponse {
    private List<VehicleEmployee> vehicleList;

    public VehiclesResponse() {}

    public List<VehicleEmployee> getVehicleList() {
        return vehicleList;
    }
}
