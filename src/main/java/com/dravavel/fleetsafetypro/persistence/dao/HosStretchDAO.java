/*
 * Stores and reads hours-of-service stretch rows in FS_HOS_STRETCH, one employee at a time. An
 * insert first calls setContentValue, which fills the shared mInitialValues, and then
 * getContentValue, which hands those values to insert, so the two must run in that order. Reads
 * map each cursor row back to a HosStretch through cursorToEntity. The duration queries sum
 * duracion over rows whose fecha, rearranged to year-month-day text, matches today or the last
 * week as given by StringHelper.stringDateBeforeXDays.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.HosStretch;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.IHosStretchDAO;
import com.dravavel.fleetsafetypro.persistence.schema.IHosStretchSchema;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

/**
 * Database operations related to hours-of-service stretch data
 *
 */
public class HosStretchDAO extends DbContentProvider implements IHosStretchSchema, IHosStretchDAO {

    /**
     * Rebuilt by each setContentValue call and read by getContentValue, so it only ever holds the
     * values of the most recent insert.
     */
    private ContentValues mInitialValues;
    /**
     * Shared by every query method; each method assigns it, walks it and closes it before
     * returning.
     */
    private Cursor mCursor;

    public HosStretchDAO(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Create a new stretch.
     *
     * @param hosStretch
     * @return rowId or -1 if failed
     */
    @Override
    public long addStretch(HosStretch hosStretch) {
        // Stays -1 when insert throws a constraint violation, which is caught and dropped below;
        // any other exception from insert reaches the caller.
        long ok = -1;
        setContentValue(hosStretch);
        try {
            ok = super.insert("FS_HOS_STRETCH", getContentValue());
        } catch (SQLiteConstraintException e) {
        }
        return ok;
    }

    @Override
    public List<HosStretch> fetchAllStretchsByEmployee(long employee_id) {
        List<HosStretch> list = new ArrayList<HosStretch>();
        // Rows come newest first because they are ordered by id descending; an employee with no
        // rows gets an empty list.
        mCursor = super.query("FS_HOS_STRETCH", HOS_STRETCH_COLUMNS, "employee_id = " + employee_id, null, "id DESC");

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
    public long fetchTotalStretchDuration(long employee_id) {
        long total_duration = 0;

        // The substr calls take characters 7-10, 4-5 and 1-2 of fecha, so a day-first string such
        // as DD/MM/YYYY becomes YYYYMMDD and can be compared as text with the helper's date for 0
        // days back; a row only matches if the helper returns that same eight-character form.
        mCursor = super.rawQuery("SELECT  SUM(duracion) FROM FS_HOS_STRETCH" +
                " WHERE employee_id=" + employee_id +
                " AND substr(fecha,7,4)||substr(fecha,4,2)||substr(fecha,1,2) = '" +
                StringHelper.stringDateBeforeXDays(0) +
                "';", null);

        // SUM yields a single aggregate row, so the loop runs once and total_duration keeps that
        // row's value.
        if (mCursor.moveToFirst()) {
            do {
                total_duration = mCursor.getLong(0);
            } while (mCursor.moveToNext());
        }
        mCursor.close();

        return total_duration;
    }

    @Override
    public long fetchWeeklyDrivingDuration(long employee_id) {
        long weekly_duration = 0;
        String fecha_fin = StringHelper.stringDateBeforeXDays(0);

        // BETWEEN includes both ends, so the range runs from the date 7 days back through today,
        // eight calendar days; YYYYMMDD text sorts in date order, which makes the text comparison
        // work as a date range.
        mCursor = super.rawQuery("SELECT  SUM(duracion) FROM FS_HOS_STRETCH" +
                " WHERE employee_id=" + employee_id +
                " AND substr(fecha,7,4)||substr(fecha,4,2)||substr(fecha,1,2) between '" +
                StringHelper.stringDateBeforeXDays(7) +
                "' and '" +
                fecha_fin +
                "';", null);

        if (mCursor.moveToFirst()) {
            do {
                weekly_duration = mCursor.getLong(0);
            } while (mCursor.moveToNext());
        }
        mCursor.close();

        return weekly_duration;
    }

    @Override
    public HosStretch getLastHosStretch(long employee_id) {
        HosStretch stretch = null;
        StringHelper.stringDateBeforeXDays(0);

        // The subquery picks the employee's highest id, so at most one row matches: the most
        // recently inserted stretch, or null when the employee has none.
        mCursor = super.query("FS_HOS_STRETCH", HOS_STRETCH_COLUMNS, "employee_id = " + employee_id +
                        " AND ID = (SELECT MAX(ID) FROM FS_HOS_STRETCH" +
                        " WHERE employee_id = " + employee_id +
                        ")",
                null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                stretch = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return stretch;
    }

    @Override
    public int updateStretch(HosStretch hosStretch) {
        int affectedRows = 0;

        // Only duracion and fecha_hora_fin are written, on the row matched by the entity's id; a
        // null argument writes nothing and returns 0.
        if (hosStretch != null) {
            ContentValues cv = new ContentValues();
            cv.put("duracion", hosStretch.getDuracion());
            cv.put("fecha_hora_fin", hosStretch.getFechaFin());

            affectedRows = super.update("FS_HOS_STRETCH", cv, "id=" + hosStretch.getId(), null);
        }

        Logtrack.e("ERROR", "Hos stretch Afectadas: " + String.valueOf(affectedRows));
        return (affectedRows);
    }


    @Override
    protected HosStretch cursorToEntity(Cursor cursor) {
        // Each column is copied only when the cursor's projection contains it, so a narrower
        // projection leaves the other fields at the entity's defaults; a null cursor yields an
        // empty HosStretch.
        HosStretch hosStretch = new HosStretch();
        if (cursor != null) {
            if (cursor.getColumnIndex("id") != -1) {
                hosStretch.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            }
            if (cursor.getColumnIndex("type") != -1) {
                hosStretch.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            }
            if (cursor.getColumnIndex("uuid") != -1) {
                hosStretch.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
            }
            if (cursor.getColumnIndex("employee_id") != -1) {
                hosStretch.setEmpleadoId(cursor.getInt(cursor.getColumnIndexOrThrow("employee_id")));
            }
            if (cursor.getColumnIndex("vehicle_id") != -1) {
                hosStretch.setVehiculoId(cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_id")));
            }
            if (cursor.getColumnIndex("fecha") != -1) {
                hosStretch.setFecha(cursor.getString(cursor.getColumnIndexOrThrow("fecha")));
            }
            if (cursor.getColumnIndex("fecha_hora_inicio") != -1) {
                hosStretch.setFechaInicio(cursor.getLong(cursor.getColumnIndexOrThrow("fecha_hora_inicio")));
            }
            if (cursor.getColumnIndex("fecha_hora_fin") != -1) {
                hosStretch.setFechaFin(cursor.getLong(cursor.getColumnIndexOrThrow("fecha_hora_fin")));
            }
            if (cursor.getColumnIndex("duracion") != -1) {
                hosStretch.setDuracion(cursor.getLong(cursor.getColumnIndexOrThrow("duracion")));
            }
            if (cursor.getColumnIndex("app_id") != -1) {
                hosStretch.setAppId(cursor.getInt(cursor.getColumnIndexOrThrow("app_id")));
            }
            if (cursor.getColumnIndex("retries") != -1) {
                hosStretch.setRetries(cursor.getInt(cursor.getColumnIndexOrThrow("retries")));
            }
            if (cursor.getColumnIndex("last_datetime_retry") != -1) {
                hosStretch.setLastRetry(cursor.getLong(cursor.getColumnIndexOrThrow("last_datetime_retry")));
            }
            if (cursor.getColumnIndex("fecha_hora_proceso") != -1) {
                hosStretch.setFechaHoraProceso((cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora_proceso"))));
            }
        }
        return hosStretch;
    }

    /**
     * No id is put, so the new row's id comes from the insert itself.
     */
    private void setContentValue(HosStretch hosStretch) {

        mInitialValues = new ContentValues();

        mInitialValues.put("type", hosStretch.getType());
        mInitialValues.put("uuid", hosStretch.getUuid());
        mInitialValues.put("employee_id", hosStretch.getEmpleadoId());
        mInitialValues.put("vehicle_id", hosStretch.getVehiculoId());
        mInitialValues.put("fecha", hosStretch.getFecha());
        mInitialValues.put("fecha_hora_inicio", hosStretch.getFechaInicio());
        mInitialValues.put("fecha_hora_fin", hosStretch.getFechaFin());
        mInitialValues.put("duracion", hosStretch.getDuracion());
        // app_id is always Constantes.SAFETY_APP_ID, whatever app id the entity carries.
        mInitialValues.put("app_id", Constantes.SAFETY_APP_ID);
        mInitialValues.put("retries", hosStretch.getRetries());
        mInitialValues.put("last_datetime_retry", hosStretch.getLastRetry());
        mInitialValues.put("fecha_hora_proceso", hosStretch.getFechaHoraProceso());

    }

    private ContentValues getContentValue() {
        return this.mInitialValues;
    }
}
