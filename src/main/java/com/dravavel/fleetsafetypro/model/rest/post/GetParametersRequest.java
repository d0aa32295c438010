/*
 * Requests the WS_GET_PARAMETERS data for one employee id and gives the parsed
 * GetParametersResponse to a listener. Only the id is kept; the LTRequest hooks build the body
 * from it and route the result.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.request.GetParametersRequestParam;
import com.dravavel.fleetsafetypro.api.response.GetParametersResponse;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetParametersRequest extends LTRequest {

    private LTResponse<GetParametersResponse> mListener;

    private String mEmployeeId;

    public GetParametersRequest(String employeeId,LTResponse<GetParametersResponse> listener){
        mListener = listener;
        mEmployeeId = employeeId;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_PARAMETERS;
    }

    @Override
    protected String getJson() {
        // A new GetParametersRequestParam is created on every call, so each body build wraps the
        // same stored id in a fresh object instead of sharing one.
        return new Gson().toJson(new GetParametersRequestParam(mEmployeeId));
    }

    @Override
    protected void success(String response, int error) {
        GetParametersResponse result = new Gson().fromJson(response, GetParametersResponse.class);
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
