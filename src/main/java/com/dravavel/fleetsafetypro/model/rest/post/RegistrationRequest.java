/*
 * Registers a User by posting it as JSON to the registration path. The reply is parsed as a
 * LoginResponse and passed to the listener with the status code. A failure's IOException and code
 * are forwarded as they are.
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

public class RegistrationRequest extends LTRequest {

    private User mUser;
    /**
     * Used on both outcomes, so it must be non-null, or success and failed throw a
     * NullPointerException.
     */
    private LTResponse<LoginResponse> mListener;

    public RegistrationRequest(User user, LTResponse<LoginResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_REGISTRATION;
    }

    @Override
    protected String getJson() {
        // The body is built when this runs, from the stored User reference.
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String response, int code) {
        LoginResponse login = new Gson().fromJson(response, LoginResponse.class);
        mListener.onSuccess(login, code);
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
