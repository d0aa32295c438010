/*
 * Turns a host, a path and a payload into an OkHttp Request in one of three forms: a form-encoded
 * POST, a JSON POST, or a GET carrying the device id header.
 */
package com.dravavel.fleetsafetypro.model.rest.core;

import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.helper.DeviceHelper;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public Request buildRequest(String hostName, String path, Map<String, String> params) throws Exception {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            Iterator<String> paramsKeys = params.keySet().iterator();
            String key;
            String value;
            while (paramsKeys.hasNext()) {
                key = paramsKeys.next();
                value = params.get(key);
                // Null values are skipped, so a key mapped to null is left out of the form rather
                // than sent empty.
                if (value != null)
                    bodyBuilder.add(key, value);
            }
        }
        RequestBody body = bodyBuilder.build();
        Request request = new Request.Builder()
                .url(hostName + path)
                .post(body)
                .build();
        return request;
    }

    public Request buildGetJsonRequest(String hostName, String path) throws Exception {
        // No method is set, so OkHttp defaults to a GET with no body.
        Request request = new Request.Builder()
                .url(hostName + path)
                .addHeader("deviceid", DeviceHelper.getDeviceUniqueId(AppController.getInstance()))
                .build();
        return request;
    }

    public Request buildJsonRequest(String hostName, String path, String json) throws Exception {

        // The body is encoded as UTF-8, following the charset in the media type.
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(hostName + path)
                .addHeader("content-type", "application/json; charset=utf-8")
                .post(body)
                .build();

        return request;
    }

}
