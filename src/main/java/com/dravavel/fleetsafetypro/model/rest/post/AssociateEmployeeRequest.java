/*
 * Sends a User as JSON to the WS_ASSOCIATE_EMPLOYEE path and gives the parsed reply to a listener.
 * LTRequest drives the exchange through the overridden hooks, which read the user and listener
 * stored by the constructor.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class AssociateEmployeeRequest extends LTRequest {

    private User mUser;

    private LTResponse<AsocciateEmployeeResponse> mListener;

    public AssociateEmployeeRequest(User user, LTResponse<AsocciateEmployeeResponse> listener){
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_ASSOCIATE_EMPLOYEE;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String response, int error) {
        // Gson throws on malformed JSON, and nothing here catches it, so onSuccess is then
        // skipped; an empty reply parses to null and is passed on as null.
        AsocciateEmployeeResponse result = new Gson().fromJson(response, AsocciateEmployeeResponse.class);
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
