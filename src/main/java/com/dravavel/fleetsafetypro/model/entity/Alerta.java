/*
 * Holds one alert event with its type, trip and location references, position, speed, retry
 * bookkeeping and remote ids, and passes it between Android components as a Parcelable.
 * writeToParcel, and readFromParcel (reached through the Parcel constructor and CREATOR), handle
 * the same twenty-one fields in the same order, which is what lets a written Alerta be rebuilt.
 * The nested TipoAlerta is written and read as its own Parcelable inside that sequence.
 */
package com.dravavel.fleetsafetypro.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Alerta implements Parcelable {
    public long id;
    public TipoAlerta tipoAlerta;
    public long travelId;
    public long locationId;
    public String fechaHora;
    public int points;
    public String uuid;
    public double latitud;
    public double longitud;
    public int velocidad;
    public int retries;
    public String lastDatetimeRetry;
    public String fechaHoraProceso;
    public int appId;
    public String apiId;
    public String apiTravelId;
    public int permitido;
    public int alcanzado;
    public float latitudInicio;
    public float longitudInicio;
    public String fechaHoraInicio;

    public Alerta(){}
    /**
     * Wraps the int code in a new TipoAlerta and stores fechaHoraFin in fechaHora; every other
     * field keeps its default (0, 0.0 or null).
     */
    public Alerta(int tipoAlerta, String fechaHoraFin, long locationId, long travelId, int points) {
        this.tipoAlerta = new TipoAlerta(tipoAlerta);
        this.travelId = travelId;
        this.locationId = locationId;
        this.fechaHora = fechaHoraFin;
        this.points = points;
    }

    public Alerta(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<Alerta> CREATOR = new Parcelable.Creator<Alerta>() {
        public Alerta createFromParcel(Parcel in) {
            return new Alerta(in);
        }
        public Alerta[] newArray(int size) {
            return new Alerta[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes. For example, points comes before
     * locationId in both methods, and swapping any pair would shift every later value.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        // The class loader lets the Parcel find TipoAlerta's CREATOR for the nested object.
        tipoAlerta = in.readParcelable(TipoAlerta.class.getClassLoader());
        travelId = in.readLong();
        points = in.readInt();
        locationId = in.readLong();
        fechaHora = in.readString();
        uuid = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
        velocidad = in.readInt();
        retries =  in.readInt();
        lastDatetimeRetry = in.readString();
        fechaHoraProceso = in.readString();
        appId = in.readInt();
        apiId = in.readString();
        apiTravelId = in.readString();
        permitido = in.readInt();
        alcanzado = in.readInt();
        latitudInicio = in.readFloat();
        longitudInicio = in.readFloat();
        fechaHoraInicio = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Any field added here needs a matching read at the same position in readFromParcel.
        parcel.writeLong(id);
        parcel.writeParcelable(tipoAlerta, flags);
        parcel.writeLong(travelId);
        parcel.writeInt(points);
        parcel.writeLong(locationId);
        parcel.writeString(fechaHora);
        parcel.writeString(uuid);
        parcel.writeDouble(latitud);
        parcel.writeDouble(longitud);
        parcel.writeInt(velocidad);
        parcel.writeInt(retries);
        parcel.writeString(lastDatetimeRetry);
        parcel.writeString(fechaHoraProceso);
        parcel.writeInt(appId);
        parcel.writeString(apiId);
        parcel.writeString(apiTravelId);
        parcel.writeInt(permitido);
        parcel.writeInt(alcanzado);
        parcel.writeFloat(latitudInicio);
        parcel.writeFloat(longitudInicio);
        parcel.writeString(fechaHoraInicio);
    }
}
