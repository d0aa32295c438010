/*
 * Sends a Travel as JSON to the WS_DELETE_TRAVEL path and reports the parsed GenericResponse to a
 * listener, using the LTRequest hooks overridden here.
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

public class DeleteTravelRequest extends LTRequest {

    private Travel mTravel;

    private LTResponse<GenericResponse> mListener;

    public DeleteTravelRequest(Travel travel, LTResponse<GenericResponse> listener){
        mTravel = travel;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_DELETE_TRAVEL;
    }

    @Override
    protected String getJson() {
        // The full Travel is serialized, not just an identifier; Gson omits null fields and writes
        // a null Travel as the literal null.
        return new Gson().toJson(mTravel);
    }

    @Override
    protected void success(String response, int error) {
        GenericResponse result = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(result, error);
    }

    @Override
    protected void failed(IOException e, int error) {
        // Transport errors skip parsing entirely and reach the listener with the same error code
        // the base class supplied.
        mListener.onFailure(e, error);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
