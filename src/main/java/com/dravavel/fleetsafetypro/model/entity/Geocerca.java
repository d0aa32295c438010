/*
 * Plain data holder with a getter and setter per field and no validation, so callers parse
 * latitud, longitud and radio themselves, and a malformed string fails only where it is parsed.
 */
package com.dravavel.fleetsafetypro.model.entity;

/**
 * Geofence received from the server. Coordinates and radius (metres) are Strings that parse as
 * doubles; estado is 1 inside, 0 outside, -1 not known yet.
 */
public class Geocerca {
    private String id;
    private String latitud;
    private String longitud;
    private String descripcion;
    private String radio;
    /**
     * A fresh instance has estado 0, which reads as outside rather than unknown; -1 must be set
     * explicitly.
     */
    private int estado;
    /**
     * Kept as the server sent it; nothing here parses or compares it.
     */
    private String ultimaActualizacion;

    public Geocerca() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getRadio() {
        return radio;
    }

    public void setRadio(String radio) {
        this.radio = radio;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    public void setUltimaActualizacion(String ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }
}
