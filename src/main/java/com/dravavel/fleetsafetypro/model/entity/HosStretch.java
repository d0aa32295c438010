/*
 * Mutable record of one span of an hours-of-service activity for an employee and vehicle, with the
 * same sending fields as HosEvent (uuid, appId, retries, lastRetry, fechaHoraProceso).
 * HosStretch(int) sets only type; the no-argument constructor leaves type 0, which matches no
 * activity named here. appId has a setter but no getter.
 */
package com.dravavel.fleetsafetypro.model.entity;

/**
 * Stretch of one HOS activity (type 2 = driving). fecha is the day, "dd/MM/yyyy HH:mm:ss";
 * fechaInicio and fechaFin are epoch milliseconds and duracion is in milliseconds, 0 while open.
 */
public class HosStretch {
    private long id;
    private int type;
    private String uuid;
    private int empleadoId;
    private int vehiculoId;
    private String fecha;
    /**
     * Nothing here derives duracion from fechaInicio and fechaFin: all three are set separately,
     * so closing a stretch means setting fechaFin and duracion together.
     */
    private long fechaInicio;
    private long fechaFin;
    /**
     * Example: a stretch from 1,700,000,000,000 to 1,700,003,600,000 ms has duracion 3,600,000,
     * one hour; it stays 0 until set.
     */
    private long duracion;
    private int appId;
    private int retries;
    /**
     * Starts at 0 and only setLastRetry changes it.
     */
    private long lastRetry;
    /**
     * Null until set, and the setter accepts any string.
     */
    private String fechaHoraProceso;

    public HosStretch() {}

    public HosStretch(int type) {
        this.type = type;
    }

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

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public long getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(long fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public long getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(long fechaFin) {
        this.fechaFin = fechaFin;
    }

    public long getDuracion() {
        return duracion;
    }

    public void setDuracion(long duracion) {
        this.duracion = duracion;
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
