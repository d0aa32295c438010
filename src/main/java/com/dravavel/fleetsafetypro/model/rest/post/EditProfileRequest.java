/*
 * Sends the edited User as JSON to the WS_EDIT_PROFILE path and delivers the reply, parsed as a
 * LoginResponse, to a listener through the overridden LTRequest hooks.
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

public class EditProfileRequest extends LTRequest {

    private User mUser;

    private LTResponse<LoginResponse> mListener;

    public EditProfileRequest(User user, LTResponse<LoginResponse> response){
        mUser = user;
        mListener = response;
    }

    @Override
    protected String getPath() {
        return Service.WS_EDIT_PROFILE;
    }

    @Override
    protected String getJson() {
        // Serialization happens when this hook runs, so changes made to the same User after
        // construction but before sending are included.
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
        // No extra parameters are supplied; the User body carries all the data.
        return null;
    }
}
