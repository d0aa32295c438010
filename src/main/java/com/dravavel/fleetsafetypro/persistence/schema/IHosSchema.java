/*
 * Holds the FS_HOS event table name, columns, projection and CREATE statement. Each row records an
 * int type, employee and vehicle ids, a timestamp, optional coordinates and retry bookkeeping, and
 * the table has no foreign key.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface IHosSchema {
    String HOS_TABLE = "FS_HOS";
    String COLUMN_ID = "id";
    String COLUMN_TYPE = "type";
    String COLUMN_UUID = "uuid";
    String COLUMN_EMPLOYEE_ID = "employee_id";
    String COLUMN_VEHICLE_ID = "vehicle_id";
    String COLUMN_FECHA_HORA = "fecha_hora";
    String COLUMN_LATITUD = "latitud";
    String COLUMN_LONGITUD = "longitud";
    String COLUMN_FECHA_HORA_PROCESO = "fecha_hora_proceso";
    String COLUMN_APP_ID = "app_id";
    String COLUMN_RETRIES = "retries";
    String COLUMN_LAST_RETRY = "last_datetime_retry";

    /**
     * Has the same 12 columns as the table, but fecha_hora, fecha_hora_proceso and app_id sit
     * elsewhere than in the CREATE order, so cursor indexes must follow this array.
     */
    String[] HOS_COLUMNS = {
        COLUMN_ID,
        COLUMN_TYPE,
        COLUMN_FECHA_HORA,
        COLUMN_UUID,
        COLUMN_EMPLOYEE_ID,
        COLUMN_VEHICLE_ID,
        COLUMN_LATITUD,
        COLUMN_LONGITUD,
        COLUMN_FECHA_HORA_PROCESO,
        COLUMN_APP_ID,
        COLUMN_RETRIES,
        COLUMN_LAST_RETRY
    };

    /**
     * Only type and fecha_hora are required on insert. Unlike in FS_ALERT, latitud and longitud
     * may be null, and retries starts at 0.
     */
    String HOS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + HOS_TABLE + " (" +
        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
        COLUMN_TYPE + " INTEGER NOT NULL," +
        COLUMN_UUID + " TEXT," +
        COLUMN_EMPLOYEE_ID + " INTEGER," +
        COLUMN_VEHICLE_ID + " INTEGER," +
        COLUMN_FECHA_HORA + " TEXT NOT NULL," +
        COLUMN_LATITUD + " TEXT," +
        COLUMN_LONGITUD + " TEXT," +
        COLUMN_RETRIES + " INTEGER DEFAULT 0," +
        COLUMN_LAST_RETRY + " TEXT," +
        COLUMN_FECHA_HORA_PROCESO + " TEXT," +
        COLUMN_APP_ID + " INTEGER" + ")";
}
