package com.dravavel.fleetsafetypro.api.response;

import com.dravavel.fleetsafetypro.api.GenericResponse;

/**
 * Answer to a stored travel, location or alert: the status and the server id, a numeric String.
 */
public class PersistenceResponse {
    private GenericResponse genericResponse;
    private String id;

    public PersistenceResponse() {}

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public String getId() {
        return id;
    }
}
