/*
 * Numeric codes 1 to 10 for hours-of-service events, which printEvent maps to fixed uppercase
 * Spanish labels. The first six mark the start and end of a working day, a driving stretch and a
 * break. The last four report an exceeded limit or a required break that was not met.
 */
package com.dravavel.fleetsafetypro.model;

public class HosType {

    public static final int HOS_START = 1;
    public static final int HOS_START_DRIVING = 2;
    public static final int HOS_START_BREAK= 3;
    public static final int HOS_STOP_DRIVING = 4;
    public static final int HOS_STOP_BREAK = 5;
    public static final int HOS_OFF = 6;
    public static final int HOS_MAX_DRIVING_CONTINUOUS = 7;
    public static final int HOS_WORK_DAY = 8;
    public static final int HOS_MIN_BREAK = 9;
    public static final int HOS_MAX_DRIVING_DAY = 10;

    /**
     * Each defined code has its own case. Any other value, including 0, falls to the default and
     * returns "NA".
     */
    public static String printEvent(int eventCode) {

        switch (eventCode) {
            case HosType.HOS_START:
                return "INICIO JORNADA";
            case HosType.HOS_START_DRIVING:
                return "INICIO CONDUCCIÓN";
            case HosType.HOS_START_BREAK:
                return "INICIO DESCANSO";
            case HosType.HOS_STOP_DRIVING:
                return "FIN CONDUCCIÓN";
            case HosType.HOS_STOP_BREAK:
                return "FIN DESCANSO";
            case HosType.HOS_OFF:
                return "FIN JORNADA";
            case HosType.HOS_MAX_DRIVING_CONTINUOUS:
                return "TIEMPO MÁXIMO DE CONDUCCIÓN CONTINUA EXCEDIDO";
            case HosType.HOS_WORK_DAY:
                return "TIEMPO MÁXIMO DE JORNADA DIARIA EXCEDIDO";
            case HosType.HOS_MIN_BREAK:
                return "TIEMPO MÍNIMO DE DESCANSO OBLIGATORIO NO CUMPLIDO" ;
            case HosType.HOS_MAX_DRIVING_DAY:
                return "TIEMPO MÁXIMO DE CONDUCCIÓN DIARIA EXCEDIDO";


            default:
                return "NA";
        }

    }
}
