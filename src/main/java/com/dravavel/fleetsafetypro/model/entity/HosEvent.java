/*
 * Mutable record of one hours-of-service event. It holds who (empleadoId, vehiculoId), where
 * (latitud and longitud as strings), when (value) and what (type), plus fields used while sending
 * it: uuid, appId, retries and lastRetry. appId can be set but not read back through this class,
 * and no field is validated or derived from another.
 */
package com.dravavel.fleetsafetypro.model.entity;

/**
 * Hours-of-service event of an employee. type is a HosType value and value is the event time,
 * "dd/MM/yyyy HH:mm:ss". fechaHoraProceso stays null until the server has it.
 */
public class HosEvent {
    /**
     * 0 on a new instance until setId is called.
     */
    private long id;
    private int type;
    /**
     * Starts null; nothing here generates or checks it.
     */
    private String uuid;
    private int empleadoId;
    private int vehiculoId;
    private String value;
    private String latitud;
    private String longitud;
    private int appId;
    /**
     * Starts at 0 and is only replaced by setRetries, so counting attempts up is the caller's job.
     */
    private int retries;
    /**
     * Starts at 0; the class attaches no unit or meaning to it.
     */
    private long lastRetry;
    /**
     * The setter takes any string, so a non-null value marks the event as processed no matter what
     * it contains.
     */
    private String fechaHoraProceso;

    public HosEvent() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getEmpleadoId() {
        return empleadoId;
    }

    public void setEmpleadoId(int empleadoId) {
        this.empleadoId = empleadoId;
    }

    public int getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(int vehiculoId) {
        this.vehiculoId = vehiculoId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public long getLastRetry() {
        return lastRetry;
    }

    public void setLastRetry(long lastRetry) {
        this.lastRetry = lastRetry;
    }

    public String getFechaHoraProceso() {
        return fechaHoraProceso;
    }

    public void setFechaHoraProceso(String fechaHoraProceso) {
        this.fechaHoraProceso = fechaHoraProceso;
    }
}
