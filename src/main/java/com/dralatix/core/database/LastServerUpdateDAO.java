/*
 * Keeps one server time per data type in the lastServerUpdates table, so sync calls can ask only
 * for changes since that time.
 */
package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The server time of the last update that each kind of data was refreshed to.
 */
public class LastServerUpdateDAO {

    private static final String TABLE = "lastServerUpdates";

    private final QMDatabaseManager mDatabaseManager;

    public LastServerUpdateDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * 0 when the type was never updated.
     */
    public long getLastUpdate(String type) {
        return mDatabaseManager.readFirst(TABLE, new QMDatabaseManager.RowReader<Long>() {
            @Override
            public Long read(Cursor c) {
                // readFirst leaves an empty result positioned after the last row, so an unknown
                // type gives 0.
                return c.isAfterLast() ? 0L : c.getLong(c.getColumnIndexOrThrow("timestamp"));
            }
        }, "type = ?", type);
    }

    public void setLastUpdate(String type, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("timestamp", timestamp);
        // Updates first and inserts only when no row has this type, which keeps a single row per
        // type. insertOrThrow throws if the insert fails.
        if (mDatabaseManager.getWritableDatabase().update(TABLE, values, "type = ?", new String[]{type}) == 0) {
            mDatabaseManager.getWritableDatabase().insertOrThrow(TABLE, null, values);
        }
    }
}
