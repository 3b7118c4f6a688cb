/*
 * Model of one row of the attendees table; getAttendeeId reads the attendeeId column through
 * QMObject's getString.
 */
package com.dralatix.conference.attendees.model;

import android.database.Cursor;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMAttendee extends QMObject {

    public static final String TABLE = "attendees";

    public QMAttendee(QMDatabaseManager databaseManager, Cursor cursor) {
        super(databaseManager, TABLE, cursor);
    }

    public String getAttendeeId() {
        return getString("attendeeId");
    }
}
