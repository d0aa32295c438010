/*
 * Holds an entry of seven String fields and adapts it to Spin, using id as the long key and
 * descripcion as the value.
 */
package com.dravavel.fleetsafetypro.model.entity;

public class VehicleEmployee extends Spin {
    private String id;
    private String descripcion;
    private String interno;
    /**
     * Stored as text, not a boolean; this class does not interpret it.
     */
    private String esSubVehiculo;
    private String subVehiculo;
    private String idDistrito;
    private String idBase;

    public VehicleEmployee() {}

    public String getId() {
        return id;
    }

    @Override
    public long getKey() {
        // Parses id with Long.valueOf, so "42" gives 42, while a null, empty or non-numeric id
        // throws NumberFormatException. The Long is then unboxed.
        return Long.valueOf(this.id);
    }

    @Override
    public String getValue() {
        // Returns descripcion as is, which may be null.
        return this.descripcion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getInterno() {
        return interno;
    }

    public void setInterno(String interno) {
        this.interno = interno;
    }

    public String getEsSubVehiculo() {
        return esSubVehiculo;
    }

    public void setEsSubVehiculo(String esSubVehiculo) {
        this.esSubVehiculo = esSubVehiculo;
    }

    public String getSubVehiculo() {
        return subVehiculo;
    }

    public void setSubVehiculo(String subVehiculo) {
        this.subVehiculo = subVehiculo;
    }

    public String getIdDistrito() {
        return idDistrito;
    }

    public void setIdDistrito(String idDistrito) {
        this.idDistrito = idDistrito;
    }

    public String getIdBase() {
        return idBase;
    }

    public void setIdBase(String idBase) {
        this.idBase = idBase;
    }
}
