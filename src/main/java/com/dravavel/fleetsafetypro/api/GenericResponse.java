package com.dravavel.fleetsafetypro.api;

/**
 * Status the server puts in the body: codigo is the app's own result code, apart from the HTTP
 * status. id is the new record's server id, where the call creates one.
 */
public class GenericResponse {
    private int codigo;
    private String mensaje;
    private long id;

    public GenericResponse() {}

    public int getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public long getId() {
        return id;
    }
}
