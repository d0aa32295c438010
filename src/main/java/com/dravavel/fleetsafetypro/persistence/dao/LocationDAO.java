/*
 * Stores, reads, updates and deletes GPS location rows in FS_LOCATION, each tied to a travel by
 * travel_id and, through FS_TRAVEL.user_id, to a user. An insert builds the shared mInitialValues
 * in setContentValue before insert reads them through getContentValue, and reads turn cursor rows
 * into Location objects with cursorToEntity. A row counts as not yet processed while
 * fecha_hora_proceso is NULL. updateLocation and updateApiTravelId later fill server-side fields
 * such as api_id and api_travel_id. The speed methods work out the maximum, minimum and average
 * speed of one travel from the speed column.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.ILocationDAO;
import com.dravavel.fleetsafetypro.persistence.schema.ILocationSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Database operations related to location data
 *
 */
public class LocationDAO extends DbContentProvider implements ILocationSchema, ILocationDAO {

    /**
     * Rebuilt by each setContentValue call and read by getContentValue, so it only holds the
     * values of the latest insert.
     */
    private ContentValues mInitialValues;
    /**
     * Shared by the query methods; each one assigns it, walks it and closes it before returning.
     */
    private Cursor mCursor;

    public LocationDAO(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Create a new location.
     *
     * @param location
     * @return rowId or -1 if failed
     */
    @Override
    public long addLocation(Location location) {
        // Stays -1 when insert throws a constraint violation, which is caught and dropped; any
        // other exception reaches the caller.
        long ok = -1;
        setContentValue(location);
        try {
            ok = super.insert("FS_LOCATION", getContentValue());
        } catch (SQLiteConstraintException e) {
        }
        return ok;
    }

    @Override
    public int fetchNotProcessedLocationsCountByUser(long id_usuario) {
        List<Location> list = new ArrayList<Location>();
        // Gets the count by loading every matching row into a list and returning its size. The
        // subquery picks the user's travels from FS_TRAVEL, and fecha_hora_proceso IS NULL keeps
        // only rows not yet processed.
        mCursor = super.query("FS_LOCATION", LOCATION_COLUMNS, "travel_id in (select id from FS_TRAVEL where user_id = " + id_usuario + ") " +
                        "AND fecha_hora_proceso IS NULL",
                null, "id DESC");

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                list.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return list.size();
    }

    @Override
    public List<Location> fetchNotProcessedLocationsByUser(long id_usuario) {
        List<Location> list = new ArrayList<Location>();
        // Uses the same filter as the count method above and returns the rows newest first by id;
        // a user with none gets an empty list.
        mCursor = super.query("FS_LOCATION", LOCATION_COLUMNS, "travel_id in (select id from FS_TRAVEL where user_id = " + id_usuario + ") " +
                        "AND fecha_hora_proceso IS NULL",
                null, "id DESC");

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                list.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return list;
    }

    @Override
    public int fetchNotProcessedLocationsByTravel(long id_travel) {
        int total = 0;
        // COUNT(*) always returns exactly one row, so moving to the first row needs no check; the
        // result is 0 when the travel has no unprocessed locations.
        Cursor cursor = super.rawQuery("SELECT COUNT(*) FROM FS_LOCATION WHERE travel_id=" + id_travel + " " +
                "AND fecha_hora_proceso IS NULL", null);

        cursor.moveToFirst();
        total = cursor.getInt(0);

        cursor.close();

        return total;
    }


    @Override
    public List<Location> getLocationsByTravel(long id_travel) {
        List<Location> locations = new ArrayList<Location>();

        // Has no ORDER BY, so rows come back in whatever order the query returns them; a travel
        // with no points gets an empty list.
        mCursor = super.query("FS_LOCATION", LOCATION_COLUMNS, "travel_id=" + id_travel, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                locations.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return locations;
    }

    @Override
    public Location getLocation(long location_id) {
        Location location = null;

        // id selects a single row, so the loop keeps at most one entity; the result is null when
        // no row has that id.
        mCursor = super.query("FS_LOCATION", LOCATION_COLUMNS, "id=" + location_id, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                location = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return location;
    }

    @Override
    public Location getLastLocationByTravel(long travel_id) {
        Location location = null;

        // The subquery picks the highest id within the travel, the most recently inserted point;
        // the result is null when the travel has no locations.
        mCursor = super.query("FS_LOCATION", LOCATION_COLUMNS, "id=(SELECT MAX(ID) " +
                " FROM FS_LOCATION" +
                " WHERE travel_id=" + travel_id + ");", null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                location = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return location;
    }

    @Override
    public int getMaxSpeedByTravel(long travel_id) {
        float max_speed = 0;
        Location location = null;

        // The subquery takes the travel's highest positive speed, but the outer filter matches on
        // speed alone, so rows of any travel with that speed can come back. They all share that
        // speed, so keeping the last one read gives the same value. With no positive speed the
        // subquery is NULL, nothing matches, location stays null and 0 is returned.
        mCursor = super.query("FS_LOCATION", LOCATION_COLUMNS, "speed=(SELECT MAX(speed)" +
                " FROM FS_LOCATION" +
                " WHERE travel_id=" + travel_id + " AND speed > 0);", null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                location = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
            max_speed = location != null ? location.speed : 0;
        }
        return Math.round(max_speed);
    }

    @Override
    public int getMinSpeedByTravel(long travel_id) {
        float min_speed = 0;
        Location location = null;

        // Works like getMaxSpeedByTravel but uses MIN. Because speed must be above 0, a stop never
        // counts as the minimum: speeds 0, 12 and 30 give 12.
        mCursor = super.query("FS_LOCATION", LOCATION_COLUMNS, "speed=(SELECT MIN(speed)" +
                " FROM FS_LOCATION" +
                " WHERE travel_id=" + travel_id + " AND speed >0);", null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                location = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
            min_speed = location != null ? location.speed : 0;
        }
        return Math.round(min_speed);
    }

    @Override
    public float getAvgSpeed(long travelId) {
        float avg_speed = 0;
        final float METERSPERSECOND_TO_KM_CONVERT = 3.6f;

        // Points with speed below 1 are left out, so stops do not pull the average down. The
        // aggregate always yields one row holding the sum and the count.
        mCursor = super.rawQuery("SELECT  SUM(speed),count(*)" +
                " FROM FS_LOCATION" +
                " WHERE travel_id=" + travelId +
                " AND speed >= 1", null);

        if (mCursor.moveToFirst()) {
            float total_speed = 0;
            int total_items = 0;
            do {
                // Multiplying by 3.6 converts metres per second to km/h; for example speeds 10 and
                // 20 sum to 30, times 3.6 is 108, and dividing by 2 rows gives 54.
                total_speed = mCursor.getFloat(0) * METERSPERSECOND_TO_KM_CONVERT;
                total_items = mCursor.getInt(1);
                avg_speed += total_speed;
            } while (mCursor.moveToNext());

            // no moving locations: keep 0 instead of dividing by zero
            if (total_items > 0) {
                avg_speed /= total_items;
            }
        }
        mCursor.close();

        return avg_speed;
    }

    @Override
    public void deleteAllLocations(long travel_id) {
        // Removes every location belonging to the travel, whatever its processed state.
        super.delete("FS_LOCATION", "travel_id=" + travel_id, null);
    }

    @Override
    public void deleteLocationById(long locationId) {
        super.delete("FS_LOCATION", "id=" + locationId, null);
    }

    @Override
    public int updateLocation(Location location) {
        int locactionsUpdated = 0;

        if (location != null) {
            ContentValues cv = new ContentValues();
            // Only non-empty fields are written, and retries only when above 0, so the stored
            // columns for absent fields keep their values. The row is matched by id, and a null
            // argument returns 0.
            if (!StringHelper.isEmpty(location.apiId))
                cv.put("api_id", location.apiId);
            if (!StringHelper.isEmpty(location.fechaHoraProceso))
                cv.put("fecha_hora_proceso", location.fechaHoraProceso);
            if (location.retries > 0)
                cv.put("retries", location.retries);
            if (!StringHelper.isEmpty(location.lastDatetimeRetry))
                cv.put("last_datetime_retry", location.lastDatetimeRetry);

            locactionsUpdated = super.update("FS_LOCATION", cv, "id=" + location.id, null);
        }

        return (locactionsUpdated);
    }

    @Override
    public int updateApiTravelId(String api_travel_id, long travel_id) {
        int locactionsUpdated = 0;

        // Writes only when the api travel id is non-empty and not the string "0", and travel_id is
        // positive; otherwise nothing changes and 0 is returned. Every location of that travel
        // gets the same api_travel_id.
        if (!StringHelper.isEmpty(api_travel_id) && api_travel_id.compareTo("0") != 0 && travel_id > 0) {
            ContentValues cv = new ContentValues();
            cv.put("api_travel_id", api_travel_id);

            locactionsUpdated = super.update("FS_LOCATION", cv, "travel_id=" + travel_id, null);
        }

        Logtrack.e("ERROR", "Afectadas: " + String.valueOf(locactionsUpdated));
        return (locactionsUpdated);
    }

    @Override
    protected Location cursorToEntity(Cursor cursor) {
        // Each column is copied only when the cursor's projection contains it, leaving the other
        // fields at their defaults; a null cursor yields an empty Location.
        Location location = new Location();
        if (cursor != null) {
            if (cursor.getColumnIndex("id") != -1) {
                location.id = (cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            }
            if (cursor.getColumnIndex("travel_id") != -1) {
                location.travelId = (cursor.getInt(cursor.getColumnIndexOrThrow("travel_id")));
            }
            if (cursor.getColumnIndex("lat") != -1) {
                location.latitud = (cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));
            }
            if (cursor.getColumnIndex("long") != -1) {
                location.longitud = (cursor.getDouble(cursor.getColumnIndexOrThrow("long")));
            }
            if (cursor.getColumnIndex("fecha_hora") != -1) {
                location.fechaHora = (cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora")));
            }
            if (cursor.getColumnIndex("speed") != -1) {
                // Speed is read with getInt, so callers such as the max and min methods see it as
                // an int.
                location.speed = (cursor.getInt(cursor.getColumnIndexOrThrow("speed")));
            }
            if (cursor.getColumnIndex("retries") != -1) {
                location.retries = (cursor.getInt(cursor.getColumnIndexOrThrow("retries")));
            }
            if (cursor.getColumnIndex("last_datetime_retry") != -1) {
                location.lastDatetimeRetry = (cursor.getString(cursor.getColumnIndexOrThrow("last_datetime_retry")));
            }
            if (cursor.getColumnIndex("fecha_hora_proceso") != -1) {
                location.fechaHoraProceso = (cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora_proceso")));
            }
            if (cursor.getColumnIndex("uuid") != -1) {
                location.uuid = (cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
            }
            if (cursor.getColumnIndex("api_id") != -1) {
                location.apiId = (cursor.getString(cursor.getColumnIndexOrThrow("api_id")));
            }
            if (cursor.getColumnIndex("api_travel_id") != -1) {
                location.apiTravelId = (cursor.getString(cursor.getColumnIndexOrThrow("api_travel_id")));
            }
            if (cursor.getColumnIndex("app_id") != -1) {
                location.appId = (cursor.getInt(cursor.getColumnIndexOrThrow("app_id")));
            }
        }
        return location;
    }

    /**
     * retries and last_datetime_retry are not written on insert, and no id is put. Unlike the
     * stretch DAO, app_id is taken from the entity.
     */
    private void setContentValue(Location location) {
        mInitialValues = new ContentValues();

        mInitialValues.put("travel_id", location.travelId);
        mInitialValues.put("lat", location.latitud);
        mInitialValues.put("long", location.longitud);
        mInitialValues.put("fecha_hora", location.fechaHora);
        mInitialValues.put("speed", location.speed);
        mInitialValues.put("fecha_hora_proceso", location.fechaHoraProceso);
        mInitialValues.put("uuid", location.uuid);
        mInitialValues.put("api_travel_id", location.apiTravelId);
        mInitialValues.put("api_id", location.apiId);
        mInitialValues.put("app_id", location.appId);
    }

    private ContentValues getContentValue() {
        return this.mInitialValues;
    }
}
