package com.dravavel.fleetsafetypro.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.TipoAlerta;
import com.dravavel.fleetsafetypro.persistence.DbContentProvider;
import com.dravavel.fleetsafetypro.persistence.dao.interfaces.IAlertDAO;
import com.dravavel.fleetsafetypro.persistence.schema.IAlertSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Manejador de BD local para Alerta
 *
 */
public class AlertDAO extends DbContentProvider implements IAlertSchema, IAlertDAO {

    /**
     * Per-instance scratch state. setContentValue fills mInitialValues and addAlert reads it right
     * after; mCursor holds the cursor of the query in progress.
     */
    private ContentValues mInitialValues;
    private Cursor mCursor;

    public AlertDAO(SQLiteDatabase db) {
        super(db);
    }

    /*
     * Agrega una fila a FS_ALERT
     * */
    public long addAlert(Alerta alerta) {
        // Returns the new id, or -1 when the row is refused. Examples are a null fecha_hora (NOT
        // NULL), or, with foreign keys on, a travel_id with no FS_TRAVEL row.
        long id;

        // Valores iniciales
        setContentValue(alerta);

        try {
            // Devuelvo el id
            id = insert("FS_ALERT", getContentValue());
        } catch (SQLiteConstraintException sqle) {
            return -1;
        }

        return id;
    }

    /*
     * Busco segun user_id y fecha_hora_proceso==null
     * */
    public int fetchNotProcessedAlertsCountByUser(long user_id) {
        // Counts the same rows fetchNotProcessedAlertsByUser returns. Alerts of a travel whose
        // user_id is null never match the subquery.
        List<Alerta> lista = new ArrayList<Alerta>();

        // Select FS_ALERT
        mCursor = query("FS_ALERT", ALERT_COLUMNS,
                "travel_id in (select id from FS_TRAVEL where user_id = " + user_id + ") AND fecha_hora_proceso IS NULL", null, "id DESC");


        // Recorro el Cursor seteando los get
        if (mCursor != null) {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and the result is 0.
            mCursor.moveToFirst();

            while (!mCursor.isAfterLast()) {
                Alerta alerta = cursorToEntity(mCursor);

                lista.add(alerta);//lo agrego al arreglo de alertas

                mCursor.moveToNext();
            }
            mCursor.close();
        }

        return lista.size();
    }

    /*
     * Busco segun user_id y fecha_hora_proceso==null
     * */
    public List<Alerta> fetchNotProcessedAlertsByUser(long user_id) {
        // Newest first (id DESC). An alert counts as unprocessed while fecha_hora_proceso is null.
        // An empty result gives an empty list, never null.
        List<Alerta> lista = new ArrayList<Alerta>();

        // Select FS_ALERT
        mCursor = query("FS_ALERT", ALERT_COLUMNS,
                "travel_id in (select id from FS_TRAVEL where user_id = " + user_id + ") AND fecha_hora_proceso IS NULL", null, "id DESC");


        // Recorro el Cursor seteando los get
        if (mCursor != null) {
            mCursor.moveToFirst();

            while (!mCursor.isAfterLast()) {
                Alerta alerta = cursorToEntity(mCursor);

                lista.add(alerta);//lo agrego al arreglo de alertas

                mCursor.moveToNext();
            }
            mCursor.close();
        }

        return lista;
    }

    /*
     * Devuelvo un arraylist de alertas de ese viaje
     * */
    public List<Alerta> getAlertasByTravel(long travelId) {
        List<Alerta> alertas = new ArrayList<Alerta>();

        // No order is requested, so the row order is left to SQLite.
        mCursor = query("FS_ALERT", ALERT_COLUMNS,
                "travel_id=" + travelId, null, null);

        // Recorro el Cursor seteando los get
        if (mCursor != null) {
            mCursor.moveToFirst();

            while (!mCursor.isAfterLast()) {
                Alerta alerta = cursorToEntity(mCursor);
                alertas.add(alerta);//lo agrego al arreglo de alertas

                mCursor.moveToNext();
            }
            mCursor.close();
        }

        return alertas;
    }

