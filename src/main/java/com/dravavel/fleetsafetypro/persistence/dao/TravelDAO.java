/*
 * Stores and reads Travel rows in the FS_TRAVEL table. addTravel fills mInitialValues through
 * setContentValue and inserts them. The update methods each write a chosen subset of columns for
 * the row whose id matches travel.id. Every read method runs a query, walks the cursor from first
 * to last row and turns each row into a Travel through cursorToEntity. A travel counts as finished
 * once end_time is set, as processed once fecha_hora_proceso is set and as closed once
 * fecha_hora_proceso_fin is set, and most per-user queries filter on these nulls.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.ITravelDAO;
import com.dravavel.fleetsafetypro.persistence.schema.ITravelSchema;

import java.util.ArrayList;
import java.util.List;

public class TravelDAO extends DbContentProvider implements ITravelSchema, ITravelDAO {


    /**
     * Shared by every query method: each one assigns it, walks it and closes it before returning,
     * so the field never carries state from one call into the next.
     */
    private Cursor mCursor;
    /**
     * Written by setContentValue and read back by getContentValue, so setContentValue has to run
     * first; each call replaces the whole set rather than adding to it.
     */
    private ContentValues mInitialValues;

    public TravelDAO(SQLiteDatabase mDatabase) {
        super(mDatabase);
    }
    /**
     * Returns the new row id. A SQLiteConstraintException is caught and not passed on, so rowId
     * stays -1, and callers should treat -1 as not stored.
     */
    @Override
    public long addTravel(Travel travel) {
        long rowId = -1;

        this.setContentValue(travel);
        try {
            rowId = super.insert("FS_TRAVEL", this.getContentValue());
        } catch (SQLiteConstraintException e) {
        }

        return rowId;
    }

    /**
     * Returns the travels of all users, with no user filter, in ascending date-time order.
     */
    @Override
    public List<Travel> fetchAllTravels() {
        final List<Travel> mList = new ArrayList<Travel>();
        // Includes travels still in progress.
        // fecha_hora is stored as dd/mm/yyyy hh:mm:ss; it is rearranged to sort by date and time.
        mCursor = super.query("FS_TRAVEL", TRAVEL_COLUMNS, null, null, "substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2)||substr(fecha_hora,12)");
        if (mCursor != null) {
            // On an empty result, moveToFirst leaves isAfterLast true, so the loop body is skipped
            // and an empty list is returned.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                mList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return mList;
    }
    /**
     * Only the finished travels of one user are returned (end_time set), newest id first.
     */
    @Override
    public List<Travel> fetchAllTravelsByUser(long idUser) {
        final List<Travel> mList = new ArrayList<Travel>();
        mCursor = super.query("FS_TRAVEL", TRAVEL_COLUMNS, "user_id=" + idUser + " AND end_time IS NOT NULL" , null, "id DESC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                mList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return mList;
    }

    /**
     * fecha1 and fecha2 must be yyyymmdd strings, because they are compared as text against the
     * rearranged fecha_hora, and BETWEEN includes both ends. Only the user's finished travels
     * count. An aggregate without GROUP BY yields one row, so the loop runs once and getInt hands
     * back the average as a whole number.
     */
    @Override
    public int getAvgScore(long idUser, String fecha1, String fecha2){
        int avgScore = -1;
        // fecha_hora is stored as dd/mm/yyyy; it is rearranged to yyyymmdd for the range comparison
        mCursor = super.rawQuery("SELECT  AVG(score_general) FROM FS_TRAVEL WHERE user_id="+idUser + " AND end_time IS NOT NULL AND substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2) BETWEEN ? AND ?", new String[]{String.valueOf(fecha1), String.valueOf(fecha2)});
        if (mCursor.moveToFirst()) {
            do {
                avgScore =   this.mCursor.getInt(0) ;
            } while(mCursor.moveToNext());
        }
        mCursor.close();

        return avgScore;
    }

    /**
     * A null where clause matches every row, so this empties FS_TRAVEL for all users.
     */
    @Override
    public void deleteAllTravels() {
        super.delete("FS_TRAVEL", null, null);
    }

    /**
     * Returns null when no row has this id; if several rows matched, the last one read would be
     * returned.
     */
    @Override
    public Travel getTravel(long id){
        Travel travel = null;
        mCursor = super.query("FS_TRAVEL", TRAVEL_COLUMNS, "id=" + id, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                travel = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return travel;
    }

    /**
     * The subquery takes the highest id among the user's travels, finished or not. For a user with
     * no travels, MAX gives NULL, id=NULL matches nothing, and null is returned.
     */
    @Override
    public Travel getLastTravel(long userId){
        Travel travel = null;
        mCursor = super.query("FS_TRAVEL", TRAVEL_COLUMNS, "id=(SELECT MAX(ID)  FROM FS_TRAVEL WHERE user_id="+userId+");", null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                travel = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return travel;
    }

    /**
     * Counts the user's finished travels that still lack fecha_hora_proceso by loading every
     * matching row into a list and returning its size.
     */
    @Override
    public int fetchNotProcessedTravelsCountByUser(long idUser) {
        final List<Travel> mList = new ArrayList<Travel>();
        mCursor = super.query("FS_TRAVEL", TRAVEL_COLUMNS, "user_id=" + idUser+" AND fecha_hora_proceso IS NULL AND end_time IS NOT NULL ",  null, "id DESC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                mList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();

        }
        return mList.size();
    }

    /**
     * Uses the same filter as the count above but projects TRAVEL_POST_COLUMNS; cursorToEntity
     * skips any column outside that set, so those Travel fields keep their defaults.
     */
    @Override
    public List<Travel> fetchNotProcessedTravelsByUser(long idUser) {
        final List<Travel> mList = new ArrayList<Travel>();
        mCursor = super.query("FS_TRAVEL", TRAVEL_POST_COLUMNS, "user_id=" + idUser+" AND fecha_hora_proceso IS NULL AND end_time IS NOT NULL ",  null, "id DESC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                mList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return mList;
    }

    /**
     * Returns the user's finished travels whose fecha_hora_proceso_fin is still null, newest
     * first; closeTravel is what moves a travel out of this list.
     */
    @Override
    public List<Travel> fetchNotFinishedTravelsByUser(long idUser) {
        final List<Travel> mList = new ArrayList<Travel>();
        mCursor = super.query("FS_TRAVEL", TRAVEL_COLUMNS, "user_id=" + idUser+" AND fecha_hora_proceso_fin IS NULL AND end_time IS NOT NULL ",  null, "id DESC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                mList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return mList;
    }

    /**
     * Counts the same rows as fetchNotFinishedTravelsByUser, building them into a list first and
     * returning its size.
     */
    @Override
    public int fetchNotFinishedTravelsCountByUser(long idUser) {
        final List<Travel> mList = new ArrayList<Travel>();
        mCursor = super.query("FS_TRAVEL", TRAVEL_COLUMNS, "user_id=" + idUser+" AND fecha_hora_proceso_fin IS NULL AND end_time IS NOT NULL ",  null, "id DESC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                mList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
        }
        return mList.size() ;
    }
    /**
     * Removes one travel by id, whichever user it belongs to.
     */
    @Override
    public void deleteTravel(long id){
        super.delete("FS_TRAVEL", "id=" + id, null);
    }

    /**
     * Deletes the user's travels dated on or before the given day; fecha_hora must be passed as
     * yyyymmdd, and later travels are kept.
     */
    @Override
    public void deleteTravelSinceDate(String fecha_hora,long userId){
        // fecha_hora is stored as dd/mm/yyyy; it is rearranged to yyyymmdd for the comparison
        super.delete("FS_TRAVEL", "user_id=" + userId+" AND substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2) <= ?;", new String[]{String.valueOf(fecha_hora)});
    }

    /**
     * Rewrites the scores, times, distance, api_id and fecha_hora_proceso of the matching row and
     * returns the int from super.update. user_id, fecha_hora, fecha_hora_proceso_fin and the retry
     * columns are left as stored.
     */
    @Override
    public int updateTravel(Travel travel) {
        ContentValues args = new ContentValues();

        args.put("score_max_speed", travel.scoreMaxSpeed);
        args.put("score_acceleration", travel.scoreAcceleration);
        args.put("score_turn", travel.scoreTurn);
        args.put("score_braking", travel.scoreBraking);
        args.put("score_driving", travel.scoreDriving);
        args.put("score_general", travel.scoreGeneral);
        args.put("start_time", travel.startTime);
        args.put("end_time", travel.endTime);
        args.put("total_time", travel.totalTime);
        args.put("api_id", travel.apiId);
        args.put("total_distance", travel.totalDistance);
        args.put("fecha_hora_proceso", travel.fechaHoraProceso);

        return super.update("FS_TRAVEL", args, "id=" + travel.id, null);
    }

    /**
     * Always writes api_id and fecha_hora_proceso. retries is written only when above 0 and
     * last_datetime_retry only when non-empty, so a zero or empty value keeps whatever the row
     * already holds.
     */
    @Override
    public int updateApiTravel(Travel travel) {
        ContentValues args = new ContentValues();

        args.put("api_id", travel.apiId);
        args.put("fecha_hora_proceso", travel.fechaHoraProceso);

        if(travel.retries>0){
            args.put("retries", travel.retries);
        }
        if(!StringHelper.isEmpty(travel.lastDatetimeRetry)) {
            args.put("last_datetime_retry", travel.lastDatetimeRetry);
        }

        return super.update("FS_TRAVEL", args, "id=" + travel.id, null);
    }

    /**
     * Writes only fecha_hora_proceso_fin; once it is non-null, the travel drops out of
     * fetchNotFinishedTravelsByUser and its count.
     */
    @Override
    public int closeTravel(Travel travel) {
        ContentValues args = new ContentValues();

        args.put("fecha_hora_proceso_fin", travel.fechaHoraProcesoFin);

        return super.update("FS_TRAVEL", args, "id=" + travel.id, null);
    }

    /**
     * Each column is read only when getColumnIndex finds it in the cursor, so one mapper serves
     * both TRAVEL_COLUMNS and TRAVEL_POST_COLUMNS. Absent columns keep the Travel defaults, and a
     * null cursor yields an empty Travel.
     */
    @Override
    protected Travel cursorToEntity(Cursor cursor) {

        Travel travel = new Travel();
        if (cursor != null) {
            if (cursor.getColumnIndex("id") != -1) {travel.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));}
            if (cursor.getColumnIndex("user_id") != -1) {travel.userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));}
            if (cursor.getColumnIndex("fecha_hora") != -1) {travel.fechaHora =  cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora"));}

            //scores
            if (cursor.getColumnIndex("score_max_speed") != -1) {travel.scoreMaxSpeed  =  cursor.getInt(cursor.getColumnIndexOrThrow("score_max_speed"));}
            if (cursor.getColumnIndex("score_acceleration") != -1) {travel.scoreAcceleration =  cursor.getInt(cursor.getColumnIndexOrThrow("score_acceleration"));}
            if (cursor.getColumnIndex("score_turn") != -1) {travel.scoreTurn =  cursor.getInt(cursor.getColumnIndexOrThrow("score_turn"));}
            if (cursor.getColumnIndex("score_braking") != -1) {travel.scoreBraking  =  cursor.getInt(cursor.getColumnIndexOrThrow("score_braking"));}
            if (cursor.getColumnIndex("score_driving") != -1) {travel.scoreDriving =   cursor.getInt(cursor.getColumnIndexOrThrow("score_driving"));}
            if (cursor.getColumnIndex("score_general") != -1) {travel.scoreGeneral  =  cursor.getInt(cursor.getColumnIndexOrThrow("score_general"));}

            if (cursor.getColumnIndex("start_time") != -1) {travel.startTime  =  cursor.getString(cursor.getColumnIndexOrThrow("start_time"));}
            if (cursor.getColumnIndex("end_time") != -1) {travel.endTime =  cursor.getString(cursor.getColumnIndexOrThrow("end_time"));}
            if (cursor.getColumnIndex("total_time") != -1) {travel.totalTime  =  cursor.getString(cursor.getColumnIndexOrThrow("total_time"));}
            if (cursor.getColumnIndex("total_distance") != -1) {travel.totalDistance  =  cursor.getString(cursor.getColumnIndexOrThrow("total_distance"));}

            if (cursor.getColumnIndex("api_id") != -1) {travel.apiId  =  cursor.getString(cursor.getColumnIndexOrThrow("api_id"));}
            if (cursor.getColumnIndex("retries") != -1) {travel.retries  =  cursor.getInt(cursor.getColumnIndexOrThrow("retries"));}
            if (cursor.getColumnIndex("last_datetime_retry") != -1) {travel.lastDatetimeRetry  =  cursor.getString(cursor.getColumnIndexOrThrow("last_datetime_retry"));}
            if (cursor.getColumnIndex("fecha_hora_proceso") != -1) {travel.fechaHoraProceso =  cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora_proceso"));}
            if (cursor.getColumnIndex("fecha_hora_proceso_fin") != -1) {travel.fechaHoraProcesoFin =  cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora_proceso_fin"));}
            if (cursor.getColumnIndex("employee_id") != -1) {travel.empleadoId = cursor.getInt(cursor.getColumnIndexOrThrow("employee_id"));}
            if (cursor.getColumnIndex("empresa_id") != -1) {travel.empresaId = cursor.getInt(cursor.getColumnIndexOrThrow("empresa_id"));}
            if (cursor.getColumnIndex("vehiculo_id") != -1) {travel.vehiculoId = cursor.getInt(cursor.getColumnIndexOrThrow("vehiculo_id"));}
            if (cursor.getColumnIndex("uuid") != -1) {travel.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));}
            if (cursor.getColumnIndex("app_id") != -1) {travel.appId = cursor.getInt(cursor.getColumnIndexOrThrow("app_id"));}
           }
        return travel;
    }

    /**
     * id, api_id, retries and last_datetime_retry are not part of the insert; the last three are
     * written later through updateTravel or updateApiTravel.
     */
    private void setContentValue(Travel travel) {
        mInitialValues = new ContentValues();
        mInitialValues.put("user_id", Long.valueOf(travel.userId));
        mInitialValues.put("fecha_hora", travel.fechaHora);

        //scores
        mInitialValues.put("score_max_speed", travel.scoreMaxSpeed);
        mInitialValues.put("score_acceleration", travel.scoreAcceleration);
        mInitialValues.put("score_turn", travel.scoreTurn);
        mInitialValues.put("score_braking", travel.scoreBraking);
        mInitialValues.put("score_driving", travel.scoreDriving);
        mInitialValues.put("score_general", travel.scoreGeneral);

        //otros datos
        mInitialValues.put("start_time", travel.startTime);
        mInitialValues.put("end_time", travel.endTime);
        mInitialValues.put("total_time", travel.totalTime);
        mInitialValues.put("total_distance", travel.totalDistance);
        mInitialValues.put("fecha_hora_proceso", travel.fechaHoraProceso);
        mInitialValues.put("fecha_hora_proceso_fin", travel.fechaHoraProcesoFin);
        mInitialValues.put("employee_id", travel.empleadoId);
        mInitialValues.put("empresa_id", travel.empresaId);
        mInitialValues.put("vehiculo_id", travel.vehiculoId);
        mInitialValues.put("uuid", travel.uuid);
        mInitialValues.put("app_id", travel.appId);
    }
    private ContentValues getContentValue() {
        return mInitialValues;
    }
}
