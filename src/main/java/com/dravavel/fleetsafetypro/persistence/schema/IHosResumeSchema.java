/*
 * Holds the FS_HOS_RESUME table name, columns, projection and CREATE statement for per-employee
 * summary rows with a fecha and an optional fecha_fin. The table has no foreign key to other
 * tables.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface IHosResumeSchema {
    String HOS_RESUME_TABLE = "FS_HOS_RESUME";
    String COLUMN_ID = "id";
    String COLUMN_API_ID = "api_id";
    String COLUMN_FECHA = "fecha";
    String COLUMN_FECHA_FIN = "fecha_fin";
    String COLUMN_EMPLOYEE_ID = "employee_id";
    String COLUMN_VEHICLE_ID = "vehicle_id";
    String COLUMN_JORNADA_TOTAL = "jornada_total";
    String COLUMN_DESCANSO_JORNADA = "descanso_jornada";
    String COLUMN_DESCANSO_NOCTURNO = "descanso_nocturno";
    String COLUMN_MANEJO_TOTAL = "manejo_total";

    /**
     * Lists the 10 columns in table order. The constant shares its name with
     * IHosSchema.HOS_COLUMNS, so a type that inherits both must qualify it.
     */
    String[] HOS_COLUMNS = {
        COLUMN_ID,
        COLUMN_API_ID,
        COLUMN_FECHA,
        COLUMN_FECHA_FIN,
        COLUMN_EMPLOYEE_ID,
        COLUMN_VEHICLE_ID,
        COLUMN_JORNADA_TOTAL,
        COLUMN_DESCANSO_JORNADA,
        COLUMN_DESCANSO_NOCTURNO,
        COLUMN_MANEJO_TOTAL
    };

    /**
     * api_id is INTEGER NOT NULL with no default, so every insert must supply it, as it must
     * supply fecha. The four jornada, descanso and manejo fields are TEXT.
     */
    String HOS_RESUME_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + HOS_RESUME_TABLE + " (" +
        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
        COLUMN_API_ID + " INTEGER NOT NULL," +
        COLUMN_FECHA + " TEXT NOT NULL," +
        COLUMN_FECHA_FIN + " TEXT," +
        COLUMN_EMPLOYEE_ID + " INTEGER," +
        COLUMN_VEHICLE_ID + " INTEGER," +
        COLUMN_JORNADA_TOTAL + " TEXT," +
        COLUMN_DESCANSO_JORNADA + " TEXT," +
        COLUMN_DESCANSO_NOCTURNO + " TEXT," +
        COLUMN_MANEJO_TOTAL + " TEXT" + ")";


}
