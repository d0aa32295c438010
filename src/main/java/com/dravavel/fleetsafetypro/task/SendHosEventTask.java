/*
 * Sends one HOS event to the platform in the background through the travel controller. When the
 * reply's body code is 200, it stamps the event with the current time and saves it through the HOS
 * DAO. doInBackground posts and then returns 0. The outcome is handled only inside the response
 * callback, and onPostExecute does nothing with the result.
 */
package com.dravavel.fleetsafetypro.task;

import android.content.Context;
import android.os.AsyncTask;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;

import java.io.IOException;

public class SendHosEventTask extends AsyncTask<HosEvent, Void, Byte> {

    private Context mContext;

    public SendHosEventTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Byte doInBackground(HosEvent... event) {
        Logtrack.e("ERROR", "Ejecutando tarea para envío de evento HOS");
        // Only the first event passed is sent, and any further events in the varargs are ignored.
        if (event != null && event [0] != null) {
            postHostEvent(event [0]);
        }
        return 0;
    }

    private void postHostEvent(final HosEvent hosEvent) {
        TravelController.getInstance().onPostHosEvent(hosEvent, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse genericResponse, int responseCode) {
                // Success is judged by the body's codigo, not by the HTTP responseCode argument,
                // so a 200 HTTP reply with another body code still leaves the event unstamped.
                if (genericResponse != null && genericResponse.getCodigo() == 200) {
                    hosEvent.setFechaHoraProceso(StringHelper.getTime());
                    int updated = Database.mHosDao.updateHosEvent(hosEvent);
                    if (updated > 0) {
                        Logtrack.e("ERROR", "Evento generado Ok en Plataforma");
                    }
                }
            }

            @Override
            public void onFailure(IOException ioException, int responseCode) {

            }
        });
    }

    @Override
    protected void onPostExecute(Byte result) {

    }
}
