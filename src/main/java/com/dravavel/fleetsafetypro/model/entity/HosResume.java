/*
 * Carries a driver hours summary as a Parcelable: local and remote ids, a date range, employee and
 * vehicle ids, and several totals. Every field is private, so callers go through the getters and
 * setters. Parcel transfer uses readFromParcel and writeToParcel, which cover all twelve fields in
 * one shared order. The Parcel constructor, reached through CREATOR, only delegates to
 * readFromParcel.
 */
package com.dravavel.fleetsafetypro.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HosResume implements Parcelable {

    /**
     * Kept apart from idHosApi; both are written to the parcel, this one first.
     */
    private long id;
    private long idHosApi;
    /**
     * Dates and ids from here on are Strings; nothing in this class parses or validates their
     * format.
     */
    private String fecha;
    private String fechaFin;
    private String empleadoId;
    private String vehiculoId;
    /**
     * Totals are held as text; this class does no arithmetic or parsing on them.
     */
    private String jornadaTotal;
    private String descansoJornadaTotal;
    private String descansoNocturnoTotal;
    private String manejoTotal;
    private String manejoAcumuladoSemanal;
    private String jornadasContinuas;
    /**
     * Leaves both longs at 0 and every String null until the setters fill them.
     */
    public HosResume(){}

    public HosResume(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android uses CREATOR to rebuild HosResume objects and arrays from a Parcel, so the field
     * must keep this public static final form.
     */
    public static final Parcelable.Creator<HosResume> CREATOR = new Parcelable.Creator<HosResume>() {
        public HosResume createFromParcel(Parcel in) {
            return new HosResume(in);
        }

        public HosResume[] newArray(int size) {
            return new HosResume[size];
        }
    };

    /**
     * Reads the two longs, then the ten Strings, in the order writeToParcel writes them. A
     * mismatch would hand each later field its neighbour's value.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        idHosApi = in.readLong();
        fecha = in.readString();
        fechaFin = in.readString();
        empleadoId = in.readString();
        vehiculoId = in.readString();
        jornadaTotal = in.readString();
        descansoJornadaTotal = in.readString();
        descansoNocturnoTotal = in.readString();
        manejoTotal = in.readString();
        manejoAcumuladoSemanal = in.readString();
        jornadasContinuas = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; all values are plain longs and Strings.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(idHosApi);
        parcel.writeString(fecha);
        parcel.writeString(fechaFin);
        parcel.writeString(empleadoId);
        parcel.writeString(vehiculoId);
        parcel.writeString(jornadaTotal);
        parcel.writeString(descansoJornadaTotal);
        parcel.writeString(descansoNocturnoTotal);
        parcel.writeString(manejoTotal);
        parcel.writeString(manejoAcumuladoSemanal);
        parcel.writeString(jornadasContinuas);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdHosApi() {
        return idHosApi;
    }

    public void setIdHosApi(long idHosApi) {
        this.idHosApi = idHosApi;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getEmpleadoId() {
        return empleadoId;
    }

    public void setEmpleadoId(String empleadoId) {
        this.empleadoId = empleadoId;
    }

    public String getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(String vehiculoId) {
        this.vehiculoId = vehiculoId;
    }

    public String getJornadaTotal() {
        return jornadaTotal;
    }

    public void setJornadaTotal(String jornadaTotal) {
        this.jornadaTotal = jornadaTotal;
    }

    public String getDescansoJornadaTotal() {
        return descansoJornadaTotal;
    }

    public void setDescansoJornadaTotal(String descansoJornadaTotal) {
        this.descansoJornadaTotal = descansoJornadaTotal;
    }

    public String getDescansoNocturnoTotal() {
        return descansoNocturnoTotal;
    }

    public void setDescansoNocturnoTotal(String descansoNocturnoTotal) {
        this.descansoNocturnoTotal = descansoNocturnoTotal;
    }

    public String getManejoTotal() {
        return manejoTotal;
    }

    public void setManejoTotal(String manejoTotal) {
        this.manejoTotal = manejoTotal;
    }

    public String getManejoAcumuladoSemanal() {
        return manejoAcumuladoSemanal;
    }

    public void setManejoAcumuladoSemanal(String manejoAcumuladoSemanal) {
        this.manejoAcumuladoSemanal = manejoAcumuladoSemanal;
    }

    public String getJornadasContinuas() {
        return jornadasContinuas;
    }

    public void setJornadasContinuas(String jornadasContinuas) {
        this.jornadasContinuas = jornadasContinuas;
    }
}
