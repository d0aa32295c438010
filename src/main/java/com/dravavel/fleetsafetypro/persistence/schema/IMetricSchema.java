/*
 * Holds the FS_METRIC table name, column names, projection and CREATE statement for vehicle
 * readings tied to a travel. Unlike the alert, location and travel tables, FS_METRIC has no uuid,
 * app_id or retry columns. Its only columns beyond the travel link, vehicle, time and readings are
 * api_id and fecha_hora_proceso.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface IMetricSchema {
    String METRIC_TABLE = "FS_METRIC";
    String COLUMN_ID = "id";
    String COLUMN_TRAVEL_ID = "travel_id";
    String COLUMN_VEHICLE_ID = "vehicle_id";
    String COLUMN_FECHA_HORA = "fecha_hora";
    /**
     * The 16 reading columns, from fuel_economy through distance_since_cc, all use TEXT affinity,
     * so numeric values written to them are stored as text.
     */
    String COLUMN_FUEL_ECONOMY = "fuel_economy";
    String COLUMN_LITERS_PER_100_KMS = "liters_per_100_kms";
    String COLUMN_MILES_PER_UK_GALLON = "miles_per_uk_gallon";
    String COLUMN_LITERS_PER_HOUR = "liters_per_hour";
    String COLUMN_FUEL_CONSUMPTION = "fuel_consumption";
    String COLUMN_SPEED = "speed";
    String COLUMN_RPM = "rpm";
    String COLUMN_FUEL_LEVEL = "fuel_level";
    String COLUMN_FUEL_PRESSURE = "fuel_pressure";
    String COLUMN_THROTTLE_POSITION = "throttle_position";
    String COLUMN_FUEL_RATE = "fuel_rate";
    String COLUMN_ENGINE_LOAD = "engine_load";
    String COLUMN_INTAKE_PRESSURE = "intake_pressure";
    String COLUMN_AIR_FLOW = "air_flow";
    String COLUMN_AIR_TEMPERATURE = "air_temperature";
    String COLUMN_DISTANCE_SINCE_CC = "distance_since_cc";
    /**
     * api_id is TEXT here, as in every other table that has it except FS_HOS_RESUME, where it is
     * INTEGER NOT NULL.
     */
    String COLUMN_API_ID = "api_id";
    String COLUMN_FECHA_HORA_PROCESO = "fecha_hora_proceso";

    /**
     * Lists the FS_METRIC columns in table order.
     */
    String[] METRIC_COLUMNS = {
            COLUMN_ID,
            COLUMN_TRAVEL_ID,
            COLUMN_VEHICLE_ID,
            COLUMN_FECHA_HORA,
            COLUMN_FUEL_ECONOMY,
            COLUMN_LITERS_PER_100_KMS,
            COLUMN_MILES_PER_UK_GALLON,
            COLUMN_LITERS_PER_HOUR,
            COLUMN_FUEL_CONSUMPTION,
            COLUMN_SPEED,
            COLUMN_RPM,
            COLUMN_FUEL_LEVEL,
            COLUMN_FUEL_PRESSURE,
            COLUMN_THROTTLE_POSITION,
            COLUMN_FUEL_RATE,
            COLUMN_ENGINE_LOAD,
            COLUMN_INTAKE_PRESSURE,
            COLUMN_AIR_FLOW,
            COLUMN_AIR_TEMPERATURE,
            COLUMN_DISTANCE_SINCE_CC,
            COLUMN_API_ID,
            COLUMN_FECHA_HORA_PROCESO
    };

    /**
     * travel_id and fecha_hora are required. The foreign key makes each metric depend on an
     * FS_TRAVEL row. With SQLite foreign-key enforcement on, inserting an unknown travel_id fails
     * and deleting the travel deletes its metrics. IF NOT EXISTS leaves an existing table as it
     * is, so edits to this string only affect newly created databases.
     */
    String METRIC_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + METRIC_TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COLUMN_TRAVEL_ID + " INTEGER NOT NULL," +
            COLUMN_VEHICLE_ID + " INTEGER," +
            COLUMN_FECHA_HORA + " TEXT NOT NULL," +
            COLUMN_FUEL_ECONOMY + " TEXT," +
            COLUMN_LITERS_PER_100_KMS + " TEXT," +
            COLUMN_MILES_PER_UK_GALLON + " TEXT," +
            COLUMN_LITERS_PER_HOUR + " TEXT," +
            COLUMN_FUEL_CONSUMPTION + " TEXT," +
            COLUMN_SPEED + " TEXT," +
            COLUMN_RPM + " TEXT," +
            COLUMN_FUEL_LEVEL + " TEXT," +
            COLUMN_FUEL_PRESSURE + " TEXT," +
            COLUMN_THROTTLE_POSITION + " TEXT," +
            COLUMN_FUEL_RATE + " TEXT," +
            COLUMN_ENGINE_LOAD + " TEXT," +
            COLUMN_INTAKE_PRESSURE + " TEXT," +
            COLUMN_AIR_FLOW + " TEXT," +
            COLUMN_AIR_TEMPERATURE + " TEXT," +
            COLUMN_DISTANCE_SINCE_CC + " TEXT," +
            COLUMN_API_ID + " TEXT," +
            COLUMN_FECHA_HORA_PROCESO + " TEXT," +
            "FOREIGN KEY (" + COLUMN_TRAVEL_ID + ") references " + ITravelSchema.TRAVEL_TABLE + "(" + ITravelSchema.COLUMN_ID + ") ON DELETE CASCADE)";

}
