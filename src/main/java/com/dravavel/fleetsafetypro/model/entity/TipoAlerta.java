/*
 * Wraps an int alert type code as a Parcelable so Alerta can write and read it as a nested object.
 */
package com.dravavel.fleetsafetypro.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TipoAlerta implements Parcelable {
    public int id;

    public TipoAlerta(){}
    public TipoAlerta(int id) {
        this.id = id;
    }

    public TipoAlerta(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<TipoAlerta> CREATOR = new Parcelable.Creator<TipoAlerta>() {
        public TipoAlerta createFromParcel(Parcel in) {
            return new TipoAlerta(in);
        }
        public TipoAlerta[] newArray(int size) {
            return new TipoAlerta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The single int is the whole parcel form, and readFromParcel must read it back the same
        // way.
        parcel.writeInt(id);
    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
    }
}
