/*
 * Stores Metrica records in the FS_METRIC table and reads them back, turning the entity's list of
 * Telemetria entries into one column per telemetry type and back again. On insert, addMetric has
 * setContentValue build the full row into the mInitialValues field, with getTelemetryValue picking
 * each type's value from the list, and getContentValue then hands that row to the inherited
 * insert. On read, cursorToEntity rebuilds an entity from whichever known columns the cursor
 * holds. updateMetric changes only the api_id and fecha_hora_proceso columns of an existing row,
 * selected by its id. The row field is rebuilt on every insert, so setContentValue must run before
 * getContentValue.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.TelemetriaType;
import com.dravavel.fleetsafetypro.model.entity.Metrica;
import com.dravavel.fleetsafetypro.model.entity.Telemetria;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.IMetricDAO;
import com.dravavel.fleetsafetypro.persistence.schema.IMetricSchema;

import java.util.ArrayList;

public class MetricDAO extends DbContentProvider implements IMetricSchema, IMetricDAO {
    /**
     * Holds the row built by the latest setContentValue call and is replaced on every addMetric;
     * it is read only through getContentValue.
     */
    private ContentValues mInitialValues;

    public MetricDAO(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Returns whatever the inherited insert returns, or -1 when SQLite rejects the row with a
     * constraint exception; any other exception reaches the caller.
     */
    @Override
    public long addMetric(Metrica metrica) {
        // Must come first: getContentValue only returns the field that this call fills.
        setContentValue(metrica);
        try {
            return super.insert("FS_METRIC",
                    getContentValue());
        } catch (SQLiteConstraintException constraint) {
            // A constraint violation is reported as -1 instead of an exception, so callers must
            // check the result rather than catch.
            return -1;
        }
    }

    /**
     * Writes only the two fields given, so a non-empty field overwrites its column and an empty
     * one leaves it alone; for example apiId "A7" with an empty fechaHoraProceso puts only api_id.
     * A null metric, or one with both fields empty, returns 0 without touching the database.
     */
    @Override
    public int updateMetric(Metrica metric) {
        int rowsAffected = 0;
        if (metric != null && (!StringHelper.isEmpty(metric.apiId) || !StringHelper.isEmpty(metric.fechaHoraProceso))) {
            ContentValues cv = new ContentValues();
            if (!StringHelper.isEmpty(metric.apiId))
                cv.put("api_id", metric.apiId);
            if (!StringHelper.isEmpty(metric.fechaHoraProceso))
                cv.put("fecha_hora_proceso", metric.fechaHoraProceso);

            // The row is chosen by concatenating the numeric id into the where clause, with no
            // selection arguments; the result is 0 when no row has that id.
            rowsAffected = super.update("FS_METRIC", cv, "id=" + metric.id, null);
        }
        return rowsAffected;
    }

    /**
     * Reads each column only if the cursor holds it, so a narrower projection leaves the missing
     * fields at their defaults. Telemetry entries are appended in the fixed order of the checks
     * below, not in cursor order, and a present column adds an entry even when its value is SQL
     * NULL, since getString then yields null.
     */
    @Override
    protected Metrica cursorToEntity(Cursor cursor) {
        Metrica metrica = new Metrica();
        // The list is created before the null check, so callers get a non-null list even for a
        // null cursor.
        metrica.telemetria = new ArrayList<>();

        if (cursor != null) {

            // getColumnIndex gives -1 for an absent column; checking it first keeps
            // getColumnIndexOrThrow from throwing for columns left out of the query.
            if (cursor.getColumnIndex("id") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("id");
                metrica.id = cursor.getLong(columnIndex);
            }

            if (cursor.getColumnIndex("travel_id") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("travel_id");
                metrica.travelId = cursor.getLong(columnIndex);
            }

            if (cursor.getColumnIndex("vehicle_id") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("vehicle_id");
                // Unlike the long ids above, vehicle_id is read as an int.
                metrica.vehiculoId = cursor.getInt(columnIndex);
            }

            if (cursor.getColumnIndex("fecha_hora") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("fecha_hora");
                metrica.fechaHora = cursor.getString(columnIndex);
            }

            if (cursor.getColumnIndex("fuel_economy") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("fuel_economy");
                // Each telemetry column is paired with one TelemetriaType; setContentValue uses
                // the same pairs, so a new column must be added in both places or it will be
                // written but never read, or the reverse.
                metrica.telemetria.add(new Telemetria(TelemetriaType.FuelEcconomyType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("liters_per_100_kms") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("liters_per_100_kms");
                metrica.telemetria.add(new Telemetria(TelemetriaType.LitersPer100KmType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("miles_per_uk_gallon") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("miles_per_uk_gallon");
                metrica.telemetria.add(new Telemetria(TelemetriaType.MilesPerUKGallonType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("liters_per_hour") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("liters_per_hour");
                metrica.telemetria.add(new Telemetria(TelemetriaType.LitersPerHourType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("fuel_consumption") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("fuel_consumption");
                metrica.telemetria.add(new Telemetria(TelemetriaType.FuelConsumptionType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("speed") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("speed");
                metrica.telemetria.add(new Telemetria(TelemetriaType.SpeedType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("rpm") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("rpm");
                metrica.telemetria.add(new Telemetria(TelemetriaType.RPMType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("fuel_level") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("fuel_level");
                metrica.telemetria.add(new Telemetria(TelemetriaType.FuelLevelType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("fuel_pressure") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("fuel_pressure");
                metrica.telemetria.add(new Telemetria(TelemetriaType.FuelPressureType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("throttle_position") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("throttle_position");
                metrica.telemetria.add(new Telemetria(TelemetriaType.ThrottlePositionType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("fuel_rate") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("fuel_rate");
                metrica.telemetria.add(new Telemetria(TelemetriaType.EngineFuelRateType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("engine_load") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("engine_load");
                metrica.telemetria.add(new Telemetria(TelemetriaType.EngineLoadType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("intake_pressure") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("intake_pressure");
                metrica.telemetria.add(new Telemetria(TelemetriaType.IntakePressureType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("air_flow") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("air_flow");
                metrica.telemetria.add(new Telemetria(TelemetriaType.AirFlowType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("air_temperature") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("air_temperature");
                metrica.telemetria.add(new Telemetria(TelemetriaType.AmbientAirTemperatureType.getValue(), cursor.getString(columnIndex)));
            }

            if (cursor.getColumnIndex("distance_since_cc") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("distance_since_cc");
                metrica.telemetria.add(new Telemetria(TelemetriaType.DistanceSinceCodesClearedType.getValue(), cursor.getString(columnIndex)));
            }

            // These two columns are the ones updateMetric can change after the row exists.
            if (cursor.getColumnIndex("api_id") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("api_id");
                metrica.apiId = cursor.getString(columnIndex);
            }

            if (cursor.getColumnIndex("fecha_hora_proceso") != -1) {
                int columnIndex = cursor.getColumnIndexOrThrow("fecha_hora_proceso");
                metrica.fechaHoraProceso = cursor.getString(columnIndex);
            }
        }

        return metrica;
    }

    /**
     * Returns the value of the first entry whose id matches and whose value is non-empty, or null
     * if there is none. Empty values are skipped, so with entries (speed, "") then (speed, "80")
     * the result is "80". Null entries read back by cursorToEntity are skipped the same way.
     */
    private String getTelemetryValue(Metrica telemetry, int idTelemetry) {
        String val = null;
        if (telemetry != null && telemetry.telemetria != null && telemetry.telemetria.size() != 0) {
            for (Telemetria t : telemetry.telemetria) {
                if (!StringHelper.isEmpty(t.getValue())) {
                    if (t.getId() == idTelemetry) {
                        val = t.getValue();
                        break;
                    }
                }
            }
        }

        return val;
    }

    /**
     * Builds a full row for insert. A telemetry type missing from the list is written as NULL, so
     * every column is always present. metrica must not be null.
     */
    private void setContentValue(Metrica metrica) {
        // A fresh instance each call keeps values from a previous metric out of this row.
        mInitialValues = new ContentValues();

        mInitialValues.put("travel_id", metrica.travelId);
        mInitialValues.put("vehicle_id", metrica.vehiculoId);
        mInitialValues.put("fecha_hora", metrica.fechaHora);
        // A null from getTelemetryValue is stored as NULL for this column, which cursorToEntity
        // later reads back as an entry with a null value.
        mInitialValues.put("fuel_economy", getTelemetryValue(metrica, TelemetriaType.FuelEcconomyType.getValue()));
        mInitialValues.put("liters_per_100_kms", getTelemetryValue(metrica, TelemetriaType.LitersPer100KmType.getValue()));
        mInitialValues.put("miles_per_uk_gallon", getTelemetryValue(metrica, TelemetriaType.MilesPerUKGallonType.getValue()));
        mInitialValues.put("liters_per_hour", getTelemetryValue(metrica, TelemetriaType.LitersPerHourType.getValue()));
        mInitialValues.put("fuel_consumption", getTelemetryValue(metrica, TelemetriaType.FuelConsumptionType.getValue()));
        mInitialValues.put("speed", getTelemetryValue(metrica, TelemetriaType.SpeedType.getValue()));
        mInitialValues.put("rpm", getTelemetryValue(metrica, TelemetriaType.RPMType.getValue()));
        mInitialValues.put("fuel_level", getTelemetryValue(metrica, TelemetriaType.FuelLevelType.getValue()));
        mInitialValues.put("fuel_pressure", getTelemetryValue(metrica, TelemetriaType.FuelPressureType.getValue()));
        mInitialValues.put("throttle_position", getTelemetryValue(metrica, TelemetriaType.ThrottlePositionType.getValue()));
        mInitialValues.put("fuel_rate", getTelemetryValue(metrica, TelemetriaType.EngineFuelRateType.getValue()));
        mInitialValues.put("engine_load", getTelemetryValue(metrica, TelemetriaType.EngineLoadType.getValue()));
        mInitialValues.put("intake_pressure", getTelemetryValue(metrica, TelemetriaType.IntakePressureType.getValue()));
        mInitialValues.put("air_flow", getTelemetryValue(metrica, TelemetriaType.AirFlowType.getValue()));
        mInitialValues.put("air_temperature", getTelemetryValue(metrica, TelemetriaType.AmbientAirTemperatureType.getValue()));
        mInitialValues.put("distance_since_cc", getTelemetryValue(metrica, TelemetriaType.DistanceSinceCodesClearedType.getValue()));
        // Stored as they stand on the entity; updateMetric can fill them in later.
        mInitialValues.put("api_id", metrica.apiId);
        mInitialValues.put("fecha_hora_proceso", metrica.fechaHoraProceso);
    }

    /**
     * Returns the row from the latest setContentValue call, or null if addMetric has not run yet
     * on this instance.
     */
    private ContentValues getContentValue() {
        return mInitialValues;
    }
}
