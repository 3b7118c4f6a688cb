/*
 * Model of one row of the gameInstructions table; getInstruction returns its instruction text as
 * stored.
 */
package com.dralatix.conference.gamification.model;

import android.database.Cursor;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMGameInstruction extends QMObject {

    public static final String TABLE = "gameInstructions";

    public QMGameInstruction(QMDatabaseManager databaseManager, Cursor cursor) {
        super(databaseManager, TABLE, cursor);
    }

    public String getInstruction() {
        return getString("instruction");
    }
}
