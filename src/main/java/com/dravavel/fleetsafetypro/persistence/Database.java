/*
 * Opens the app's single SQLite file and hands one writable connection to ten DAO objects, which
 * are published in static fields so other code can reach them after open(). Callers construct
 * Database with a Context, call open() before touching any DAO field, and call close() when done.
 * The nested helper builds every table on first creation, turns on foreign-key enforcement each
 * time a writable connection opens, and rebuilds all tables from scratch whenever the stored
 * schema version is lower than DATABASE_VERSION.
 */
package com.dravavel.fleetsafetypro.persistence;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravavel.fleetsafetypro.persistence.dao.AlertDAO;
import com.dravavel.fleetsafetypro.persistence.dao.GeofenceDAO;
import com.dravavel.fleetsafetypro.persistence.dao.HosDAO;
import com.dravavel.fleetsafetypro.persistence.dao.HosResumeDAO;
import com.dravavel.fleetsafetypro.persistence.dao.HosStretchDAO;
import com.dravavel.fleetsafetypro.persistence.dao.LocationDAO;
import com.dravavel.fleetsafetypro.persistence.dao.MetricDAO;
import com.dravavel.fleetsafetypro.persistence.dao.TravelDAO;
import com.dravavel.fleetsafetypro.persistence.dao.TravelDiscardedDAO;
import com.dravavel.fleetsafetypro.persistence.dao.UserDAO;

/*
 * 1ยบ Objeto DatabaseHelper por el nombreDB,txt,factory,int version
 * 2ยบ En el onCreate() , ejecuto el codigo de SQL Script
 * 3ยบ En el onUpgrade() , ejecuto el codigo de SQL Script
 * 4ยบ En el constructor de la clase Database, le paso el contexto .
 * 5ยบ En el open , se conecta a la base.
 * */
public class Database {
    private static final String DATABASE_NAME = "SafetyPro.db";
    /**
     * Raising this number makes the next open() run onUpgrade, which drops every table and its
     * rows before recreating them.
     */
    private static final int DATABASE_VERSION = 27;

    private final Context mContext;

    /**
     * Assigned only in open(), so close() requires open() to have run first on this instance.
     */
    private DatabaseHelper mDbHelper;
    /**
     * The DAO fields are static, so they are shared by every Database instance; each open()
     * replaces all ten with DAOs bound to the newest connection.
     */
    public static LocationDAO mLocationDao;
    public static AlertDAO mAlertDao;
    public static UserDAO mUserDao;
    public static TravelDAO mTravelDao;
    public static TravelDiscardedDAO mTravelDiscardedDao;
    public static MetricDAO mMetricDao;
    public static HosDAO mHosDao;
    public static HosStretchDAO mHosStretchDao;
    public static HosResumeDAO mHosResumeDao;
    public static GeofenceDAO mGeofenceDao;

    /**
     * Constructor
     * @param context
     */
    public Database(Context context) {
        mContext = context;
    }

    /**
     * Create a new DatabaseHelper, will create tables if needed, and open the db
     * @return instance of Database opened for writing
     */
    public Database open() throws SQLException {
        // A new helper is built on every call, so repeated open() calls on one instance replace
        // the helper that close() will act on.
        mDbHelper = new DatabaseHelper(mContext);
        // On first use this creates the file and runs onCreate; if the stored version is lower it
        // runs onUpgrade; then onOpen runs, so foreign keys are on before any DAO uses the
        // connection.
        SQLiteDatabase db= mDbHelper.getWritableDatabase();

        // All ten DAOs share this one connection, so a transaction begun through one is visible to
        // the others.
        mLocationDao = new LocationDAO(db);
        mAlertDao = new AlertDAO(db);
        mUserDao = new UserDAO(db);
        mTravelDao = new TravelDAO(db);
        mTravelDiscardedDao = new TravelDiscardedDAO(db);
        mMetricDao = new MetricDAO(db);
        mHosDao = new HosDAO(db);
        mHosStretchDao = new HosStretchDAO(db);
        mHosResumeDao = new HosResumeDAO(db);
        mGeofenceDao = new GeofenceDAO(db);

        // Returning this allows construction and opening in one chained expression.
        return this;
    }

