/*
 * Requests the WS_GET_VEHICLES data for an Empleado and passes the parsed VehiclesResponse to a
 * listener via the overridden LTRequest hooks.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.VehiclesResponse;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetVehiclesRequest extends LTRequest {

    private Empleado mEmployee;

    private LTResponse<VehiclesResponse> mListener;

    public GetVehiclesRequest(Empleado employee, LTResponse<VehiclesResponse> listener){
        mEmployee = employee;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_VEHICLES;
    }

    @Override
    protected String getJson() {
        // The whole Empleado is serialized here, unlike GetLastMonthHosResumeRequest, which sends
        // only the id; every non-null, non-transient field of the employee goes into the body.
        return new Gson().toJson(mEmployee);
    }

    @Override
    protected void success(String response, int error) {
        // A reply Gson cannot parse throws here and is not caught, so the listener gets no
        // callback from this method.
        VehiclesResponse result = new Gson().fromJson(response, VehiclesResponse.class);
        mListener.onSuccess(result, error);
    }

    @Override
    protected void failed(IOException e, int error) {
        mListener.onFailure(e, error);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
