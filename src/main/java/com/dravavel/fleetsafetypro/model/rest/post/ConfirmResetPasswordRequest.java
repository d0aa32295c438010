/*
 * Sends a User as JSON to the WS_CONFIRM_RESET_PASSWORD path and reports the reply, parsed as a
 * LoginResponse, to a listener. The overridden LTRequest hooks read the user and listener stored
 * by the constructor.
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

public class ConfirmResetPasswordRequest extends LTRequest {

    private User mUser;

    private LTResponse<LoginResponse> mListener;

    public ConfirmResetPasswordRequest(User user, LTResponse<LoginResponse> listener){
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CONFIRM_RESET_PASSWORD;
    }

    @Override
    protected String getJson() {
        // The whole User object is serialized, so every non-null, non-transient field it holds
        // goes into the body, including any set for other calls.
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String response, int error) {
        LoginResponse result = new Gson().fromJson(response, LoginResponse.class);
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
