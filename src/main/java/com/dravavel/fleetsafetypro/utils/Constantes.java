/*
 * Holds shared constants: screen item indices, preference and parameter key strings, default
 * values with their allowed ranges, geofence, OBDII and push keys, date formats, and timing values
 * in milliseconds. No state is kept here. Each value is static final and set from a literal, so
 * code compiled against it inlines the primitive and string values, and a change only takes effect
 * where callers are recompiled.
 */
package com.dravavel.fleetsafetypro.utils;

public class Constantes {

    /**
     * Constantes de Aplicación
     */
    public static final int RESUME_ITEM = 3;
    /**
     * The nine item values are distinct and cover 0 through 8 with no gap, though they are
     * declared out of order (MAIN 0, TRAVELS 1, ALERTS 2, RESUME 3, HOS 4, GEOFENCES 5, OBDII 6,
     * CONSOLE 7, SETTNIGS 8). A new item must take an unused value or two items would collide.
     */
    public static final int CONSOLE_ITEM = 7;
    public static final int MAIN_ITEM = 0;
    public static final int TRAVELS_ITEM = 1;
    public static final int ALERTS_ITEM = 2;
    public static final int GEOFENCES_ITEM = 5;
    public static final int OBDII_ITEM = 6;
    public static final int SETTNIGS_ITEM = 8;
    public static final int HOS_ITEM = 4;
    /**
     * Equals the length of DATE_TIME_FORMAT: dd/MM/yyyy is 10 characters, the space is 1 and
     * HH:mm:ss is 8, giving 19, so changing either value without the other breaks that match.
     */
    public static final int DATETIME_FORMAT_LENGTH = 19;
    public static final String MODO_DASHBOARD = "modo.dashboard";
    public static final String DEVICE_MODE_NOTIFICATIONS = "NOTIFICATION_MODE";
    /**
     * Notification modes are the strings "0" and "1", not ints, unlike DEBUG_MODE_ON and
     * DEBUG_MODE_OFF further down.
     */
    public static final String NOTIFICATION_SILENT_MODE = "0";
    public static final String NOTIFICATION_NORMAL_MODE = "1";
    public static final int OPTION_ALERT = 1;
    public static final int OPTION_SCORE = 2;
    public static final int OPTION_VEHICLE = 3;
    /**
     * These alert keys, like PREF_OIL_KEY below, end in an underscore rather than naming a
     * complete setting.
     */
    public static final String ALERT_PREF_SPEED_KEY = "ALERT_PREF_SPEED_";
    public static final String ALERT_PREF_DRIVING_KEY = "ALERT_PREF_DRIVING_";
    public static final String ALERT_PREF_SCORE_SPEED_KEY = "ALERT_PREF_SCORE_SPEED_";
    public static final String ALERT_PREF_SCORE_DRIVING_KEY = "ALERT_PREF_SCORE_DRIVING_";
    public static final String ALERT_PREF_SCORE_TURN_KEY = "ALERT_PREF_SCORE_TURN_";
    public static final String ALERT_PREF_SCORE_BRAKING_KEY = "ALERT_PREF_SCORE_BRAKING_";
    public static final String ALERT_PREF_SCORE_ACCELERATION_KEY = "ALERT_PREF_SCORE_ACCELERATION_";
    public static final String PREF_OIL_KEY = "PREF_OIL_";
    /**
     * Defaults are strings while the matching ranges below are ints, so a caller must parse a
     * default before comparing it. Each default lies inside its range, for example speed 50 within
     * 40 to 130 and driving 4 within 1 to 5.
     */
    public static final String MAX_SCORE_DEFAULT = "1";
    public static final String MAX_DRIVING_DEFAULT = "4";
    public static final String MAX_SPEED_DEFAULT = "50";
    public static final String OIL_DEFAULT = "20";
    /**
     * Ranges come in min and max pairs. The score default of 1 sits exactly on its lower bound of
     * 1, while the oil default of 20 lies well within 10 to 100.
     */
    public static final int SCORE_MIN_RANGE = 1;
    public static final int SCORE_MAX_RANGE = 10;
    public static final int DRIVING_MIN_RANGE = 1;
    public static final int DRIVING_MAX_RANGE = 5;
    public static final int SPEED_MIN_RANGE = 40;
    public static final int SPEED_MAX_RANGE = 130;
    public static final int OIL_MIN_RANGE = 10;
    public static final int OIL_MAX_RANGE = 100;

