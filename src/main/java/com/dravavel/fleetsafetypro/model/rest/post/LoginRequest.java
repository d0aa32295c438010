/*
 * Sends a User as JSON to the WS_LOGIN path and hands the reply, parsed as a LoginResponse, to a
 * listener through the overridden LTRequest hooks.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.LoginResponse;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class LoginRequest extends LTRequest{

    private User mUser;

    private LTResponse<LoginResponse> mListener;

    public LoginRequest(User user, LTResponse<LoginResponse> response){
        mUser = user;
        mListener = response;
    }

    @Override
    protected String getPath() {
        return Service.WS_LOGIN;
    }

    @Override
    protected String getJson() {
        // Every non-null, non-transient User field goes into the body, so the caller controls what
        // is sent by what it sets on the User.
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String response, int error) {
        LoginResponse result = new Gson().fromJson(response, LoginResponse.class);
        mListener.onSuccess(result, error);
    }

    @Override
    protected void failed(IOException e, int error) {
        // Network errors bypass parsing and reach the listener unchanged.
        mListener.onFailure(e, error);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
