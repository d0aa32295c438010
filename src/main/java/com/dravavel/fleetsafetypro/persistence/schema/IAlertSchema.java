/*
 * Holds the FS_ALERT table name, its column names, a projection array and the CREATE statement,
 * all as interface constants. Each alert row must belong to an FS_TRAVEL row through travel_id. It
 * also carries the travel's server id in api_travel_id, its own api_id and the retry fields.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface IAlertSchema {
    String ALERT_TABLE = "FS_ALERT";
    String COLUMN_ID = "id";
    String COLUMN_TRAVEL_ID = "travel_id";
    String COLUMN_TIPO_ID = "tipo_id";
    String COLUMN_FECHA_HORA = "fecha_hora";
    String COLUMN_POINTS = "points";
    String COLUMN_UUID = "uuid";
    String COLUMN_LOCATION_ID = "location_id";
    String COLUMN_LATITUD = "latitud";
    String COLUMN_LONGITUD = "longitud";
    String COLUMN_FECHA_HORA_PROCESO = "fecha_hora_proceso";
    String COLUMN_API_ID = "api_id";
    String COLUMN_API_TRAVEL_ID = "api_travel_id";
    String COLUMN_APP_ID = "app_id";
    String COLUMN_RETRIES = "retries";
    String COLUMN_LAST_RETRY = "last_datetime_retry";

    /**
     * Names the same 15 columns as the CREATE statement but in a different order, since api_id,
     * app_id and the retry pair move, so cursor indexes read with this projection follow this
     * array, not the table.
     */
    String[] ALERT_COLUMNS = {
            COLUMN_ID,
            COLUMN_TRAVEL_ID,
            COLUMN_TIPO_ID,
            COLUMN_FECHA_HORA,
            COLUMN_POINTS,
            COLUMN_UUID,
            COLUMN_LOCATION_ID,
            COLUMN_LATITUD,
            COLUMN_LONGITUD,
            COLUMN_FECHA_HORA_PROCESO,
            COLUMN_API_ID,
            COLUMN_APP_ID,
            COLUMN_API_TRAVEL_ID,
            COLUMN_RETRIES,
            COLUMN_LAST_RETRY
    };

    /**
     * IF NOT EXISTS makes the statement a no-op on an existing table, so a column added here
     * reaches only new databases. travel_id, fecha_hora, latitud and longitud must be given on
     * insert, and retries starts at 0. Deleting the parent travel removes its alerts only while
     * SQLite foreign-key enforcement is on.
     */
    String ALERT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ALERT_TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COLUMN_TRAVEL_ID + " INTEGER NOT NULL," +
            COLUMN_TIPO_ID + " INTEGER," +
            COLUMN_FECHA_HORA + " TEXT NOT NULL," +
            COLUMN_POINTS + " INTEGER," +
            COLUMN_UUID + " TEXT," +
            COLUMN_LOCATION_ID + " INTEGER," +
            COLUMN_LATITUD + " TEXT NOT NULL," +
            COLUMN_LONGITUD + " TEXT NOT NULL," +
            COLUMN_RETRIES + " INTEGER DEFAULT 0," +
            COLUMN_LAST_RETRY + " TEXT," +
            COLUMN_FECHA_HORA_PROCESO + " TEXT," +
            COLUMN_API_ID + " TEXT," +
            COLUMN_API_TRAVEL_ID + " TEXT," +
            COLUMN_APP_ID + " INTEGER," +
            "FOREIGN KEY (" + COLUMN_TRAVEL_ID + ") references " + ITravelSchema.TRAVEL_TABLE + "(" + ITravelSchema.COLUMN_ID + ") ON DELETE CASCADE)";
}
