/*
 * Sends a MobileApp as JSON to the WS_CHECK_VERSION path and reports a GenericResponse to a
 * listener. The constructor only stores the app and listener; the overridden LTRequest hooks build
 * the call and route its result.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.model.entity.MobileApp;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class CheckVersionRequest extends LTRequest {

    private MobileApp mApp;

    private LTResponse<GenericResponse> mListener;

    public CheckVersionRequest(MobileApp app, LTResponse<GenericResponse> listener){
        mApp = app;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHECK_VERSION;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mApp);
    }

    @Override
    protected void success(String response, int error) {
        // Fields missing from the reply keep their default values in the GenericResponse rather
        // than causing an error.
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
