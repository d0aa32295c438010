/*
 * Plain holder for one telemetry batch of a trip: local and remote ids, a timestamp, a vehicle id
 * and a list of Telemetria readings. Every field but uuid is public and also has a getter and
 * setter, so values can be read or set either way. uuid is private and is reachable only through
 * getUuid and setUuid.
 */
package com.dravavel.fleetsafetypro.model.entity;

import java.util.List;

public class Metrica {

    public long id;
    public long travelId;
    public int appId;
    public String apiId;
    public List<Telemetria> telemetria;
    public String fechaHora;
    private String uuid;
    public int vehiculoId;
    public String fechaHoraProceso;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTravelId() {
        return travelId;
    }

    public void setTravelId(long travelId) {
        this.travelId = travelId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<Telemetria> getTelemetria() {
        return telemetria;
    }

    public void setTelemetria(List<Telemetria> telemetria) {
        this.telemetria = telemetria;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(int vehiculoId) {
        this.vehiculoId = vehiculoId;
    }

    public String getFechaHoraProceso() {
        return fechaHoraProceso;
    }

    public void setFechaHoraProceso(String fechaHoraProceso) {
        this.fechaHoraProceso = fechaHoraProceso;
    }
}
