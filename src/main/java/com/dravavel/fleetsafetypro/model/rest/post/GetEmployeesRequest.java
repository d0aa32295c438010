/*
 * Calls the WS_GET_EMPLOYEES path with no input and gives the reply, parsed as an
 * EmployeeResponse, to a listener.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.EmployeeResponse;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetEmployeesRequest extends LTRequest {

    private LTResponse<EmployeeResponse> mListener;

    /**
     * Only a listener is taken, since the request carries no data of its own.
     */
    public GetEmployeesRequest(LTResponse<EmployeeResponse> listener){
        mListener = listener;
    }


    @Override
    protected String getPath() {
        return Service.WS_GET_EMPLOYEES;
    }

    @Override
    protected void success(String response, int error) {
        EmployeeResponse result = new Gson().fromJson(response, EmployeeResponse.class);
        mListener.onSuccess(result, error);
    }

    @Override
    protected void failed(IOException e, int error) {
        mListener.onFailure(e, error);
    }

    @Override
    protected String getJson() {
        // Unlike the other requests in this package this one has no JSON body; both getJson and
        // getParams return null, so neither a body nor parameters are supplied.
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
