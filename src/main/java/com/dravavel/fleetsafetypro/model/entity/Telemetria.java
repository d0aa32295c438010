/*
 * Holds one telemetry reading, made of an int id, a value and a complete value, and passes it
 * through a Parcel. Only the two-argument constructor normalizes value; setValue and the Parcel
 * path store text as given. completeValue is set only through its setter or a Parcel.
 */
package com.dravavel.fleetsafetypro.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravavel.fleetsafetypro.helper.StringHelper;

public class Telemetria implements Parcelable {
    private int id;
    private String value;
    private String completeValue;

    /**
     * Keeps only digits, commas and minus signs, then turns commas into dots, so "12,5 km/h"
     * becomes "12.5" and "-7 Cº" becomes "-7". Dots are dropped, so "-3.7" becomes "-37". Empty
     * input is stored unchanged.
     */
    public Telemetria(int id, String value) {
        this.id = id;
        this.value = (!StringHelper.isEmpty(value)) ? value.replaceAll("[^\\d,-]","").replace(",",".") : value;
    }

    /**
     * Leaves id at 0 and both texts null.
     */
    public Telemetria(){}

    public Telemetria(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<Telemetria> CREATOR = new Parcelable.Creator<Telemetria>() {
        public Telemetria createFromParcel(Parcel in) {
            return new Telemetria(in);
        }

        public Telemetria[] newArray(int size) {
            return new Telemetria[size];
        }
    };

    /**
     * Reads id, value and completeValue in the order writeToParcel writes them.
     */
    private void readFromParcel(Parcel in) {
        id = in.readInt();
        value = in.readString();
        completeValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(value);
        parcel.writeString(completeValue);
    }

    public String getCompleteValue() {
        return completeValue;
    }

    public void setCompleteValue(String completeValue) {
        this.completeValue = completeValue;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Stores the text unchanged, without the filtering the constructor applies.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
