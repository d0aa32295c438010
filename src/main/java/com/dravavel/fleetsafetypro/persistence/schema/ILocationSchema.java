/*
 * Holds the FS_LOCATION table name, columns, projection and CREATE statement. Each row is a
 * coordinate pair with speed and time, tied to an FS_TRAVEL row by travel_id, and carries the
 * travel's server id and retry bookkeeping. In SQL the coordinate columns are named lat and long.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface ILocationSchema {
    String LOCATION_TABLE = "FS_LOCATION";
    String COLUMN_ID = "id";
    String COLUMN_TRAVEL_ID = "travel_id";
    String COLUMN_LATITUD = "lat";
    String COLUMN_LONGITUD = "long";
    String COLUMN_FECHA_HORA = "fecha_hora";
    String COLUMN_UUID = "uuid";
    String COLUMN_SPEED = "speed";
    String COLUMN_API_ID = "api_id";
    String COLUMN_API_TRAVEL_ID = "api_travel_id";
    String COLUMN_APP_ID = "app_id";
    String COLUMN_FECHA_HORA_PROCESO = "fecha_hora_proceso";
    String COLUMN_RETRIES = "retries";
    String COLUMN_LAST_RETRY = "last_datetime_retry";

    /**
     * Holds all 13 columns. speed and fecha_hora, and the process and retry fields, come in a
     * different order than in the CREATE statement.
     */
    String[] LOCATION_COLUMNS = {
            COLUMN_ID,
            COLUMN_TRAVEL_ID,
            COLUMN_LATITUD,
            COLUMN_LONGITUD,
            COLUMN_FECHA_HORA,
            COLUMN_SPEED,
            COLUMN_UUID,
            COLUMN_API_ID,
            COLUMN_API_TRAVEL_ID,
            COLUMN_APP_ID,
            COLUMN_FECHA_HORA_PROCESO,
            COLUMN_RETRIES,
            COLUMN_LAST_RETRY
    };

    /**
     * travel_id may be null; a null travel_id passes the foreign key and is untouched by the
     * cascade. latitud and longitud are required. When omitted, app_id defaults to 4 and retries
     * to 0. speed is INTEGER here, unlike the TEXT speed in FS_METRIC.
     */
    String LOCATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + LOCATION_TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COLUMN_TRAVEL_ID + " INTEGER," +
            COLUMN_LATITUD + " TEXT NOT NULL," +
            COLUMN_LONGITUD + " TEXT NOT NULL," +
            COLUMN_SPEED + " INTEGER," +
            COLUMN_FECHA_HORA + " TEXT," +
            COLUMN_UUID + " TEXT," +
            COLUMN_API_ID + " TEXT," +
            COLUMN_API_TRAVEL_ID + " TEXT," +
            COLUMN_APP_ID + " INTEGER DEFAULT 4," +
            COLUMN_RETRIES + " INTEGER DEFAULT 0," +
            COLUMN_LAST_RETRY + " TEXT," +
            COLUMN_FECHA_HORA_PROCESO + " TEXT," +
            "FOREIGN KEY (" + COLUMN_TRAVEL_ID + ") references " + ITravelSchema.TRAVEL_TABLE + "(" + ITravelSchema.COLUMN_ID + ") ON DELETE CASCADE)";
}
