/*
 * Lazily created singleton that sends trip, location, alert, metric and hours-of-service data to
 * the server and fetches a monthly hours-of-service summary. Each method builds its request with
 * an LTRestServices factory and wraps the caller's listener in an anonymous LTResponse. It then
 * starts the request with newJsonCall and the count 3. Nothing is returned: results reach the
 * caller only through the listener, and the class holds no state besides the instance.
 */
package com.dravavel.fleetsafetypro.model.controller;

import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.response.LastMonthHosResumeResponse;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.api.response.ValidateHosResponse;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.entity.HosResume;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Metrica;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.rest.LTRestServices;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;

/**
 * Each method hands one request to LTRestServices, which resends it up to 3 times on an HTTP 500,
 * and passes the result and code on to the caller's listener unchanged.
 */
public class TravelController {

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static TravelController instance;

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * instances.
     */
    public static synchronized TravelController getInstance() {
        if (instance == null) {
            instance = new TravelController();
        }
        return instance;
    }

    /**
     * Posts a new trip; on success the listener gets the PersistenceResponse and its code.
     */
    public void onPostTravel(final Travel travel, final LTResponse<PersistenceResponse> listener) {
        // The wrapper adds no behaviour of its own; success and failure are forwarded with the
        // same code.
        LTRestServices.newJsonCall(LTRestServices.createPostTravelRequest(travel, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }


    /**
     * Deletes the given trip. The listener must not be null, because the wrapper calls it without
     * a check.
     */
    public void onDeleteTravel(Travel travel, final LTResponse<GenericResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createDeleteTravelRequest(travel, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }

    /**
     * Posts a Location and, like the trip post, reports a PersistenceResponse.
     */
    public void onPostLocation(final Location location, final LTResponse<PersistenceResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createPostLocationRequest(location, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }

    /**
     * Sends the travel through createUpdateTravelRequest; success and failure pass through as in
     * the other calls.
     */
    public void onUpdateTravel(Travel travel, final LTResponse<GenericResponse> listener) {
        // Update, delete, metrics, hours-of-service event and hours-of-service creation all expect
        // a GenericResponse. The three posts expect a PersistenceResponse.
        LTRestServices.newJsonCall(LTRestServices.createUpdateTravelRequest(travel, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }


    /**
     * Posts an Alerta; the result and code reach the listener unchanged.
     */
    public void onPostAlert(Alerta alerta, final LTResponse<PersistenceResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createPostAlertRequest(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }

    /**
     * Posts a Metrica and expects only a GenericResponse back.
     */
    public void onPostMetrics(Metrica metrica, final LTResponse<GenericResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createPostMetricsRequest(metrica, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }

    /**
     * Posts a single HosEvent through createPostHosEvent, following the same forward-only pattern.
     */
    public void onPostHosEvent(HosEvent event, final LTResponse<GenericResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createPostHosEvent(event, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }


    /**
     * Sends a HosResume for validation; the ValidateHosResponse is passed as-is, so any
     * interpretation of it is left to the listener.
     */
    public void onValidateHos(final HosResume hosResume, final LTResponse<ValidateHosResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createValidateHosRequest(hosResume, new LTResponse<ValidateHosResponse>() {
            @Override
            public void onSuccess(ValidateHosResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }

    /**
     * Creates a HosResume on the server, reporting a GenericResponse.
     */
    public void onCreateHos(final HosResume hosResume, final LTResponse<GenericResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createHosRequest(hosResume, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse result, int code) {
                listener.onSuccess(result, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }


    /**
     * Requests the previous month's hours-of-service summary for the given Empleado.
     */
    public void onGetLastMonthHosResume(final Empleado empleado, final LTResponse<LastMonthHosResumeResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createLastMonthHosResumeRequest(empleado, new LTResponse<LastMonthHosResumeResponse>() {
            @Override
            public void onSuccess(LastMonthHosResumeResponse result, int code) {
                listener.onSuccess(result, code);
            }

            // A failure reaches the listener as the IOException and code given, with no fallback
            // result.
            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }

        }), 3);
    }
}
