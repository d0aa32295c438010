/*
 * Base for every server call. A subclass supplies the path, the form parameters or JSON body, and
 * the success and failure handling. This class builds the OkHttp Request once, caches it, and
 * turns OkHttp's callback into those two hooks. A 200 response's body string goes to success. A
 * 500 goes to the timeout listener when one is set, so the sender can retry. Any other status, or
 * a network error, goes to failed.
 */
package com.dravavel.fleetsafetypro.model.rest.core;

import com.dravavel.fleetsafetypro.api.Service;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class LTRequest {

    /**
     * Set anew by LTRestServices before each send; null means a 500 is reported as a failure
     * instead of retried.
     */
    protected LTTimeoutListener mTimeoutListener;
    protected Request mOkHttpRequest;
    protected Callback mOkHttpCallback;

    public void setTimeoutListener(LTTimeoutListener timeoutListener) {
        mTimeoutListener = timeoutListener;
    }

    /**
     * The three getters share mOkHttpRequest, so whichever runs first fixes the method and body.
     * Later calls to any of the getters return that same Request.
     */
    public Request getOkHttpRequest() {
        if (mOkHttpRequest == null) {
            Map<String, String> params = getParams();
            mOkHttpRequest = createOkHttpRequest(getPath(), params);
        }
        return mOkHttpRequest;
    }

    public Request getOkHttpJsonRequest() {
        if (mOkHttpRequest == null) {
            String json = getJson();
            mOkHttpRequest = createOkHttpJsonRequest(getPath(), json);
        }
        return mOkHttpRequest;
    }

    protected abstract Map<String, String> getParams();

    protected abstract String getPath();

    protected abstract String getJson();

    public Callback getOkHttpCallback() {
        if (mOkHttpCallback == null) {
            mOkHttpCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network error or client timeout has no HTTP status, so -1 marks it. These
                    // errors never reach the timeout listener.
                    failed(e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int responseCode = response.code();
                    // Only exactly 200 counts as success; a 201 or 204 goes to failed.
                    if (responseCode == 200) {
                        // string() reads the whole body into memory and closes it.
                        String responseString = response.body().string();
                        success(responseString, responseCode);
                    } else {
                        // The body is not read, so it is closed to release the connection.
                        response.close();

                        // A 500 triggers a retry when a timeout listener is set
                        if (mTimeoutListener != null && responseCode == 500) {
                            mTimeoutListener.onTimeout(responseCode);
                        } else {
                            // The status message becomes the exception text, and the code is
                            // passed alongside so failed can tell, for example, a 404 from a 500
                            // that had no listener.
                            failed(new IOException(response.message().toString()), responseCode);
                        }
                    }
                }
            };
        }
        return mOkHttpCallback;
    }

    protected static Request createOkHttpRequest(String path, Map<String, String> params) {
        Request request = null;
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        try {
            // If building throws, the exception is only printed and null is returned to the
            // caller.
            request = requestBuilder.buildRequest(Service.WS_URL, path, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    protected static Request createOkHttpJsonRequest(String path, String json) {
        Request request = null;
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        try {
            request = requestBuilder.buildJsonRequest(Service.WS_URL, path, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    protected static Request createOkHttpGetJsonRequest(String path) {
        Request request = null;
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        try {
            request = requestBuilder.buildGetJsonRequest(Service.WS_URL, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    public Request getOkHttpGetJsonRequest() {
        if (mOkHttpRequest == null) {
            mOkHttpRequest = createOkHttpGetJsonRequest(getPath());
        }
        return mOkHttpRequest;
    }

    protected abstract void success(String response, int responseCode);

    protected abstract void failed(IOException e, int responseCode);
}
