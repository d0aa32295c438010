/*
 * Builds typed request objects for each server operation and sends them asynchronously through
 * OkHttp. Each create method pairs an entity or identifier with an LTResponse callback inside a
 * concrete LTRequest subclass. The caller then passes that request to one of the send methods,
 * which pick the form, JSON or GET variant of the request and enqueue it on a fresh client.
 * Retries run through the request's timeout listener, which the request's callback invokes on an
 * HTTP 500. Each retry re-enters newCall with a smaller count and reuses the same request object
 * and its cached OkHttp Request.
 */
package com.dravavel.fleetsafetypro.model.rest;

import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.request.FechaHoraRequest;
import com.dravavel.fleetsafetypro.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleetsafetypro.api.response.EmployeeResponse;
import com.dravavel.fleetsafetypro.api.response.GetGeocercasResponse;
import com.dravavel.fleetsafetypro.api.response.GetParametersResponse;
import com.dravavel.fleetsafetypro.api.response.LastMonthHosResumeResponse;
import com.dravavel.fleetsafetypro.api.response.LoginResponse;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.api.response.ValidateHosResponse;
import com.dravavel.fleetsafetypro.api.response.VehiclesResponse;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Email;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.entity.HosResume;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Metrica;
import com.dravavel.fleetsafetypro.model.entity.MobileApp;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.entity.UserToken;
import com.dravavel.fleetsafetypro.model.rest.core.LTRequest;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.model.rest.core.LTTimeoutListener;
import com.dravavel.fleetsafetypro.model.rest.post.AssociateEmployeeRequest;
import com.dravavel.fleetsafetypro.model.rest.post.CheckServerTimeRequest;
import com.dravavel.fleetsafetypro.model.rest.post.CheckVersionRequest;
import com.dravavel.fleetsafetypro.model.rest.post.ConfirmResetPasswordRequest;
import com.dravavel.fleetsafetypro.model.rest.post.CreateHosRequest;
import com.dravavel.fleetsafetypro.model.rest.post.DeleteTravelRequest;
import com.dravavel.fleetsafetypro.model.rest.post.EditProfileRequest;
import com.dravavel.fleetsafetypro.model.rest.post.GetEmployeesRequest;
import com.dravavel.fleetsafetypro.model.rest.post.GetGeocercasRequest;
import com.dravavel.fleetsafetypro.model.rest.post.GetLastMonthHosResumeRequest;
import com.dravavel.fleetsafetypro.model.rest.post.GetParametersRequest;
import com.dravavel.fleetsafetypro.model.rest.post.GetVehiclesRequest;
import com.dravavel.fleetsafetypro.model.rest.post.HosEventRequest;
import com.dravavel.fleetsafetypro.model.rest.post.LoginRequest;
import com.dravavel.fleetsafetypro.model.rest.post.PostAlertRequest;
import com.dravavel.fleetsafetypro.model.rest.post.PostLocationRequest;
import com.dravavel.fleetsafetypro.model.rest.post.PostMetricsRequest;
import com.dravavel.fleetsafetypro.model.rest.post.PostTravelRequest;
import com.dravavel.fleetsafetypro.model.rest.post.ReSendActivateRequest;
import com.dravavel.fleetsafetypro.model.rest.post.RegistrationRequest;
import com.dravavel.fleetsafetypro.model.rest.post.ResetPasswordRequest;
import com.dravavel.fleetsafetypro.model.rest.post.SendMailRequest;
import com.dravavel.fleetsafetypro.model.rest.post.SendTokenRequest;
import com.dravavel.fleetsafetypro.model.rest.post.UpdateTravelRequest;
import com.dravavel.fleetsafetypro.model.rest.post.ValidateHosRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LTRestServices {

    /* Factory para requests */

    public static LTRequest createCheckVersionRequest(MobileApp mobileApp, LTResponse<GenericResponse> responseCallback) {
        return new CheckVersionRequest(mobileApp, responseCallback);
    }

    public static LTRequest createLoginRequest(User user, LTResponse<LoginResponse> responseCallback) {
        return new LoginRequest(user, responseCallback);
    }

    public static LTRequest createRegistrationRequest(User user, LTResponse<LoginResponse> responseCallback) {
        return new RegistrationRequest(user, responseCallback);
    }

    public static LTRequest createResetPasswordRequest(User user, LTResponse<GenericResponse> responseCallback) {
        return new ResetPasswordRequest(user, responseCallback);
    }

    public static LTRequest createConfirmResetPasswordRequest(User user, LTResponse<LoginResponse> responseCallback) {
        return new ConfirmResetPasswordRequest(user, responseCallback);
    }

    public static LTRequest createEditProfileRequest(User user, LTResponse<LoginResponse> responseCallback) {
        return new EditProfileRequest(user, responseCallback);
    }

    public static LTRequest createSendTokenRequest(UserToken userToken, LTResponse<GenericResponse> responseCallback) {
        return new SendTokenRequest(userToken, responseCallback);
    }

    public static LTRequest createReSendActivateRequest(User user, LTResponse<GenericResponse> responseCallback) {
        return new ReSendActivateRequest(user, responseCallback);
    }

    public static LTRequest createPostTravelRequest(Travel travel, LTResponse<PersistenceResponse> responseCallback) {
        return new PostTravelRequest(travel, responseCallback);
    }

    public static LTRequest createDeleteTravelRequest(Travel travel, LTResponse<GenericResponse> responseCallback) {
        return new DeleteTravelRequest(travel, responseCallback);
    }

    public static LTRequest createPostLocationRequest(Location location, LTResponse<PersistenceResponse> responseCallback) {
        return new PostLocationRequest(location, responseCallback);
    }

    public static LTRequest createUpdateTravelRequest(Travel travel, LTResponse<GenericResponse> responseCallback) {
        return new UpdateTravelRequest(travel, responseCallback);
    }

    public static LTRequest createPostAlertRequest(Alerta alerta, LTResponse<PersistenceResponse> responseCallback) {
        return new PostAlertRequest(alerta, responseCallback);
    }

    public static LTRequest createAssociateEmployeeRequest(User user, LTResponse<AsocciateEmployeeResponse> responseCallback) {
        return new AssociateEmployeeRequest(user, responseCallback);
    }

    public static LTRequest createPostMetricsRequest(Metrica metrica, LTResponse<GenericResponse> responseCallback) {
        return new PostMetricsRequest(metrica, responseCallback);
    }

    public static LTRequest createSendMailRequest(Email email, LTResponse<GenericResponse> responseCallback) {
        return new SendMailRequest(email, responseCallback);
    }

    public static LTRequest createPostHosEvent(HosEvent hosEvent, LTResponse<GenericResponse> responseCallback) {
        return new HosEventRequest(hosEvent, responseCallback);
    }

    /**
     * Takes a bare employee id string rather than an entity, as createGetGeocercasRequest does
     * below.
     */
    public static LTRequest createGetParametersRequest(String employeeId, LTResponse<GetParametersResponse> responseCallback) {
        return new GetParametersRequest(employeeId, responseCallback);
    }

    public static LTRequest createGetVehiclesRequest(Empleado empleado, LTResponse<VehiclesResponse> responseCallback) {
        return new GetVehiclesRequest(empleado, responseCallback);
    }

    /**
     * The only factory with no payload argument; the callback is all it needs.
     */
    public static LTRequest createGetEmployeesRequest(LTResponse<EmployeeResponse> responseCallback) {
        return new GetEmployeesRequest(responseCallback);
    }

    public static LTRequest createGetGeocercasRequest(String employeeId, LTResponse<GetGeocercasResponse> responseCallback) {
        return new GetGeocercasRequest(employeeId, responseCallback);
    }

    public static LTRequest createHosRequest(HosResume hosResume, LTResponse<GenericResponse> responseCallback) {
        return new CreateHosRequest(hosResume, responseCallback);
    }

    public static LTRequest createValidateHosRequest(HosResume hosResume, LTResponse<ValidateHosResponse> responseCallback) {
        return new ValidateHosRequest(hosResume, responseCallback);
    }

    public static LTRequest createLastMonthHosResumeRequest(Empleado empleado, LTResponse<LastMonthHosResumeResponse> responseCallback) {
        return new GetLastMonthHosResumeRequest(empleado, responseCallback);
    }

    /**
     * Unlike the other factories, the callback is typed to a plain String rather than a response
     * class.
     */
    public static LTRequest createCheckServerTimeRequest(FechaHoraRequest fechaHoraRequest, LTResponse<String> responseCallback) {
        return new CheckServerTimeRequest(fechaHoraRequest, responseCallback);
    }

    /* Fin Factory para requests */


    protected static OkHttpClient createCliente() {
        OkHttpClient cliente = new OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .build();
        return cliente;
    }

    /**
     * Sends the form-encoded request once and leaves the timeout listener as it is. Any listener
     * already set on the request stays in place and still fires on a 500.
     */
    public static void newCall(LTRequest request) {
        OkHttpClient cliente = createCliente();
        // enqueue returns at once; the result arrives later on an OkHttp worker thread through the
        // request's callback, which hands it to success or failed.
        cliente.newCall(request.getOkHttpRequest()).enqueue(request.getOkHttpCallback());
    }

    /**
     * Sends the request as a GET with a device id header. With retryCount 2, a 500 re-sends with
     * 1, then with 0. The third call clears the listener, so a third 500 goes to failed, for at
     * most three attempts.
     */
    public static void newGetJsonCall(final LTRequest request, int retryCount) {
        // Clearing first matters because the same request object is reused across retries. Without
        // it, a call with zero retries would keep the previous listener, and every 500 would
        // re-send again.
        request.setTimeoutListener(null);
        if (retryCount > 0) {
            request.setTimeoutListener(new LTTimeoutListener() {
                @Override
                public void onTimeout(int responseCode) {
                    // The retry goes through newCall, not this method. It still sends a GET
                    // because getOkHttpRequest returns the Request already cached on the first
                    // attempt.
                    newCall(request, (retryCount - 1));
                }
            });
        }
        OkHttpClient cliente = createCliente();
        cliente.newCall(request.getOkHttpGetJsonRequest()).enqueue(request.getOkHttpCallback());
    }

    /**
     * General retrying send for form-encoded requests; the GET and JSON variants also route their
     * retries here.
     */
    public static void newCall(final LTRequest request, int retryCount) {
        request.setTimeoutListener(null);
        if (retryCount > 0) {
            request.setTimeoutListener(new LTTimeoutListener() {
                @Override
                public void onTimeout(int responseCode) {
                    newCall(request, (retryCount - 1));
                }
            });
        }
        OkHttpClient cliente = createCliente();
        // On a retry, getOkHttpRequest builds nothing new: the Request cached on the first attempt
        // is enqueued again on a fresh client.
        cliente.newCall(request.getOkHttpRequest()).enqueue(request.getOkHttpCallback());
    }

    /**
     * Sends the request's JSON body as a POST with the same retry scheme. The body is built only
     * on the first attempt, because the Request is cached on the request object.
     */
    public static void newJsonCall(final LTRequest request, int retryCount) {
        request.setTimeoutListener(null);
        if (retryCount > 0) {
            request.setTimeoutListener(new LTTimeoutListener() {
                @Override
                public void onTimeout(int responseCode) {
                    // The retry reuses the cached JSON Request, so the same body is sent again.
                    newCall(request, (retryCount - 1));
                }
            });
        }
        OkHttpClient cliente = createCliente();
        cliente.newCall(request.getOkHttpJsonRequest()).enqueue(request.getOkHttpCallback());
    }

}
