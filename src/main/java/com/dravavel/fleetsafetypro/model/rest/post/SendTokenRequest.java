/*
 * Posts a UserToken as JSON to the user-token path. The reply is read as a GenericResponse and
 * passed to the listener with the status code, and transport failures reach onFailure with their
 * code.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.model.entity.UserToken;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class SendTokenRequest extends LTRequest {

    /**
     * Not copied, so the body reflects the token's state at the moment getJson runs.
     */
    private UserToken mUserToken;
    private LTResponse<GenericResponse> mListener;

    public SendTokenRequest(UserToken token, LTResponse<GenericResponse> listener) {
        mUserToken = token;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_USER_TOKEN;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mUserToken);
    }

    @Override
    protected void success(String response, int code) {
        // Malformed JSON surfaces here as a Gson exception rather than through onFailure.
        GenericResponse token = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(token, code);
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
