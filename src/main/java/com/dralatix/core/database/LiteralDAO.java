package com.dralatix.core.database;

import android.database.Cursor;

/**
 * The app's literals: values stored by key, such as kill switches.
 */
public class LiteralDAO {

    private final QMDatabaseManager mDatabaseManager;

    public LiteralDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * The literal's value, or null for an unknown key.
     */
    public String getLiteralStringByKey(String key) {
        return mDatabaseManager.readFirst("literals", new QMDatabaseManager.RowReader<String>() {
            @Override
            public String read(Cursor c) {
                return c.isAfterLast() ? null : c.getString(c.getColumnIndexOrThrow("value"));
            }
        }, "key = ?", key);
    }
}