    /*
     * cierra base , no requiere parametros
     * */
    public void close() {
        // Closes the connection that the static DAOs still reference, so DAO calls after this
        // would use a closed database.
        mDbHelper.close();
    }

    /**
     * Only Database uses this helper; it fixes the file name and version and owns the schema.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // A null factory gives the default cursor type.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys='ON';");
            }
        }

        /**
         * Runs when the file has no schema yet, and again from onUpgrade. FS_LOCATION, FS_ALERT
         * and FS_METRIC reference FS_TRAVEL before it is created; SQLite accepts this and checks
         * the reference only when rows are written. With foreign keys on, deleting a travel also
         * deletes its location, alert and metric rows through ON DELETE CASCADE. Coordinates and
         * most measured values are stored as TEXT. IF NOT EXISTS lets a repeated call leave
         * existing tables untouched.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // CREO TABLA FS_LOCATION
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_LOCATION ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "travel_id INTEGER,"
                    + "lat TEXT NOT NULL,"
                    + "long TEXT NOT NULL,"
                    + "speed INTEGER,"
                    + "fecha_hora TEXT,"
                    + "uuid TEXT,"
                    + "api_id TEXT,"
                    + "api_travel_id TEXT,"
                    + "app_id INTEGER DEFAULT 4,"
                    + "retries INTEGER DEFAULT 0,"
                    + "last_datetime_retry TEXT,"
                    + "fecha_hora_proceso TEXT,"
                    + "FOREIGN KEY (travel_id) references FS_TRAVEL(id) ON DELETE CASCADE)");

            // CREO TABLA FS_ALERT
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_ALERT ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "travel_id INTEGER NOT NULL,"
                    + "tipo_id INTEGER,"
                    + "fecha_hora TEXT NOT NULL,"
                    + "points INTEGER,"
                    + "uuid TEXT,"
                    + "location_id INTEGER,"
                    + "latitud TEXT NOT NULL,"
                    + "longitud TEXT NOT NULL,"
                    + "retries INTEGER DEFAULT 0,"
                    + "last_datetime_retry TEXT,"
                    + "fecha_hora_proceso TEXT,"
                    + "api_id TEXT,"
                    + "api_travel_id TEXT,"
                    + "app_id INTEGER,"
                    + "FOREIGN KEY (travel_id) references FS_TRAVEL(id) ON DELETE CASCADE)");

            // CREO TABLA USUARIO
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_USER (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "email TEXT NOT NULL," +
                    "name TEXT NOT NULL, " +
                    "passwd TEXT NOT NULL, " +
                    "fecha_alta TEXT)");

            // CREO TABLA VIAJES
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_TRAVEL ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "user_id INTEGER,"
                    + "fecha_hora TEXT NOT NULL,"
                    + "score_max_speed INTEGER,"
                    + "score_acceleration INTEGER,"
                    + "score_braking INTEGER,"
                    + "score_turn INTEGER,"
                    + "score_driving INTEGER,"
                    + "score_general INTEGER,"
                    + "start_time TEXT NOT NULL,"
                    + "end_time TEXT,"
                    + "total_time TEXT,"
                    + "total_distance TEXT,"
                    + "employee_id INTEGER,"
                    + "empresa_id INTEGER,"
                    + "vehiculo_id INTEGER,"
                    + "uuid TEXT,"
                    + "api_id TEXT,"
                    + "app_id INTEGER DEFAULT 4,"
                    + "retries INTEGER DEFAULT 0,"
                    + "last_datetime_retry TEXT,"
                    + "fecha_hora_proceso TEXT,"
                    + "fecha_hora_proceso_fin TEXT)");

            //CREO TABLA METRICAS
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_METRIC ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "travel_id INTEGER NOT NULL,"
                    + "vehicle_id INTEGER,"
                    + "fecha_hora TEXT NOT NULL,"
                    + "fuel_economy TEXT,"
                    + "liters_per_100_kms TEXT,"
                    + "miles_per_uk_gallon TEXT,"
                    + "liters_per_hour TEXT,"
                    + "fuel_consumption TEXT,"
                    + "speed TEXT,"
                    + "rpm TEXT,"
                    + "fuel_level TEXT,"
                    + "fuel_pressure TEXT,"
                    + "throttle_position TEXT,"
                    + "fuel_rate TEXT,"
                    + "engine_load TEXT,"
                    + "intake_pressure TEXT,"
                    + "air_flow TEXT,"
                    + "air_temperature TEXT,"
                    + "distance_since_cc TEXT,"
                    + "api_id TEXT,"
                    + "fecha_hora_proceso TEXT,"
                    + "FOREIGN KEY (travel_id) references FS_TRAVEL(id) ON DELETE CASCADE)");

            // DESCARTADOS
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_DISCARDED_TRAVEL (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "user_id INTEGER," +
                    "uuid TEXT)");

            // HOS
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_HOS (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "type INTEGER NOT NULL," +
                    "uuid TEXT," +
                    "employee_id INTEGER," +
                    "vehicle_id INTEGER," +
                    "fecha_hora TEXT NOT NULL," +
                    "latitud TEXT," +
                    "longitud TEXT," +
                    "retries INTEGER DEFAULT 0," +
                    "last_datetime_retry TEXT," +
                    "fecha_hora_proceso TEXT," +
                    "app_id INTEGER)");

            // HOS_STRETCH
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_HOS_STRETCH (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "type INTEGER NOT NULL," +
                    "uuid TEXT," +
                    "employee_id INTEGER," +
                    "vehicle_id INTEGER," +
                    "fecha TEXT NOT NULL," +
                    "fecha_hora_inicio TEXT NOT NULL," +
                    "fecha_hora_fin TEXT," +
                    "duracion TEXT," +
                    "retries INTEGER DEFAULT 0," +
                    "last_datetime_retry TEXT," +
                    "fecha_hora_proceso TEXT," +
                    "app_id INTEGER)");

            // HOS_RESUME
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_HOS_RESUME (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "api_id INTEGER NOT NULL," +
                    "fecha TEXT NOT NULL," +
                    "fecha_fin TEXT," +
                    "employee_id INTEGER," +
                    "vehicle_id INTEGER," +
                    "jornada_total TEXT," +
                    "descanso_jornada TEXT," +
                    "descanso_nocturno TEXT," +
                    "manejo_total TEXT)");

            // FS_GEOFENCE_
            db.execSQL("CREATE TABLE IF NOT EXISTS FS_GEOFENCE (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "id_geofence TEXT NOT NULL," +
                    "latitud TEXT NOT NULL," +
                    "longitud TEXT NOT NULL," +
                    "descripcion TEXT, " +
                    "radio TEXT, " +
                    "estado INTEGER DEFAULT -1," +
                    "ultima_actualizacion TEXT )");
        }

        /**
         * Version changes are not migrated; all local rows, including unsent ones, are discarded.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Al cambiar de version se borran todas las tablas y se vuelven a crear
            db.execSQL("DROP TABLE IF EXISTS FS_LOCATION");
            // The child tables that point at FS_TRAVEL are dropped before FS_TRAVEL itself.
            db.execSQL("DROP TABLE IF EXISTS FS_ALERT");
            db.execSQL("DROP TABLE IF EXISTS FS_USER");
            db.execSQL("DROP TABLE IF EXISTS FS_TRAVEL");
            db.execSQL("DROP TABLE IF EXISTS FS_METRIC");
            db.execSQL("DROP TABLE IF EXISTS FS_DISCARDED_TRAVEL");
            db.execSQL("DROP TABLE IF EXISTS FS_HOS");
            db.execSQL("DROP TABLE IF EXISTS FS_HOS_STRETCH");
            db.execSQL("DROP TABLE IF EXISTS FS_HOS_RESUME");
            db.execSQL("DROP TABLE IF EXISTS FS_GEOFENCE");
            // Rebuilds the full schema at the new version.
            onCreate(db);
        }
    }
}
