package com.dravavel.fleetsafetypro.api.request;

/**
 * Body of the server time request: the device's time zone name.
 */
public class FechaHoraRequest {
    private String timeZone;

    public FechaHoraRequest(String timeZone) {
        this.timeZone = timeZone;
    }
}
