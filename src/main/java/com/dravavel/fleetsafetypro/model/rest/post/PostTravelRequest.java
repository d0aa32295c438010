/*
 * Sends a Travel as a JSON body to the travel-posting path and reports the outcome to a single
 * listener. The LTRequest overrides supply the path, the body and the params. They also turn the
 * raw reply into a PersistenceResponse, or pass a failure on.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class PostTravelRequest extends LTRequest {

    /**
     * Held by reference, so edits made to the Travel before getJson runs appear in the body.
     */
    private Travel mTravel;
    private LTResponse<PersistenceResponse> mListener;

    public PostTravelRequest(Travel travel, LTResponse<PersistenceResponse> listener) {
        mTravel = travel;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_POST_TRAVEL;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mTravel);
    }

    @Override
    protected void success(String response, int code) {
        // Malformed JSON makes Gson throw here, before the listener is reached.
        PersistenceResponse persistenceResponse = new Gson().fromJson(response, PersistenceResponse.class);
        mListener.onSuccess(persistenceResponse, code);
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
