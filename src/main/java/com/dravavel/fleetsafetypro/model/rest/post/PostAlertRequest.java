/*
 * Sends an Alerta as JSON to the WS_POST_ALERT path and gives the reply, parsed as a
 * PersistenceResponse, to a listener. The constructor only stores the alert and listener;
 * LTRequest drives the call through the overridden hooks.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class PostAlertRequest extends LTRequest{

    private Alerta mAlert;

    private LTResponse<PersistenceResponse> mListener;

    public PostAlertRequest(Alerta alert, LTResponse<PersistenceResponse> response){
        mAlert = alert;
        mListener = response;
    }

    @Override
    protected String getPath() {
        return Service.WS_POST_ALERT;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mAlert);
    }

    @Override
    protected void success(String response, int error) {
        // Gson returns null for an empty reply, and onSuccess then receives null rather than an
        // empty PersistenceResponse.
        PersistenceResponse result = new Gson().fromJson(response, PersistenceResponse.class);
        mListener.onSuccess(result, error);
    }

    @Override
    protected void failed(IOException e, int error) {
        mListener.onFailure(e, error);
    }

    @Override
    protected Map<String, String> getParams() {
        // No extra parameters are supplied; everything travels in the JSON body.
        return null;
    }
}