    /**
     * Constantes para Geofences
     */
    public static final String GEOFENCE_NEW_EVENT_KEY = "GEOFENCE_NEW_EVENT_KEY";
    /**
     * The enter and exit event texts below are different strings, so either value alone tells the
     * two events apart.
     */
    public static final String GEOFENCE_ID_KEY = "GEOFENCE_ID_KEY";
    public static final String LAST_GEOFENCE_EVENT_KEY = "LAST_GEOFENCE_EVENT_KEY";
    public static final String GEOFENCE_ENTER_EVENT = "ENTRADA EN BASE";
    public static final String GEOFENCE_EXIT_EVENT = "SALIDA DE BASE";

    /**
     * Constantes para OBDII
     */
    public static final String OBDII_STATUS_INDICATOR = "OBDII_STATUS_INDICATOR";
    public static final String OBDII_CONNECTED = "OBDII_CONNECTED";
    public static final String OBDII_CONNECTED_KEY = "OBDII_CONNECTED_KEY";

    /**
     * Constantes para Mapas
     */
    public static final String PARAM_MODO_REPORTE_POSICIONES = "modo.reporte.posiciones";
    /**
     * Dotted lowercase names are parameter keys, unlike the uppercase key strings used elsewhere
     * in this class.
     */
    public static final String PARAM_FRANJA_HORARIA_TRACK = "franja.horaria.reporte.posiciones";
    public static final String LAST_DEPURATION = "LAST_DEPURATION";
    /**
     * Thirty days stands for a month as a fixed count, so it does not follow calendar month
     * lengths.
     */
    public static final int MONTH_IN_DAYS = 30;
    public static final int MAX_DIFF_SPEED_TIME = 6;
    public static final double MAX_DIFF_KMS_PER_HOUR_BY_SECOND = 8.33;
    public static final int LATLNG_ARRAY_MIN_POSITIONS = 1;
    public static final String DISABLED_GPS = "DISABLED";

    /**
     * Constantes para Parámetros de LT
     */
    public static final String PARAM_LT_CONSUMO_COMBUSTIBLE = "safety.kms.litro.combustible";
    /**
     * The four score weighting keys (braking, acceleration, speeding, excess driving) all share
     * the safety.ponderacion.score prefix.
     */
    public static final String PARAM_LT_PONDERACION_SCORE_FRENADA_BRUSCA = "safety.ponderacion.score.frenada.brusca";
    public static final String PARAM_LT_PONDERACION_SCORE_ACELERACION_BRUSCA = "safety.ponderacion.score.aceleracion.brusca";
    public static final String PARAM_LT_PONDERACION_SCORE_EXCESO_VELOCIDAD = "safety.ponderacion.score.exceso.velocidad";
    public static final String PARAM_LT_PONDERACION_SCORE_EXCESO_MANEJO = "safety.ponderacion.score.exceso.manejo";
    public static final String PARAM_LT_HABILITA_EDICION = "safety.habilita.edicion.parametros";
    public static final String PARAM_LT_HABILITA_INICIO_VIAJE_MANUAL = "safety.muestra.boton.inicio.trackeo";
    public static final String PARAM_LT_VELOCIDAD_MAXIMA = "safety.velocidad.maxima.permitida";
    public static final String PARAM_LT_EXCESO_MANEJO = "safety.horas.exceso.manejo";

    public static final String ELM_METRICS_KEY = "ELM_METRICS_KEY";
    public static final String ELM_CONFIGURATION_KEY = "ELM_CONFIGURATION_KEY";

    /**
     * "True" and "False" start with capitals, so a caller testing them with equals must match that
     * case exactly.
     */
    public static final String YES = "True";
    public static final String NO = "False";

    public static final String SYNC_KEY = "LAST_SYNC";
    public static final String LAST_METRICS = "LAST_METRICS";

    /**
     * Two separate limits that both happen to be 5, so changing one does not change the other.
     */
    public static final int MAX_ENTITY_RETRIES = 5;
    public static final int MAX_ATTEMPS = 5;

    public static final String TRAVEL = "travel";
    public static final String USER = "user";

