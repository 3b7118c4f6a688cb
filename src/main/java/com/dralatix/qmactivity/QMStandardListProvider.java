package com.dralatix.qmactivity;

import android.database.Cursor;

/**
 * Gives a standard list its rows: a cursor with "_id" and "title".
 */
public interface QMStandardListProvider {
    Cursor getListCursor();
}
