/*
 * Holds the FS_GEOFENCE table name, column names, projection and CREATE statement. The table has
 * no travel or user link, so its rows stand alone.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface IGeofenceSchema {
    String GEOFENCE_TABLE = "FS_GEOFENCE";
    String COLUMN_ID = "id";
    String COLUMN_GEOFENCE_ID = "id_geofence";
    String COLUMN_LATITUD = "latitud";
    String COLUMN_LONGITUD = "longitud";
    String COLUMN_DESCRIPCION = "descripcion";
    String COLUMN_RADIO = "radio";
    String COLUMN_ESTADO = "estado";
    String COLUMN_ULTIMA_ACTUALIZACION = "ultima_actualizacion";

    String[] GEOFENCE_COLUMNS = {
            COLUMN_ID,
            COLUMN_GEOFENCE_ID,
            COLUMN_LATITUD,
            COLUMN_LONGITUD,
            COLUMN_DESCRIPCION,
            COLUMN_RADIO,
            COLUMN_ESTADO,
            COLUMN_ULTIMA_ACTUALIZACION
    };

    /**
     * Inserts must supply id_geofence, latitud and longitud, and estado defaults to -1 when
     * omitted. Coordinates and radio use TEXT affinity, so numbers written to them are stored as
     * text.
     */
    String GEOFENCE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + GEOFENCE_TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COLUMN_GEOFENCE_ID + " TEXT NOT NULL," +
            COLUMN_LATITUD + " TEXT NOT NULL," +
            COLUMN_LONGITUD + " TEXT NOT NULL," +
            COLUMN_DESCRIPCION + " TEXT, " +
            COLUMN_RADIO + " TEXT, " +
            COLUMN_ESTADO + " INTEGER DEFAULT -1," +
            COLUMN_ULTIMA_ACTUALIZACION + " TEXT )";

}
