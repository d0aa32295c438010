/*
 * Tracking modes whose integer keys 0 to 3 follow declaration order.
 */
package com.dravavel.fleetsafetypro.model;

public enum  TrackingModeType {

    NoTracking(0), ManualTracking(1), TimeZoneTracking(2), GeofencingTracking(3);

    private final int key;

    private TrackingModeType(int key) {
        this.key = key;
    }

    public int getValue(){
        return key;
    }
}
