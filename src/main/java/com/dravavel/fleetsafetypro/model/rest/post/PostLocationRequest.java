/*
 * Sends one Location as JSON to the WS_POST_LOCATIONS path and reports the parsed
 * PersistenceResponse to a listener via the overridden LTRequest hooks.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class PostLocationRequest extends LTRequest{

    private Location mLocation;

    private LTResponse<PersistenceResponse> mListener;

    /**
     * Each instance carries a single Location, so sending several points takes one request per
     * point.
     */
    public PostLocationRequest(Location location, LTResponse<PersistenceResponse> response){
        mLocation = location;
        mListener = response;
    }

    @Override
    protected String getPath() {
        return Service.WS_POST_LOCATIONS;
    }

    @Override
    protected String getJson() {
        // The Location is serialized when this hook runs, so its current field values are sent,
        // not those it had at construction.
        return new Gson().toJson(mLocation);
    }

    @Override
    protected void success(String response, int error) {
        PersistenceResponse result = new Gson().fromJson(response, PersistenceResponse.class);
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