    /*
     * Busco segun travel_id y fecha_hora_proceso==null
     * */
    public int fetchNotProcessedAlertsByTravel(long travel_id) {
        // Count de fetchNotPocessedAlertsByTravel
        Cursor cursor = rawQuery("SELECT COUNT(*) FROM FS_ALERT WHERE travel_id=" + travel_id + " AND fecha_hora_proceso IS NULL", null);
        // COUNT(*) always yields one row, so reading column 0 is valid; the value is 0 when
        // nothing matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Obtengo la cantidad de un tipo de alerta de un viaje
     *
     * @param ID_travel
     * @param tipoId
     * @return
     */
    public int getAlertCount(long ID_travel, int tipoId) {
        // Count de TipoAlerta por cantidad de alertas hechas
        Cursor cursor = rawQuery("select count(*) from FS_ALERT where tipo_id=" + tipoId + " AND travel_id=" + ID_travel, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /*
     * Busco las alertas por viaje y retorno la cantidad, sin contar los tipos 0 y 1
     * */
    public int getAlertCountByTravel(long travel_id) {
        // Types 0 and 1 are left out of this total, while getAlertCount still counts them per
        // type.
        Cursor cursor = rawQuery("select count(*) from FS_ALERT where travel_id=" + travel_id + " AND tipo_id NOT IN (0,1)", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    /*
     * Borra todas las alertas de un viaje
     * */
    public void deleteAllAlerts(long ID_travel) {
        delete("FS_ALERT", "travel_id=" + ID_travel, null);
    }

    /*
     * Elimina la alerta de ese id
     * */
    public void deleteAlertById(long id) {
        delete("FS_ALERT", "id=" + id, null);
    }

    /*
     * Dado un cursor, le seteo al objeto mapeado todas sus propiedades
     * */
    @Override
    protected Alerta cursorToEntity(Cursor cursor) {
        // A null cursor yields an empty Alerta. Each field is read only if the cursor has that
        // column, so a narrower projection leaves the other fields at their defaults.
        Alerta alerta = new Alerta();

        // Chequeo si el cursor tiene informacion
        if (cursor != null) {

            // Seteo todas las propiedades con los indices de columna
            // ALERT
            if (cursor.getColumnIndex("id") != -1)
                alerta.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));

            if (cursor.getColumnIndex("travel_id") != -1)
                alerta.travelId = cursor.getLong(cursor.getColumnIndexOrThrow("travel_id"));

            if (cursor.getColumnIndex("tipo_id") != -1) {
                int tipoAlertaId = cursor.getInt(cursor.getColumnIndexOrThrow("tipo_id"));
                alerta.tipoAlerta = new TipoAlerta(tipoAlertaId);
            }

            if (cursor.getColumnIndex("fecha_hora") != -1)
                alerta.fechaHora = cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora"));

            // getInt returns 0 for a NULL value, so a missing points, location_id or app_id reads
            // as 0.
            if (cursor.getColumnIndex("points") != -1)
                alerta.points = cursor.getInt(cursor.getColumnIndexOrThrow("points"));

            if (cursor.getColumnIndex("location_id") != -1)
                alerta.locationId = cursor.getInt(cursor.getColumnIndexOrThrow("location_id"));

            // latitud is a TEXT column, so the double written by setContentValue is stored as
            // text, e.g. -34.6 as '-34.6'. getDouble converts it back.
            if (cursor.getColumnIndex("latitud") != -1)
                alerta.latitud = cursor.getDouble(cursor.getColumnIndexOrThrow("latitud"));

            if (cursor.getColumnIndex("longitud") != -1)
                alerta.longitud = cursor.getDouble(cursor.getColumnIndexOrThrow("longitud"));

            if (cursor.getColumnIndex("retries") != -1)
                alerta.retries = cursor.getInt(cursor.getColumnIndexOrThrow("retries"));

            if (cursor.getColumnIndex("last_datetime_retry") != -1)
                alerta.lastDatetimeRetry = cursor.getString(cursor.getColumnIndexOrThrow("last_datetime_retry"));

            if (cursor.getColumnIndex("fecha_hora_proceso") != -1)
                alerta.fechaHoraProceso = cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora_proceso"));

            if (cursor.getColumnIndex("uuid") != -1)
                alerta.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));

            if (cursor.getColumnIndex("api_id") != -1)
                alerta.apiId = cursor.getString(cursor.getColumnIndexOrThrow("api_id"));

            if (cursor.getColumnIndex("api_travel_id") != -1)
                alerta.apiTravelId = cursor.getString(cursor.getColumnIndexOrThrow("api_travel_id"));

            if (cursor.getColumnIndex("app_id") != -1)
                alerta.appId = cursor.getInt(cursor.getColumnIndexOrThrow("app_id"));

        }
        return alerta;
    }

    // Actualiza fecha de proceso, api_id y datos de reintento de la alerta
    public int updateAlert(Alerta alert) {
        int affectedRows = 0;
        if (alert != null) {
            ContentValues values = new ContentValues();
            // fecha_hora_proceso and api_id are always written, so a null here clears them and the
            // alert counts as unprocessed again. Returns 0 for a null alert.
            values.put("fecha_hora_proceso", alert.fechaHoraProceso);
            values.put("api_id", alert.apiId);
            // para los casos de mas de un reintento ya que por defecto se pone un 0
            if (alert.retries > 0)
                values.put("retries", alert.retries);
            if (!StringHelper.isEmpty(alert.lastDatetimeRetry))
                values.put("last_datetime_retry", alert.lastDatetimeRetry);
            affectedRows = super.update("FS_ALERT", values, "id=" + alert.id, null);
        }
        return affectedRows;
    }

    // Actualiza el api_travel_id de las alertas del viaje
    public int updateApiTravelId(String api_travel_id, long travel_id) {
        int affectedRows = 0;
        // Nothing is written, and 0 is returned, for an empty id, the exact string "0", or
        // travel_id <= 0. Otherwise every alert of the local travel gets the same value.
        if (!StringHelper.isEmpty(api_travel_id) && (api_travel_id.compareTo("0") != 0) && travel_id > 0) {
            ContentValues values = new ContentValues();
            values.put("api_travel_id", api_travel_id);
            affectedRows = super.update("FS_ALERT", values, "travel_id=" + travel_id, null);
        }
        Logtrack.e("ERROR", "Afectadas: "+String.valueOf(affectedRows));
        return affectedRows;
    }

    /**
     * Builds the insert row. id, retries and last_datetime_retry are not set, so id comes from
     * AUTOINCREMENT and retries defaults to 0.
     */
    private void setContentValue(Alerta alert) {
        mInitialValues = new ContentValues();
        // Seteo values de contenido
        mInitialValues.put("travel_id", alert.travelId);
        mInitialValues.put("app_id", alert.appId);
        // tipoAlerta must be set; a null one throws NullPointerException here.
        mInitialValues.put("tipo_id", alert.tipoAlerta.id);
        mInitialValues.put("location_id", Long.valueOf(alert.locationId));
        mInitialValues.put("latitud", alert.latitud);
        mInitialValues.put("longitud", alert.longitud);
        mInitialValues.put("fecha_hora", alert.fechaHora);
        mInitialValues.put("points", alert.points);
        mInitialValues.put("fecha_hora_proceso", alert.fechaHoraProceso);
        mInitialValues.put("uuid", alert.uuid);
        mInitialValues.put("api_travel_id", alert.apiTravelId);
        mInitialValues.put("api_id", alert.apiId);
    }

    private ContentValues getContentValue() {
        return mInitialValues;
    }

}
