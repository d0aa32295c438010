/*
 * Keeps a driver's HOS events in FS_HOS and answers per-employee questions about them: the full
 * history, the events not yet processed, and today's first, last or counted events of given types.
 * Inserts go through setContentValue into the shared mInitialValues map. Every read assigns the
 * shared mCursor, converts rows with cursorToEntity and closes the cursor. Today is matched by
 * rearranging fecha_hora with substr from day/month/year order into year-month-day order and
 * comparing it with StringHelper.stringDateBeforeXDays(0). An event counts as processed once
 * updateHosEvent stores a fecha_hora_proceso, which drops it from the not-processed list and
 * count.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.IHosDAO;
import com.dravavel.fleetsafetypro.persistence.schema.IHosSchema;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

public class HosDAO extends DbContentProvider implements IHosSchema, IHosDAO {

    /**
     * Reassigned by each query method and closed before that method returns.
     */
    private Cursor mCursor;
    private ContentValues mInitialValues;

    public HosDAO(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public long addEvent(HosEvent event) {
        setContentValue(event);
        long result = -1;
        try {
            // A constraint violation is caught and reported as -1 instead of being thrown; other
            // exceptions propagate.
            result = super.insert("FS_HOS", getContentValue());
        } catch (SQLiteConstraintException e) {
            result = -1;
        }
        return result;
    }

    @Override
    public List<HosEvent> fetchAllHosEventsByEmployee(long idEmployee) {
        List<HosEvent> listHosEvents = new ArrayList<HosEvent>();
        // Covers all days, newest id first; an employee with no rows yields an empty list.
        mCursor = super.query("FS_HOS", HOS_COLUMNS, "employee_id = " + idEmployee, null, "id DESC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                listHosEvents.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return listHosEvents;
    }

    @Override
    public List<HosEvent> fetchAllNotProcessedHosEventsByEmployee(long idEmployee) {
        List<HosEvent> listHosEvents = new ArrayList<HosEvent>();
        // Keeps only rows whose fecha_hora_proceso is still null, that is, rows never marked by
        // updateHosEvent.
        mCursor = super.query("FS_HOS", HOS_COLUMNS, "employee_id = " + idEmployee + " AND fecha_hora_proceso IS NULL", null, "id DESC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                listHosEvents.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return listHosEvents;
    }

    @Override
    public int fetchMaxDrivingEventToday(long idEmployee) {
        int maxDrivingEvents = 0;
        // This counts this employee's rows with type 10 that are dated today. count(*) yields
        // exactly one row, so the loop reads a single value.
        mCursor = super.rawQuery("SELECT  count(*) FROM FS_HOS WHERE employee_id=" + idEmployee +
                " AND type = " + HosType.HOS_MAX_DRIVING_DAY + "  AND substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2) = '" + StringHelper.stringDateBeforeXDays(0) + "';", null);
        if (mCursor.moveToFirst()) {
            do {
                maxDrivingEvents = mCursor.getInt(0);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return maxDrivingEvents;
    }

    @Override
    public HosEvent getLastHosEvent(long idEmployee) {
        // now is compared with the rearranged fecha_hora, so no row matches unless the helper
        // returns digits in the same year-month-day order.
        String now = StringHelper.stringDateBeforeXDays(0);
        HosEvent event = null;
        // The subquery takes the highest id among all of the employee's rows with type below 7, on
        // any day, and the outer filter then requires that same row to be dated today. Example:
        // the type-below-7 rows have ids 4 and 9, and id 9 is dated yesterday. The subquery gives
        // 9, the date filter rejects it, and null is returned.
        mCursor = super.query("FS_HOS", HOS_COLUMNS, "employee_id = " + idEmployee + " AND ID = (SELECT MAX(ID) FROM FS_HOS WHERE employee_id = "
                + idEmployee + " AND type < 7) AND substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2) = '" + now + "';", null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                event = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return event;
    }

    @Override
    public HosEvent getLastHosEventByType(long idEmployee, int type) {
        String now = StringHelper.stringDateBeforeXDays(0);
        HosEvent event = null;
        // Same shape as getLastHosEvent but with an exact type: the newest row of that type on any
        // day is found first, and it is returned only if it is dated today.
        mCursor = super.query("FS_HOS", HOS_COLUMNS, "employee_id = " + idEmployee + " AND ID = (SELECT MAX(ID) FROM FS_HOS WHERE employee_id = "
                + idEmployee + " AND type = " + type + ") AND substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2) = '" + now + "';", null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                event = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return event;
    }

    @Override
    public HosEvent getFirstHosEventByType(long idEmployee, int type) {
        String now = StringHelper.stringDateBeforeXDays(0);
        HosEvent event = null;
        // Here the today filter sits inside the subquery, so MIN(ID) is taken only among today's
        // rows of that type. With no such rows the subquery is NULL, ID = NULL matches nothing,
        // and the result is null.
        mCursor = super.query("FS_HOS", HOS_COLUMNS, "employee_id = " + idEmployee + " AND " +
                "ID = (SELECT MIN(ID) FROM FS_HOS WHERE employee_id = " + idEmployee + " AND type=" + type + " AND substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2) = '" + now + "');", null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                event = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return event;
    }

    @Override
    public List<HosEvent> fetchAllEventsByTypes(long idEmployee, int type1, int type2) {
        List<HosEvent> listHosEvents = new ArrayList<HosEvent>();
        String now = StringHelper.stringDateBeforeXDays(0);
        // Returns today's rows whose type equals either argument; passing the same type twice
        // reads one type. No order is requested, so rows come in whatever order SQLite gives them.
        mCursor = super.query("FS_HOS", HOS_COLUMNS, "employee_id = " + idEmployee + " AND (type = " +
                type1 + " OR type = " + type2 + ") AND substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2) = '" + now + "';", null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                listHosEvents.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return listHosEvents;

    }

    @Override
    public int updateHosEvent(HosEvent hosEvent) {
        ContentValues cv = new ContentValues();
        int rows = 0;
        // Only the processing time is written, and only when the event is non-null and
        // StringHelper.isEmpty does not report that time empty; otherwise rows stays 0. Writing it
        // marks the event processed for the not-processed queries.
        if (hosEvent != null && !StringHelper.isEmpty(hosEvent.getFechaHoraProceso())) {
            cv.put("fecha_hora_proceso", hosEvent.getFechaHoraProceso());
            String where = "id" + "=" + hosEvent.getId();
            rows = super.update("FS_HOS", cv, where, null);
        }
        // The affected row count is logged on every call, including when the update is skipped.
        Logtrack.e("ERROR", "Hos Event Afectadas: " + String.valueOf(rows));
        return rows;
    }

    @Override
    public int fetchNotProcessedHosCountByEmployee(long idEmployee) {
        List<HosEvent> listHosEvents = new ArrayList<HosEvent>();
        // Uses the same selection as fetchAllNotProcessedHosEventsByEmployee; every matching row
        // is converted to an entity and the list size is returned as the count.
        mCursor = super.query("FS_HOS", HOS_COLUMNS, "employee_id = " + idEmployee + " AND fecha_hora_proceso IS NULL", null, "id DESC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                listHosEvents.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return listHosEvents.size();
    }

    @Override
    protected HosEvent cursorToEntity(Cursor cursor) {
        HosEvent hosEvent = new HosEvent();
        if (cursor != null) {
            // Columns are read only when present in the projection. fecha_hora goes into setValue,
            // matching getValue used on insert, and last_datetime_retry is read as a long.
            if (cursor.getColumnIndex("id") != -1) {
                hosEvent.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            }
            if (cursor.getColumnIndex("type") != -1) {
                hosEvent.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            }
            if (cursor.getColumnIndex("uuid") != -1) {
                hosEvent.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
            }
            if (cursor.getColumnIndex("employee_id") != -1) {
                hosEvent.setEmpleadoId(cursor.getInt(cursor.getColumnIndexOrThrow("employee_id")));
            }
            if (cursor.getColumnIndex("vehicle_id") != -1) {
                hosEvent.setVehiculoId(cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_id")));
            }
            if (cursor.getColumnIndex("fecha_hora") != -1) {
                hosEvent.setValue(cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora")));
            }
            if (cursor.getColumnIndex("latitud") != -1) {
                hosEvent.setLatitud(cursor.getString(cursor.getColumnIndexOrThrow("latitud")));
            }
            if (cursor.getColumnIndex("longitud") != -1) {
                hosEvent.setLongitud(cursor.getString(cursor.getColumnIndexOrThrow("longitud")));
            }
            if (cursor.getColumnIndex("app_id") != -1) {
                hosEvent.setAppId(cursor.getInt(cursor.getColumnIndexOrThrow("app_id")));
            }
            if (cursor.getColumnIndex("retries") != -1) {
                hosEvent.setRetries(cursor.getInt(cursor.getColumnIndexOrThrow("retries")));
            }
            if (cursor.getColumnIndex("last_datetime_retry") != -1) {
                hosEvent.setLastRetry(cursor.getLong(cursor.getColumnIndexOrThrow("last_datetime_retry")));
            }
            if (cursor.getColumnIndex("fecha_hora_proceso") != -1) {
                hosEvent.setFechaHoraProceso(cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora_proceso")));
            }
        }
        return hosEvent;
    }

    private void setContentValue(HosEvent event) {
        mInitialValues = new ContentValues();
        // No id is put, so the row id comes from the table. getLastHosEvent and the by-type
        // lookups treat a higher id as a later event and a lower id as an earlier one.
        mInitialValues.put("type", event.getType());
        mInitialValues.put("uuid", event.getUuid());
        mInitialValues.put("employee_id", event.getEmpleadoId());
        mInitialValues.put("vehicle_id", event.getVehiculoId());
        mInitialValues.put("fecha_hora", event.getValue());
        mInitialValues.put("latitud", event.getLatitud());
        mInitialValues.put("longitud", event.getLongitud());
        // app_id is always Constantes.SAFETY_APP_ID, whatever app id the event carries.
        mInitialValues.put("app_id", Constantes.SAFETY_APP_ID);
        mInitialValues.put("retries", event.getRetries());
        mInitialValues.put("last_datetime_retry", event.getLastRetry());
        mInitialValues.put("fecha_hora_proceso", event.getFechaHoraProceso());
    }

    private ContentValues getContentValue() {
        return mInitialValues;
    }

}