    public static final String DEFAULT_AVATAR = "http://api.fleetvendor.example:8081/img/avatar.jpg";
    public static final String FB_ID = "id";
    public static final String FB_AVATAR_URL = "https://graph.facebook.com/";
    public static final String FB_AVATAR_URL_DETAILS = "/picture?type=square&width=400&height=400";
    public static final String FB_EMAIL = "email";
    public static final String FB_GENDER = "gender";
    public static final String FB_AGE_RANGE = "age_range";
    public static final String FB_COVER = "cover";
    public static final String FB_NAME = "name";
    public static final String FB_FIELDS = "fields";
    public static final String FB_LAST_NAME = "last_name";
    public static final String FB_FIRST_NAME = "first_name";

    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.dravavel.fleetsafetypro";

    public static final String DRAVAVEL_URL = "http://www.fleetvendor.example";
    public static final String DRAVAVEL_EMAIL_SUPPORT = "support@fleetvendor.example";
    public static final String DRAVAVEL_PLATFORM = "http://web.fleetvendor.example/";

    // UUID
    public static final String UUID = "UUID";

    // Key para obtener el Unique Device Identification
    public static final String IMEI = "deviceid";

    // Viajes
    public static final String START_TRAVEL = "START_TRAVEL";
    public static final String IS_SPEEDING = "IS_SPEEDING";
    public static final String LAST_HOS_REGISTERED = "LAST_HOS_REGISTERED";
    public static final String HOS_BREAK_OK = "HOS_BREAK_OK";
    public static final String START_TIME = "START_TIME";
    public static final String LOCATION_KEY = "LAST_LOCATIONS";
    public static final String LAST_LOG_KEY = "LAST_LOG_KEY";
    public static final String PARAMETERS_KEY = "parameters";
    public static final String IS_SYNC = "IS_SYNC";
    public static final String EMPLOYEES_KEY = "EMPLOYEES";

    // Intervalo de actualización de localización
    public static final long UPDATE_INTERVAL = 5000;
    // Intervalo mas rápido para recibir actualizaciones
    public static final long FASTEST_INTERVAL = 3000;

    public static final int REQUEST_CHECK_SETTINGS = 100;

    // PUSH
    public static final String PUSH_BROADCAST = "PUSH";
    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";
    public static final String PUSH_ACTION = "PUSH_ACTION";
    public static final String PUSH_ACTION_START_TRAVEL = "INICIO_VIAJE";

    public static final String SELECTED_LANGUAGE = "LANGUAGE";
    public static final String RUNNING = "RUNNING";

    /**
     * ONE_MINUTE is in milliseconds, 60 × 1000. That is the same unit as UPDATE_INTERVAL (5000,
     * five seconds) and FASTEST_INTERVAL (3000, three seconds) above, whose faster value stays
     * below the regular one.
     */
    public static final long ONE_MINUTE = 60000;
    public static final String EMPTY = "";
    /**
     * Eight characters in the HH:mm:ss shape, all zeros, so it matches a countdown formatted that
     * way once it reaches zero.
     */
    public static final String FINISH_COUNTDOWN = "00:00:00";
    /**
     * In these patterns MM is month and mm is minute, and HH is the 24-hour clock, so five past
     * one in the afternoon prints as 13:05, not 01:05.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    public static final String SUMMARY_TIME_FORMAT = "HH:mm";
    /**
     * Debug flags are ints 1 and 0, whereas the notification modes above are strings.
     */
    public static final int DEBUG_MODE_ON = 1;
    public static final int DEBUG_MODE_OFF = 0;

    public static final int SAFETY_APP_ID = 4;

    /**
     * Every HOS key here shares the hos. prefix and uses the same dotted form as the PARAM_ keys.
     */
    public static final String HOS_WORKING_DAY = "hos.horas.jornada.laboral";
    public static final String HOS_MINUTES_DRIVING_WORK_DAY = "hos.minutos.manejo.diario.total";
    public static final String HOS_MINUTES_CONTINUOUS_DRIVING = "hos.minutos.manejo.diario.continuo";
    public static final String HOS_HOURS_WEEKLY_DRIVING = "hos.horas.manejo.semanal";
    public static final String HOS_BREAKING_MINUTES = "hos.minutos.descanso.diario";
    public static final String HOS_HOURS_NIGHT_REST = "hos.horas.descanso.nocturno";
    public static final String HOS_JORNADA_LABORAL = "hos.genera.jornada.laboral";

    public static final String KEY_MODE_REPORT_POSITION_SELECTED = "KEY_MODE_REPORT_POSITION_SELECTED";
}
