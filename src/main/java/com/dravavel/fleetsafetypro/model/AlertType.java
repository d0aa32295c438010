/*
 * Integer codes 0 to 9 for trip alerts: trip start and end, driving-behaviour events, a panic
 * button, and geofence entry and exit.
 */
package com.dravavel.fleetsafetypro.model;

public class AlertType {

    public static final int TYPE_INICIO_VIAJE = 0;
    public static final int TYPE_FIN_VIAJE = 1;

    public static final int TYPE_EXCESO_VELOCIDAD = 2;
    public static final int TYPE_ACELERACION_BRUSCA = 3;
    public static final int TYPE_EXCESO_MANEJO = 4;

    public static final int TYPE_FRENADA_BRUSCA = 5;
    public static final int TYPE_GIRO_BRUSCO = 6;

    public static final int TYPE_PANIC_BUTTON = 7;
    public static final int TYPE_ENTER_GEOFENCE = 8;
    public static final int TYPE_EXIT_GEOFENCE = 9;

}
