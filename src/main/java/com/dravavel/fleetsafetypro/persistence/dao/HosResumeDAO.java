/*
 * Stores HOS resumes in FS_HOS_RESUME and reads them back by id, by employee and date, or for the
 * current month. Dates are matched by rearranging the fecha text with substr into year-month-day
 * digits and comparing the result with StringHelper.stringDateBeforeXDays. getStraightHosDays
 * builds on getHosResumeByDate and issues one query per earlier day until a day has no resume.
 * Inserts fill the shared mInitialValues map, and every read reuses the shared mCursor and closes
 * it.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.HosResume;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.IHosResumeDAO;
import com.dravavel.fleetsafetypro.persistence.schema.IHosResumeSchema;

import java.util.ArrayList;
import java.util.List;

public class HosResumeDAO extends DbContentProvider implements IHosResumeSchema, IHosResumeDAO {

    private Cursor mCursor;
    private ContentValues mInitialValues;

    public HosResumeDAO(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public long addResume(HosResume resume) {
        setContentValue(resume);
        long result = -1;
        try {
            // A constraint violation is caught and becomes -1 instead of an exception.
            result = super.insert("FS_HOS_RESUME", getContentValue());
        } catch (SQLiteConstraintException e) {
            result = -1;
        }
        return result;
    }

    @Override
    public HosResume getHosResumeById(long idHosResume) {
        HosResume res = null;
        // If no row has that id, the loop never runs and null is returned.
        mCursor = super.query("FS_HOS_RESUME", HOS_COLUMNS, "id = " + idHosResume, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                res = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return res;
    }

    // Counts today plus each preceding day in a row that has a stored resume
    @Override
    public int getStraightHosDays(long idEmployee) {
        // straight starts at 1, so today counts even without a resume, and initialDay + 1 is the
        // next day back to check. Example: resumes exist one and two days back but not three. The
        // queries run for day 1 (found, straight 2), day 2 (found, straight 3) and day 3 (null),
        // so 3 is returned.
        int searching = 1;
        int initialDay = 0;
        int straight = 1;
        while (searching != 0) {
            if (getHosResumeByDate(idEmployee, StringHelper.stringDateBeforeXDays(initialDay + 1)) == null) {
                searching = 0;
            } else {
                initialDay = initialDay + 1;
                straight = straight + 1;
            }
        }
        return straight;
    }

    @Override
    public HosResume getHosResumeByDate(long idEmployee, String date) {
        HosResume res = null;
        // When several rows share the date, the loop keeps the last one the cursor returns; when
        // none match, null is returned.
        mCursor = super.query("FS_HOS_RESUME", HOS_COLUMNS, "employee_id=" + idEmployee +
                " AND substr(fecha,7,4)||substr(fecha,4,2)||substr(fecha,1,2) = '" + date + "'", null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                res = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return res;
    }

    @Override
    public List<HosResume> getLastMonthHosResume(long idEmployee) {
        // Holds today's date string. Dropping its last two characters leaves the year and month
        // digits, so the query returns every resume of the employee in the current month.
        String lastMonth = StringHelper.stringDateBeforeXDays(0);
        List<HosResume> listResumes = new ArrayList<HosResume>();
        mCursor = super.query("FS_HOS_RESUME", HOS_COLUMNS, "employee_id=" + idEmployee +
                " AND substr(fecha,7,4)||substr(fecha,4,2) = '" + lastMonth.substring(0, lastMonth.length() - 2) + "'", null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                listResumes.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return listResumes;
    }

    @Override
    public int updateHosResume(HosResume resume) {
        ContentValues cv = new ContentValues();
        // Only the totals and fecha_fin are rewritten; fecha, employee, vehicle, api id and night
        // rest keep their inserted values. The returned count comes from the id match and is 0
        // when no row has that id.
        cv.put("jornada_total", resume.getJornadaTotal());
        cv.put("manejo_total", resume.getManejoTotal());
        cv.put("descanso_jornada", resume.getDescansoJornadaTotal());
        cv.put("fecha_fin", resume.getFechaFin());
        return super.update("FS_HOS_RESUME", cv, "id" + "=" + resume.getId(), null);
    }

    @Override
    protected HosResume cursorToEntity(Cursor cursor) {
        HosResume res = new HosResume();
        if (cursor != null) {
            // Each setter runs only when the projection has the column. employee_id and vehicle_id
            // are read as strings here, and every total is kept as text.
            if (cursor.getColumnIndex("id") != -1) {
                res.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            }
            if (cursor.getColumnIndex("api_id") != -1) {
                res.setIdHosApi(cursor.getLong(cursor.getColumnIndexOrThrow("api_id")));
            }
            if (cursor.getColumnIndex("fecha") != -1) {
                res.setFecha(cursor.getString(cursor.getColumnIndexOrThrow("fecha")));
            }
            if (cursor.getColumnIndex("fecha_fin") != -1) {
                res.setFechaFin(cursor.getString(cursor.getColumnIndexOrThrow("fecha_fin")));
            }
            if (cursor.getColumnIndex("employee_id") != -1) {
                res.setEmpleadoId(cursor.getString(cursor.getColumnIndexOrThrow("employee_id")));
            }
            if (cursor.getColumnIndex("vehicle_id") != -1) {
                res.setVehiculoId(cursor.getString(cursor.getColumnIndexOrThrow("vehicle_id")));
            }
            if (cursor.getColumnIndex("jornada_total") != -1) {
                res.setJornadaTotal(cursor.getString(cursor.getColumnIndexOrThrow("jornada_total")));
            }
            if (cursor.getColumnIndex("descanso_jornada") != -1) {
                res.setDescansoJornadaTotal(cursor.getString(cursor.getColumnIndexOrThrow("descanso_jornada")));
            }
            if (cursor.getColumnIndex("descanso_nocturno") != -1) {
                res.setDescansoNocturnoTotal(cursor.getString(cursor.getColumnIndexOrThrow("descanso_nocturno")));
            }
            if (cursor.getColumnIndex("manejo_total") != -1) {
                res.setManejoTotal(cursor.getString(cursor.getColumnIndexOrThrow("manejo_total")));
            }
        }
        return res;
    }

    private void setContentValue(HosResume resume) {
        mInitialValues = new ContentValues();
        // No id is put, so the stored id comes from the table; that id is what getHosResumeById
        // and updateHosResume look up.
        mInitialValues.put("api_id", resume.getIdHosApi());
        mInitialValues.put("fecha", resume.getFecha());
        mInitialValues.put("fecha_fin", resume.getFechaFin());
        mInitialValues.put("employee_id", resume.getEmpleadoId());
        mInitialValues.put("vehicle_id", resume.getVehiculoId());
        mInitialValues.put("jornada_total", resume.getJornadaTotal());
        mInitialValues.put("descanso_jornada", resume.getDescansoJornadaTotal());
        mInitialValues.put("descanso_nocturno", resume.getDescansoNocturnoTotal());
        mInitialValues.put("manejo_total", resume.getManejoTotal());

    }

    private ContentValues getContentValue() {
        return mInitialValues;
    }
}
