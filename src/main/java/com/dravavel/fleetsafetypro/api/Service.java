package com.dravavel.fleetsafetypro.api;

/**
 * Address of the fleet's REST server. A request goes to WS_URL joined with one of the paths, so
 * WS_URL ends with '/' and the paths have no leading '/'.
 */
public class Service {

    /**
     * Not final: AppController sets it at start from the string resource ws_url.
     */
    public static String WS_URL;

    public static final String WS_CHECK_VERSION = "api/app/version";
    public static final String WS_LOGIN = "api/usuario/login";
    public static final String WS_REGISTRATION = "api/usuario/registro";
    public static final String WS_RESET_PASSWORD = "api/usuario/clave/reset";
    public static final String WS_CONFIRM_RESET_PASSWORD = "api/usuario/clave/confirmar";
    public static final String WS_EDIT_PROFILE = "api/usuario/perfil";
    public static final String WS_USER_TOKEN = "api/usuario/token";
    public static final String WS_RESEND_ACTIVATE = "api/usuario/activacion/reenviar";
    public static final String WS_ASSOCIATE_EMPLOYEE = "api/empleado/asociar";
    public static final String WS_GET_EMPLOYEES = "api/empleados";
    public static final String WS_GET_VEHICLES = "api/vehiculos";
    public static final String WS_GET_PARAMETERS = "api/parametros";
    public static final String WS_GET_GEOCERCAS = "api/geocercas";
    public static final String WS_POST_TRAVEL = "api/viaje";
    public static final String WS_UPDATE_TRAVEL = "api/viaje/fin";
    public static final String WS_DELETE_TRAVEL = "api/viaje/baja";
    public static final String WS_POST_LOCATIONS = "api/ubicacion";
    public static final String WS_POST_ALERT = "api/alerta";
    public static final String WS_POST_METRICS = "api/metrica";
    public static final String WS_SEND_EMAIL = "api/correo";
    public static final String WS_POST_HOS_EVENT = "api/hos/evento";
    public static final String WS_CREATE_HOS = "api/hos/jornada";
    public static final String WS_VALIDATE_HOS = "api/hos/jornada/validar";
    public static final String WS_GET_LAST_MONTH_HOS_RESUME = "api/hos/jornada/mes";
    public static final String WS_GET_SERVER_TIME = "api/fecha-hora";
}
