/*
 * Turns an attendee's server JSON into a model of the attendees table, matched on attendeeId.
 */
package com.dralatix.conference.attendees.dao;

import android.database.Cursor;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.UnknownTableColumnException;

import org.json.JSONObject;

public class AttendeeDAO {

    private final QMDatabaseManager mDatabaseManager;

    public AttendeeDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * The stored attendee of the same attendeeId (or a new one) with the server's values.
     */
    public QMAttendee init(JSONObject json) throws UnknownTableColumnException {
        // optString does not throw when attendeeId is missing; it gives an empty string, and that
        // value becomes the query's selection argument.
        QMAttendee attendee = mDatabaseManager.readFirst(QMAttendee.TABLE, new QMDatabaseManager.RowReader<QMAttendee>() {
            @Override
            public QMAttendee read(Cursor c) {
                return new QMAttendee(mDatabaseManager, c);
            }
        }, "attendeeId = ?", json.optString("attendeeId"));
        // init declares UnknownTableColumnException and passes it on to its caller.
        attendee.setValues(json);
        return attendee;
    }
}
