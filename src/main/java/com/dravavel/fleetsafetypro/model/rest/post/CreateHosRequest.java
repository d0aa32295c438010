/*
 * Sends a HosResume as JSON to the WS_CREATE_HOS path and reports the parsed GenericResponse to a
 * listener. The constructor stores both; LTRequest calls the overridden hooks to build the request
 * and deliver its outcome.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.model.entity.HosResume;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class CreateHosRequest extends LTRequest {

    private HosResume mHosResume;

    private LTResponse<GenericResponse> mListener;

    public CreateHosRequest(HosResume hosResume, LTResponse<GenericResponse> response){
        // The constructor parameter named response is the listener, not a reply; it is kept as
        // mListener and receives onSuccess or onFailure.
        mHosResume = hosResume;
        mListener = response;
    }

    @Override
    protected String getPath() {
        return Service.WS_CREATE_HOS;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mHosResume);
    }

    @Override
    protected void success(String response, int error) {
        GenericResponse result = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(result, error);
    }

    @Override
    protected void failed(IOException e, int error) {
        // The IOException and error code go to the listener unchanged.
        mListener.onFailure(e, error);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
