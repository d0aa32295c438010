/*
 * Posts a HosResume as JSON to the validate-HOS path. The reply is parsed into a
 * ValidateHosResponse and delivered to the listener with the status code; an IOException and its
 * code go to onFailure instead.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.ValidateHosResponse;
import com.dravavel.fleetsafetypro.model.entity.HosResume;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class ValidateHosRequest extends LTRequest {

    /**
     * Kept by reference and serialized only when getJson is called.
     */
    private HosResume mHosResume;
    private LTResponse<ValidateHosResponse> mListener;

    public ValidateHosRequest(HosResume hosResume, LTResponse<ValidateHosResponse> listener) {
        mHosResume = hosResume;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_VALIDATE_HOS;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mHosResume);
    }

    @Override
    protected void success(String response, int code) {
        // Gson fills only the response fields whose names match keys in the JSON; any others keep
        // their default values.
        ValidateHosResponse validate = new Gson().fromJson(response, ValidateHosResponse.class);
        mListener.onSuccess(validate, code);
    }

    @Override
    protected void failed(IOException exception, int code) {
        mListener.onFailure(exception, code);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
