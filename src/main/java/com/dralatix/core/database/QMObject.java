package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

/**
 * Base of the models: one row of a table, read from a cursor and written back by save().
 */
public class QMObject {

    private static final String ROW_ID = "_id";

    protected final QMDatabaseManager mDatabaseManager;
    private final String mTable;
    private final ContentValues mValues = new ContentValues();
    private long mId;

    /**
     * Reads the cursor's current row; a cursor that is not on a row gives a model that does not
     * exist yet.
     */
    protected QMObject(QMDatabaseManager databaseManager, String table, Cursor cursor) {
        mDatabaseManager = databaseManager;
        mTable = table;
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            DatabaseUtils.cursorRowToContentValues(cursor, mValues);
            mId = mValues.getAsLong(ROW_ID);
            mValues.remove(ROW_ID);
        }
    }

    public long getId() {
        return mId;
    }

    public boolean exists() {
        return mId > 0;
    }

    protected String getString(String column) {
        return mValues.getAsString(column);
    }

    protected void put(String column, String value) {
        mValues.put(column, value);
    }

    /**
     * Takes every value of a server object; a key that is not a column of the table is refused.
     */
    public void setValues(JSONObject json) throws UnknownTableColumnException {
        Set<String> columns = mDatabaseManager.getColumnNames(mTable);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!columns.contains(key)) {
                throw new UnknownTableColumnException("Unknown column " + key + " in table " + mTable);
            }
            mValues.put(key, json.optString(key));
        }
    }

    public void save() {
        if (exists()) {
            mDatabaseManager.getWritableDatabase().update(mTable, mValues, ROW_ID + " = ?", new String[]{String.valueOf(mId)});
        } else {
            mId = mDatabaseManager.getWritableDatabase().insertOrThrow(mTable, null, mValues);
        }
    }

    public void inActivate() {
        mValues.put("active", 0);
        save();
    }

    /**
     * Releases the values held for the row.
     */
    public void invalidate() {
        mValues.clear();
    }
}
