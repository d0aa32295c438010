/*
 * Holds one trip as a Parcelable: user, date, start and end times, totals, six scores, employee,
 * vehicle and company ids, remote ids and retry bookkeeping. The Parcel constructor, reached
 * through CREATOR, delegates to readFromParcel. readFromParcel reads the twenty-three fields in
 * the order writeToParcel writes them.
 */
package com.dravavel.fleetsafetypro.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Travel implements Parcelable {
    public long id;
    public long userId;
    public String fechaHora;
    /**
     * Score fields are plain ints; this class computes none of them.
     */
    public int scoreMaxSpeed;
    public int scoreAcceleration;
    public int scoreTurn;
    public int scoreBraking;
    public int scoreDriving;
    public int scoreGeneral;
    /**
     * Times, duration and distance are Strings; nothing here parses or computes them.
     */
    public String startTime;
    public String endTime;
    public String totalTime;
    public String totalDistance;
    public String uuid;
    public String apiId;
    public int empleadoId;
    public int vehiculoId;
    public int empresaId;
    /**
     * retries and lastDatetimeRetry are only stored and carried here; no code in this class
     * changes them.
     */
    public int retries;
    public String lastDatetimeRetry;
    public String fechaHoraProceso;
    public String fechaHoraProcesoFin;
    public int appId;

    public Travel() {
    }

    /**
     * Fills only userId, fechaHora, startTime and uuid; scores, ids and end values stay 0 or null
     * until set elsewhere.
     */
    public Travel(long userId, String fechaHora, String startTime, String uuid) {
        this.userId = userId;
        this.fechaHora = fechaHora;
        this.startTime = startTime;
        this.uuid = uuid;
    }

    public Travel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<Travel> CREATOR = new Parcelable.Creator<Travel>() {
        public Travel createFromParcel(Parcel in) {
            return new Travel(in);
        }
        public Travel[] newArray(int size) {
            return new Travel[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel emits them. Adding a field to one method but
     * not the other misaligns every later read.
     */
    private void readFromParcel(Parcel in) {
        id =  in.readLong();
        userId =  in.readLong();
        fechaHora = in.readString();
        scoreMaxSpeed = in.readInt();
        scoreAcceleration = in.readInt();
        scoreTurn = in.readInt();
        scoreBraking = in.readInt();
        scoreDriving = in.readInt();
        scoreGeneral = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        totalTime = in.readString();
        totalDistance = in.readString();
        uuid = in.readString();
        apiId = in.readString();
        empleadoId = in.readInt();
        vehiculoId = in.readInt();
        empresaId =  in.readInt();
        retries =  in.readInt();
        lastDatetimeRetry = in.readString();
        fechaHoraProceso = in.readString();
        fechaHoraProcesoFin = in.readString();
        appId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(userId);
        parcel.writeString(fechaHora);
        parcel.writeInt(scoreMaxSpeed);
        parcel.writeInt(scoreAcceleration);
        parcel.writeInt(scoreTurn);
        parcel.writeInt(scoreBraking);
        parcel.writeInt(scoreDriving);
        parcel.writeInt(scoreGeneral);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(totalTime);
        parcel.writeString(totalDistance);
        parcel.writeString(uuid);
        parcel.writeString(apiId);
        parcel.writeInt(empleadoId);
        parcel.writeInt(vehiculoId);
        parcel.writeInt(empresaId);
        parcel.writeInt(retries);
        parcel.writeString(lastDatetimeRetry);
        parcel.writeString(fechaHoraProceso);
        parcel.writeString(fechaHoraProcesoFin);
        parcel.writeInt(appId);
    }
}
