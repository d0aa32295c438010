/*
 * Sends a FechaHoraRequest as JSON to the WS_GET_SERVER_TIME path and returns the reply to a
 * listener through the overridden LTRequest hooks.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.request.FechaHoraRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class CheckServerTimeRequest extends LTRequest{

    private FechaHoraRequest mFechaHora;

    private LTResponse<String> mListener;

    public CheckServerTimeRequest(FechaHoraRequest request, LTResponse<String> listener){
        mFechaHora = request;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_SERVER_TIME;
    }

    @Override
    protected String getJson() {
        // Gson renders a null request as the literal text null rather than as an empty body.
        return new Gson().toJson(mFechaHora);
    }

    @Override
    protected void success(String response, int error) {
        // The reply is handed on as the raw string, unparsed, which is why the listener is typed
        // String; any decoding is left to the caller.
        mListener.onSuccess(response, error);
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
