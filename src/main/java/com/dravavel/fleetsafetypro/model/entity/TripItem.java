/*
 * Pairs a description with a value, both Strings, for a single trip detail.
 */
package com.dravavel.fleetsafetypro.model.entity;

public class TripItem {
    public String descrip;
    public String value;

    public TripItem() {}

    public TripItem(String descrip, String value) {
        this.descrip = descrip;
        this.value = value;
    }
}
