/*
 * Keeps discarded travels in FS_DISCARDED_TRAVEL, holding only the user_id and uuid of each
 * Travel. addDiscardTravel stores them through setContentValue and mInitialValues. The two read
 * methods query by user and map each row through cursorToEntity, reusing mCursor and closing it
 * before they return.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.ITravelDiscardedDAO;
import com.dravavel.fleetsafetypro.persistence.schema.ITravelDiscardedSchema;

import java.util.ArrayList;
import java.util.List;

public class TravelDiscardedDAO extends DbContentProvider implements ITravelDiscardedSchema, ITravelDiscardedDAO {

    private Cursor mCursor;
    private ContentValues mInitialValues;

    public TravelDiscardedDAO(SQLiteDatabase mDatabase) {
        super(mDatabase);
    }

    /**
     * Returns the new row id. If the insert throws SQLiteConstraintException, it is caught and not
     * passed on, and the result stays -1.
     */
    @Override
    public long addDiscardTravel(Travel travel) {
        long rowId = -1;

        this.setContentValue(travel);
        try {
            rowId = super.insert("FS_DISCARDED_TRAVEL", this.getContentValue());
        } catch (SQLiteConstraintException e) {
        }

        return rowId;
    }

    @Override
    public void deleteDiscardedTravel(long id) {
        super.delete("FS_DISCARDED_TRAVEL", "id=" + id, null);
    }

    /**
     * Returns every discarded travel of the user in ascending id order.
     */
    @Override
    public List<Travel> fetchAllDiscardedTravels(long idUser) {
        final List<Travel> mList = new ArrayList<Travel>();
        mCursor = super.query("FS_DISCARDED_TRAVEL", DISCARDED_TRAVEL_COLUMNS, "user_id=" + idUser, null, "id");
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
     * Loads all matching rows into a list and returns its size.
     */
    @Override
    public int fetchDiscardedTravelsCountByUser(long idUser) {
        final List<Travel> mList = new ArrayList<Travel>();
        // Unlike TravelDAO.fetchNotFinishedTravelsCountByUser, this has no finish filter. It counts every
        // discarded travel of the user.
        mCursor = super.query("FS_DISCARDED_TRAVEL", DISCARDED_TRAVEL_COLUMNS, "user_id=" + idUser, null, "id DESC");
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
     * Reads only id, user_id and uuid; every other Travel field stays at its default.
     */
    @Override
    protected Travel cursorToEntity(Cursor cursor) {
        Travel travel = new Travel();
        if (cursor != null) {
            if (cursor.getColumnIndex("id") != -1) {
                travel.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            }
            if (cursor.getColumnIndex("user_id") != -1) {
                travel.userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
            }
            if (cursor.getColumnIndex("uuid") != -1) {
                travel.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            }

        }
        return travel;
    }

    /**
     * Only user_id and uuid are written; every other Travel field is ignored on insert.
     */
    private void setContentValue(Travel travel) {
        mInitialValues = new ContentValues();
        mInitialValues.put("user_id", Long.valueOf(travel.userId));
        mInitialValues.put("uuid", travel.uuid);
    }

    private ContentValues getContentValue() {
        return mInitialValues;
    }
}
