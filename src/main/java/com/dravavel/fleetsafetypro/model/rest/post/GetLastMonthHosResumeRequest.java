/*
 * Requests the WS_GET_LAST_MONTH_HOS_RESUME data for one Empleado and passes the parsed
 * LastMonthHosResumeResponse to a listener through the LTRequest hooks. Only the employee's id is
 * sent, not the whole object.
 */
package com.dravavel.fleetsafetypro.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.api.response.LastMonthHosResumeResponse;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetLastMonthHosResumeRequest extends LTRequest {

    private Empleado mEmployee;

    private LTResponse<LastMonthHosResumeResponse> mListener;

    public GetLastMonthHosResumeRequest(Empleado employee, LTResponse<LastMonthHosResumeResponse> listener){
        mEmployee = employee;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_LAST_MONTH_HOS_RESUME;
    }

    @Override
    protected String getJson() {
        Gson gson = new Gson();
        // The body is built by string concatenation rather than Gson: an id of 42 gives {
        // empleadoId:42}, with the key unquoted and the value inserted in its string form. A null
        // mEmployee throws NullPointerException here.
        return "{ empleadoId:" + mEmployee.getId() +"}";
    }

    @Override
    protected void success(String response, int error) {
        LastMonthHosResumeResponse result = new Gson().fromJson(response, LastMonthHosResumeResponse.class);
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
