/*
 * Opens the app's SQLite database at version 1 and creates its tables from a raw SQL resource on
 * first open. It offers three read helpers: a plain table query, a first-row read through a
 * RowReader that always closes its cursor, and a table's column names. An upgrade from any older
 * version is refused with an exception.
 */
package com.dralatix.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralatix.core.QMContext;
import com.dralatix.wyndham16.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's database. Its tables are created from res/raw/schema.sql on first open.
 */
public class QMDatabaseManager extends SQLiteOpenHelper {

    /**
     * Builds a model from the cursor's current row.
     */
    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    private final QMContext mQMContext;

    public QMDatabaseManager(QMContext qmContext) {
        super(qmContext.getContext(), "wyndham16.db", null, 1);
        mQMContext = qmContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema is split at every semicolon, so no statement may contain one inside a string
        // or trigger body. Blank pieces, such as the one after the last semicolon, are skipped.
        for (String statement : mQMContext.readRawResource(R.raw.schema).split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new IllegalStateException("No upgrade from database version " + oldVersion);
    }

    public Cursor query(String table, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, null, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Builds a model from the first row that matches, or from no row when none does.
     */
    public <T> T readFirst(String table, RowReader<T> model, String selection, String... selectionArgs) {
        Cursor cursor = query(table, selection, selectionArgs, null);
        try {
            // The result of moveToFirst is ignored. With no match the reader gets a cursor on no
            // row and must check for that itself, as LastServerUpdateDAO and QMObject do.
            cursor.moveToFirst();
            return model.read(cursor);
        } finally {
            // The cursor is closed once read returns, so a reader must copy out what it needs
            // rather than keep the cursor.
            cursor.close();
        }
    }

    public Set<String> getColumnNames(String table) {
        // A limit of "0" returns no rows but still yields the table's column names.
        Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null, "0");
        try {
            return new HashSet<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }
}
