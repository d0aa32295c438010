/*
 * Holds the FS_HOS_STRETCH table name, columns, projection and CREATE statement. A stretch row
 * spans fecha_hora_inicio to an optional fecha_hora_fin with a TEXT duracion, for one employee and
 * vehicle, and has no foreign key.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface IHosStretchSchema {

    String HOS_STRETCH_TABLE = "FS_HOS_STRETCH";
    String COLUMN_ID = "id";
    String COLUMN_TYPE = "type";
    String COLUMN_FECHA = "fecha";
    String COLUMN_FECHA_HORA_INICIO = "fecha_hora_inicio";
    String COLUMN_FECHA_HORA_FIN = "fecha_hora_fin";
    String COLUMN_UUID = "uuid";
    String COLUMN_EMPLOYEE_ID = "employee_id";
    String COLUMN_VEHICLE_ID = "vehicle_id";
    String COLUMN_DURACION = "duracion";
    String COLUMN_FECHA_HORA_PROCESO = "fecha_hora_proceso";
    String COLUMN_APP_ID = "app_id";
    String COLUMN_RETRIES = "retries";
    String COLUMN_LAST_RETRY = "last_datetime_retry";

    /**
     * Holds all 13 columns with the date fields grouped right after type, while the CREATE
     * statement puts uuid, employee and vehicle first, so projection indexes differ from table
     * positions.
     */
    String[] HOS_STRETCH_COLUMNS = {
            COLUMN_ID,
            COLUMN_TYPE,
            COLUMN_FECHA,
            COLUMN_FECHA_HORA_INICIO,
            COLUMN_FECHA_HORA_FIN,
            COLUMN_UUID,
            COLUMN_EMPLOYEE_ID,
            COLUMN_VEHICLE_ID,
            COLUMN_DURACION,
            COLUMN_FECHA_HORA_PROCESO,
            COLUMN_APP_ID,
            COLUMN_RETRIES,
            COLUMN_LAST_RETRY
    };

    /**
     * type, fecha and fecha_hora_inicio are required, while fecha_hora_fin and duracion may be
     * null. A row can therefore be inserted before those two are known and filled in by a later
     * update. retries defaults to 0.
     */
    String HOS_STRETCH_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + HOS_STRETCH_TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COLUMN_TYPE + " INTEGER NOT NULL," +
            COLUMN_UUID + " TEXT," +
            COLUMN_EMPLOYEE_ID + " INTEGER," +
            COLUMN_VEHICLE_ID + " INTEGER," +
            COLUMN_FECHA + " TEXT NOT NULL," +
            COLUMN_FECHA_HORA_INICIO + " TEXT NOT NULL," +
            COLUMN_FECHA_HORA_FIN + " TEXT," +
            COLUMN_DURACION + " TEXT," +
            COLUMN_RETRIES + " INTEGER DEFAULT 0," +
            COLUMN_LAST_RETRY + " TEXT," +
            COLUMN_FECHA_HORA_PROCESO + " TEXT," +
            COLUMN_APP_ID + " INTEGER" +  ")";
}
