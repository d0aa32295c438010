/*
 * Stores geofence records in the FS_GEOFENCE table through the insert, query, update and delete
 * helpers of DbContentProvider. addGeofence first calls setContentValue, which fills the shared
 * mInitialValues map, and then passes that map to insert. Reads turn each cursor row back into a
 * Geocerca with cursorToEntity. Every read method assigns the shared mCursor field, walks it from
 * the first row to the end and closes it before returning. updateGeofence changes only the state
 * and last-update columns, so position, radius and description keep their inserted values.
 */
package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.model.entity.Geocerca;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.IGeofenceDAO;
import com.dravavel.fleetsafetypro.persistence.schema.IGeofenceSchema;

import java.util.ArrayList;
import java.util.List;

public class GeofenceDAO extends DbContentProvider implements IGeofenceSchema, IGeofenceDAO {

	/**
	 * Reassigned by each read method and closed before that method returns.
	 */
	private Cursor mCursor;
	/**
	 * Rebuilt on every setContentValue call, so getContentValue returns the values of the latest
	 * geocerca given to addGeofence.
	 */
	private ContentValues mInitialValues;

	public GeofenceDAO(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public long addGeofence(Geocerca geocerca) {
		setContentValue(geocerca);
		long result = -1;
		try {
			// A constraint violation, for example a key that is already stored, is caught and
			// reported as -1 instead of being thrown; other exceptions reach the caller.
			result = super.insert("FS_GEOFENCE", getContentValue());
		} catch (SQLiteConstraintException e) {
			result = -1;
		}
		return result;
	}

	@Override
	public Geocerca getLastGeofenceEvent() {
		// Only rows with a non-null ultima_actualizacion are considered, oldest first (the
		// "dd/MM/yyyy HH:mm:ss" text rearranged), so the row kept below is the latest event. The
		// result is null when nothing matches.
		mCursor = super.query("FS_GEOFENCE", GEOFENCE_COLUMNS, "ultima_actualizacion IS NOT NULL ", null,
				"substr(ultima_actualizacion,7,4)||substr(ultima_actualizacion,4,2)||substr(ultima_actualizacion,1,2)||substr(ultima_actualizacion,12)");
		Geocerca geofence = null;
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				geofence = cursorToEntity(mCursor);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		return geofence;
	}

	@Override
	public List<Geocerca> fetchAllGeofences() {
		// An empty table gives an empty list, not null: on a cursor with no rows moveToFirst
		// leaves it after the last row, so the loop adds nothing.
		List<Geocerca> listGeofences = new ArrayList<Geocerca>();
		mCursor = super.query("FS_GEOFENCE", GEOFENCE_COLUMNS, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				listGeofences.add(cursorToEntity(mCursor));
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		return listGeofences;
	}

	@Override
	public void deleteAllGeofences() {
		// A null selection and null arguments remove every row of the table.
		super.delete("FS_GEOFENCE", null, null);
	}

	@Override
	public int updateGeofence(Geocerca geocerca) {
		ContentValues cv = new ContentValues();
		int rows = 0;
		// A null geocerca skips the update, and the count of 0 is still logged and returned.
		if (geocerca != null) {
			cv.put("estado", geocerca.getEstado());
			cv.put("ultima_actualizacion", geocerca.getUltimaActualizacion());
			// The id is concatenated into the where clause, so only rows with that id_geofence
			// receive the new estado and timestamp.
			String where = "id_geofence" + "=" + geocerca.getId();
			rows = super.update("FS_GEOFENCE", cv, where, null);
		}
		Logtrack.e("ERROR", "Geofence Afectadas: " + String.valueOf(rows));
		return rows;
	}

	@Override
	protected Geocerca cursorToEntity(Cursor cursor) {
		Geocerca geofence = new Geocerca();
		if (cursor != null) {
			// Each field is set only when the cursor's projection has the column, so a narrower
			// projection leaves the other fields at Geocerca's defaults. estado is read as an int,
			// and every other column is read as text.
			if (cursor.getColumnIndex("id_geofence") != -1) {
				geofence.setId(cursor.getString(cursor.getColumnIndexOrThrow("id_geofence")));
			}
			if (cursor.getColumnIndex("latitud") != -1) {
				geofence.setLatitud(cursor.getString(cursor.getColumnIndexOrThrow("latitud")));
			}
			if (cursor.getColumnIndex("longitud") != -1) {
				geofence.setLongitud(cursor.getString(cursor.getColumnIndexOrThrow("longitud")));
			}
			if (cursor.getColumnIndex("descripcion") != -1) {
				geofence.setDescripcion(cursor.getString(cursor.getColumnIndexOrThrow("descripcion")));
			}
			if (cursor.getColumnIndex("radio") != -1) {
				geofence.setRadio(cursor.getString(cursor.getColumnIndexOrThrow("radio")));
			}
			if (cursor.getColumnIndex("estado") != -1) {
				geofence.setEstado(cursor.getInt(cursor.getColumnIndexOrThrow("estado")));
			}
			if (cursor.getColumnIndex("ultima_actualizacion") != -1) {
				geofence.setUltimaActualizacion(cursor.getString(cursor.getColumnIndexOrThrow("ultima_actualizacion")));
			}
		}
		return geofence;
	}

	private void setContentValue(Geocerca geocerca) {
		mInitialValues = new ContentValues();
		mInitialValues.put("id_geofence", geocerca.getId());
		mInitialValues.put("latitud", geocerca.getLatitud());
		mInitialValues.put("longitud", geocerca.getLongitud());
		mInitialValues.put("descripcion", geocerca.getDescripcion());
		mInitialValues.put("radio", geocerca.getRadio());
		mInitialValues.put("estado", geocerca.getEstado());
		mInitialValues.put("ultima_actualizacion", geocerca.getUltimaActualizacion());
	}

	private ContentValues getContentValue() {
		return mInitialValues;
	}
}
