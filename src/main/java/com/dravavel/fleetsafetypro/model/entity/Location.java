/*
 * Records one GPS sample of a trip, with coordinates, timestamp, speed, and retry and remote-id
 * bookkeeping, and moves it between Android components as a Parcelable. writeToParcel and
 * readFromParcel go through the thirteen fields in one shared order.
 */
package com.dravavel.fleetsafetypro.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Location implements Parcelable{
    public long id;
    public long travelId;
    public double latitud;
    public double longitud;
    public String fechaHora;
    public int speed;
    public String uuid;
    public String apiId;
    public int retries;
    public String lastDatetimeRetry;
    public String fechaHoraProceso;
    public int appId;
    public String apiTravelId;

    public Location(){}

    /**
     * Sets only trip, position, time and speed; id, uuid, retries, appId and the remote ids stay 0
     * or null.
     */
    public Location(long travelId, double latitud, double longitud, String fechaHora, int speed) {
        this.travelId = travelId;
        this.latitud = latitud;
        this.longitud = longitud;
        this.fechaHora = fechaHora;
        this.speed = speed;
    }

    /**
     * Protected, so code outside the package and subclasses reaches it through CREATOR.
     */
    protected Location(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order mirrors writeToParcel field for field. Because longs, doubles, ints and Strings differ
     * in size, any shift corrupts all later reads.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        travelId = in.readLong();
        latitud = in.readDouble();
        longitud = in.readDouble();
        fechaHora = in.readString();
        speed = in.readInt();
        uuid = in.readString();
        apiId = in.readString();
        retries =  in.readInt();
        lastDatetimeRetry = in.readString();
        fechaHoraProceso = in.readString();
        appId = in.readInt();
        apiTravelId = in.readString();
    }

    /**
     * The flags argument is not used, and no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeLong(travelId);
        parcel.writeDouble(latitud);
        parcel.writeDouble(longitud);
        parcel.writeString(fechaHora);
        parcel.writeInt(speed);
        parcel.writeString(uuid);
        parcel.writeString(apiId);
        parcel.writeInt(retries);
        parcel.writeString(lastDatetimeRetry);
        parcel.writeString(fechaHoraProceso);
        parcel.writeInt(appId);
        parcel.writeString(apiTravelId);
    }
}
