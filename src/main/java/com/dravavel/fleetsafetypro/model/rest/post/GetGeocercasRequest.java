/*
 * Asks the WS_GET_GEOCERCAS path for data tied to one employee id and hands the parsed
 * GetGeocercasResponse to a listener. The constructor builds the GetGeocercasRequestParam once,
 * and getJson serializes that object through the LTRequest hooks.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.request.GetGeocercasRequestParam;
import com.dravavel.fleetsafetypro.api.response.GetGeocercasResponse;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetGeocercasRequest extends LTRequest {

    private LTResponse<GetGeocercasResponse> mListener;

    private GetGeocercasRequestParam mParam;

    private String mEmpleadoId;

    public GetGeocercasRequest(String empleadoId, LTResponse<GetGeocercasResponse> listener){
        mEmpleadoId = empleadoId;
        mListener = listener;
        // Building the parameter here fixes the body at construction time: the id is copied in
        // once, and getJson reads only mParam, never mEmpleadoId.
        mParam = new GetGeocercasRequestParam();
        mParam.setEmployeeId(mEmpleadoId);
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_GEOCERCAS;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mParam);
    }

    @Override
    protected void success(String response, int error) {
        GetGeocercasResponse result = new Gson().fromJson(response, GetGeocercasResponse.class);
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
