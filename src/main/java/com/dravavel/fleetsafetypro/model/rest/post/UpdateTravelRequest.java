/*
 * Sends an existing Travel to the update path as JSON. Unlike PostTravelRequest, it parses the
 * reply only as a GenericResponse, which goes to the listener with its status code. Failures are
 * forwarded unchanged.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class UpdateTravelRequest extends LTRequest {

    private Travel mTravel;
    private LTResponse<GenericResponse> mListener;

    public UpdateTravelRequest(Travel travel, LTResponse<GenericResponse> listener) {
        mTravel = travel;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_UPDATE_TRAVEL;
    }

    @Override
    protected String getJson() {
        // Uses default Gson, so null fields of the Travel are left out of the body; the Travel is
        // serialized at call time from the stored reference.
        return new Gson().toJson(mTravel);
    }

    @Override
    protected void success(String response, int code) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, code);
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
