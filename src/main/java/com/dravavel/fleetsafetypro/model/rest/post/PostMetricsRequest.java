/*
 * Sends a Metrica as JSON to the WS_POST_METRICS path and reports the parsed GenericResponse to a
 * listener. The constructor stores both; the overridden LTRequest hooks build the body and route
 * success or failure.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.model.entity.Metrica;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class PostMetricsRequest extends LTRequest {

    private Metrica mMetrica;

    private LTResponse<GenericResponse> mListener;

    public PostMetricsRequest(Metrica metrica, LTResponse<GenericResponse> response){
        mMetrica = metrica;
        mListener = response;
    }

    @Override
    protected String getPath() {
        return Service.WS_POST_METRICS;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mMetrica);
    }

    @Override
    protected void success(String response, int error) {
        // A reply that is not valid JSON makes Gson throw here, and nothing here catches it, so
        // onSuccess is skipped; fields missing from a valid reply keep their default values.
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
