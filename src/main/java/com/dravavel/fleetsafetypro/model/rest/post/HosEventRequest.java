/*
 * Sends a HosEvent as JSON to the WS_POST_HOS_EVENT path and reports the parsed GenericResponse to
 * a listener. The constructor stores both, and the overridden LTRequest hooks build the body and
 * route the outcome.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class HosEventRequest extends LTRequest {

    private HosEvent mHosEvent;

    private LTResponse<GenericResponse> mListener;

    /**
     * The parameter named response is the listener that receives the callbacks.
     */
    public HosEventRequest(HosEvent hosEvent, LTResponse<GenericResponse> response){
        mHosEvent = hosEvent;
        mListener = response;
    }

    @Override
    protected String getPath() {
        return Service.WS_POST_HOS_EVENT;
    }

    @Override
    protected String getJson() {
        Gson gson = new Gson();
        // This Logtrack call runs once each time the body is built, whether or not the request
        // later succeeds.
        Logtrack.e("ERROR","PASO POR REQUEST HOS EVENT");
        return gson.toJson(mHosEvent);
    }

    @Override
    protected void success(String response, int error) {
        GenericResponse result = new Gson().fromJson(response, GenericResponse.class);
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
