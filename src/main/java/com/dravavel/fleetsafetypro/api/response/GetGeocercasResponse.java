package com.dravavel.fleetsafetypro.api.response;

import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.model.entity.Geocerca;

import java.util.List;

/**
 * Answer to the geocercas request: the status and the employee's geofences. The status is also
 * read as a field.
 */
public class GetGeocercasResponse {
    public GenericResponse response;
    private List<Geocerca> geocercas;

    public GetGeocercasResponse() {}

    public GenericResponse getResponse() {
        return response;
    }

    public List<Geocerca> getGeocercas() {
        return geocercas;
    }
}
