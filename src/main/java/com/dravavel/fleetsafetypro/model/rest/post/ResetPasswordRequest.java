/*
 * Asks for a password reset by posting a User as JSON to the reset-password path. The reply string
 * is parsed into a GenericResponse and given to the listener with its status code; an IOException
 * goes to onFailure with the code untouched.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class ResetPasswordRequest extends LTRequest {

    /**
     * Stored as given, so only the fields Gson writes from it when getJson runs reach the server.
     */
    private User mUser;
    private LTResponse<GenericResponse> mListener;

    public ResetPasswordRequest(User user, LTResponse<GenericResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RESET_PASSWORD;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String response, int code) {
        GenericResponse login = new Gson().fromJson(response, GenericResponse.class);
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
