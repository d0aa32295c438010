/*
 * Holds the FS_DISCARDED_TRAVEL table name, columns and CREATE statement. A row only pairs a
 * user_id with a uuid.
 */
package com.dravavel.fleetsafetypro.persistence.schema;

public interface ITravelDiscardedSchema {
    String TRAVEL_DISCARDED_TABLE = "FS_DISCARDED_TRAVEL";
    String COLUMN_ID = "id";
    String COLUMN_USER_ID = "user_id";
    String COLUMN_UUID = "uuid";

    String[] DISCARDED_TRAVEL_COLUMNS = {
            COLUMN_ID,
            COLUMN_USER_ID,
            COLUMN_UUID
    };

    /**
     * No column besides id is NOT NULL and there is no foreign key, so these rows stay when
     * FS_TRAVEL rows are deleted.
     */
    String DISCARDED_TRAVEL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TRAVEL_DISCARDED_TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            COLUMN_USER_ID + " INTEGER," +
            COLUMN_UUID + " TEXT)";
}
