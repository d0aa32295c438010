/*
 * Holds the SQLite name, column names and creation statement of the user table, so database code
 * can create the table with USER_TABLE_CREATE and read it back with USER_COLUMNS.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface IUserSchema {

    String USER_TABLE         = "FS_USER";
    String COLUMN_ID          = "id";
    String COLUMN_USER_NAME   = "name";
    String COLUMN_USER_EMAIL  = "email";
    String COLUMN_PASSWD      = "passwd";
    String COLUMN_FECHA_ALTA  = "fecha_alta";

    String USER_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " +
                    USER_TABLE +
                    " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    COLUMN_USER_EMAIL + " TEXT NOT NULL," +
                    COLUMN_USER_NAME + " TEXT NOT NULL, " +
                    COLUMN_PASSWD + " TEXT NOT NULL, " +
                    COLUMN_FECHA_ALTA + " TEXT)";

    /**
     * Follows the column order of the CREATE statement, with email before name, not the order of
     * the constants above.
     */
    String[] USER_COLUMNS = {COLUMN_ID, COLUMN_USER_EMAIL, COLUMN_USER_NAME, COLUMN_PASSWD, COLUMN_FECHA_ALTA};

}
