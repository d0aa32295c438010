/*
 * Posts an Email as JSON to the send-email path and relays the result to its listener. On success
 * it passes a parsed GenericResponse plus the status code; on failure it passes the IOException
 * plus the code.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.model.entity.Email;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class SendMailRequest extends LTRequest {

    private Email mEmail;
    private LTResponse<GenericResponse> mListener;

    public SendMailRequest(Email email, LTResponse<GenericResponse> listener) {
        mEmail = email;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SEND_EMAIL;
    }

    @Override
    protected String getJson() {
        // A fresh Gson with default settings is built on each call, so any field naming comes from
        // the Email class itself.
        return new Gson().toJson(mEmail);
    }

    @Override
    protected void success(String response, int code) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, code);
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
