/*
 * Holds the FS_TRAVEL table name, its 23 column names, two projection arrays and the CREATE
 * statement. FS_TRAVEL is the parent table: FS_ALERT, FS_LOCATION and FS_METRIC reference its id
 * with ON DELETE CASCADE through TRAVEL_TABLE and COLUMN_ID. Changes to those two constants
 * therefore carry into their CREATE strings too.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface ITravelSchema {
    String TRAVEL_TABLE = "FS_TRAVEL";
    String COLUMN_ID = "id";
    String COLUMN_USER_ID = "user_id";
    String COLUMN_FECHA_HORA = "fecha_hora";
    String COLUMN_FECHA_HORA_PROCESO_FIN = "fecha_hora_proceso_fin";
    String COLUMN_SCORE_BRAKING = "score_braking";
    String COLUMN_SCORE_ACCELETATION = "score_acceleration";
    String COLUMN_SCORE_MAX_SPEED = "score_max_speed";
    String COLUMN_SCORE_TURN = "score_turn";
    String COLUMN_SCORE_MAX_DRIVING = "score_driving";
    String COLUMN_SCORE_GENERAL = "score_general";
    String COLUMN_START_TIME = "start_time";
    String COLUMN_END_TIME = "end_time";
    String COLUMN_TOTAL_TIME = "total_time";
    String COLUMN_TOTAL_DISTANCE = "total_distance";
    String COLUMN_EMPLOYEE_ID = "employee_id";
    String COLUMN_EMPRESA_ID = "empresa_id";
    String COLUMN_VEHICULO_ID = "vehiculo_id";
    String COLUMN_UUID = "uuid";
    String COLUMN_API_ID = "api_id";
    String COLUMN_APP_ID = "app_id";
    String COLUMN_FECHA_HORA_PROCESO = "fecha_hora_proceso";
    String COLUMN_RETRIES = "retries";
    String COLUMN_LAST_RETRY = "last_datetime_retry";


    /**
     * Lists all 23 columns. fecha_hora_proceso and fecha_hora_proceso_fin come before retries and
     * last_datetime_retry, the reverse of the CREATE order, so cursor positions follow this array.
     */
    String[] TRAVEL_COLUMNS = {
        COLUMN_ID,
        COLUMN_USER_ID,
        COLUMN_FECHA_HORA,
        COLUMN_SCORE_MAX_SPEED,
        COLUMN_SCORE_ACCELETATION,
        COLUMN_SCORE_BRAKING,
        COLUMN_SCORE_TURN,
        COLUMN_SCORE_MAX_DRIVING,
        COLUMN_SCORE_GENERAL,
        COLUMN_START_TIME,
        COLUMN_END_TIME,
        COLUMN_TOTAL_TIME,
        COLUMN_TOTAL_DISTANCE,
        COLUMN_EMPLOYEE_ID,
        COLUMN_EMPRESA_ID,
        COLUMN_VEHICULO_ID,
        COLUMN_UUID,
        COLUMN_API_ID,
        COLUMN_APP_ID,
        COLUMN_FECHA_HORA_PROCESO,
        COLUMN_FECHA_HORA_PROCESO_FIN,
        COLUMN_RETRIES,
        COLUMN_LAST_RETRY
    };

    /**
     * A narrower projection of 13 columns. It leaves out the six score columns, end_time,
     * total_time, total_distance and fecha_hora_proceso_fin, so a travel read through it has none
     * of those values.
     */
    String[] TRAVEL_POST_COLUMNS = {
            COLUMN_ID,
            COLUMN_USER_ID,
            COLUMN_FECHA_HORA,
            COLUMN_START_TIME,
            COLUMN_EMPLOYEE_ID,
            COLUMN_EMPRESA_ID,
            COLUMN_VEHICULO_ID,
            COLUMN_UUID,
            COLUMN_API_ID,
            COLUMN_APP_ID,
            COLUMN_FECHA_HORA_PROCESO,
            COLUMN_RETRIES,
            COLUMN_LAST_RETRY
    };



    /**
     * Besides the generated id, fecha_hora and start_time are the only required fields. The six
     * scores are INTEGER, while the times and total_distance are TEXT. app_id defaults to 4 and
     * retries to 0. AUTOINCREMENT never reuses a deleted id, so a later travel never takes over
     * the id that old alert, location or metric rows still point to.
     */
    String TRAVEL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TRAVEL_TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COLUMN_USER_ID + " INTEGER," +
            COLUMN_FECHA_HORA + " TEXT NOT NULL," +
            COLUMN_SCORE_MAX_SPEED + " INTEGER," +
            COLUMN_SCORE_ACCELETATION + " INTEGER," +
            COLUMN_SCORE_BRAKING + " INTEGER," +
            COLUMN_SCORE_TURN + " INTEGER," +
            COLUMN_SCORE_MAX_DRIVING + " INTEGER," +
            COLUMN_SCORE_GENERAL + " INTEGER," +
            COLUMN_START_TIME + " TEXT NOT NULL," +
            COLUMN_END_TIME + " TEXT," +
            COLUMN_TOTAL_TIME + " TEXT," +
            COLUMN_TOTAL_DISTANCE + " TEXT," +
            COLUMN_EMPLOYEE_ID + " INTEGER," +
            COLUMN_EMPRESA_ID + " INTEGER," +
            COLUMN_VEHICULO_ID + " INTEGER," +
            COLUMN_UUID + " TEXT," +
            COLUMN_API_ID + " TEXT," +
            COLUMN_APP_ID + " INTEGER DEFAULT 4," +
            COLUMN_RETRIES + " INTEGER DEFAULT 0," +
            COLUMN_LAST_RETRY + " TEXT," +
            COLUMN_FECHA_HORA_PROCESO + " TEXT," +
            COLUMN_FECHA_HORA_PROCESO_FIN + " TEXT)";
}
