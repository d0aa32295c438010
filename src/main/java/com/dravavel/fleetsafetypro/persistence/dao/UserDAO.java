/*
 * Stores and looks up User rows in FS_USER. addUser inserts the values that setContentValue builds
 * into mInitialValues. findUser passes the email as a bound argument and turns each matching row
 * into a User through cursorToEntity, which reads only the columns present in the projection.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.IUserDAO;
import com.dravavel.fleetsafetypro.persistence.schema.IUserSchema;

public class UserDAO extends DbContentProvider implements IUserSchema, IUserDAO {


    private Cursor mCursor;
    private ContentValues mInitialValues;

    public UserDAO(SQLiteDatabase mDatabase) {
        super(mDatabase);
    }

    /**
     * Returns null when no row has this email; if several rows did, the last one read is returned.
     */
    @Override
    public User findUser(String email) {
        User user = null;
        mCursor = super.query("FS_USER", USER_COLUMNS, "email=?", new String[]{email}, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                user = cursorToEntity(mCursor);
                mCursor.moveToNext();
            }
            mCursor.close();
        }

        return user;
    }

    /**
     * Reports true only for a positive row id; a SQLiteConstraintException or a row id of 0 or
     * below gives false.
     */
    @Override
    public boolean addUser(User user) {
        long rowId = -1;
        boolean result = false;
        this.setContentValue(user);
        try {
            rowId = super.insert("FS_USER", this.getContentValue());

            if (rowId > 0) {
                result = true;
            }
        } catch (SQLiteConstraintException e) {
        }

        return result;
    }

    @Override
    public void deleteUser(int userId) {
        super.delete("FS_USER", "id=" + userId, null);
    }


    /**
     * Unlike the travel mappers, this reads id as a String. Columns missing from the projection
     * leave the User defaults.
     */
    @Override
    protected User cursorToEntity(Cursor cursor) {

        User user = new User();
        if (cursor != null) {
            if (cursor.getColumnIndex("id") != -1) {user.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));}
            if (cursor.getColumnIndex("email") != -1) {user.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));}
            if (cursor.getColumnIndex("name") != -1) {user.userName = cursor.getString(cursor.getColumnIndexOrThrow("name"));}
            if (cursor.getColumnIndex("passwd") != -1) {user.passwd =  cursor.getString(cursor.getColumnIndexOrThrow("passwd"));}
            if (cursor.getColumnIndex("fecha_alta") != -1) {user.fechaAlta =  cursor.getString(cursor.getColumnIndexOrThrow("fecha_alta"));}
        }
        return user;
    }

    /**
     * id is not written; only email, name, passwd and fecha_alta go into the insert.
     */
    private void setContentValue(User user) {
        mInitialValues = new ContentValues();
        mInitialValues.put("email", user.email);
        mInitialValues.put("name", user.userName);
        mInitialValues.put("passwd", user.passwd);
        mInitialValues.put("fecha_alta", user.fechaAlta);
    }

    private ContentValues getContentValue() {
        return mInitialValues;
    }


}
