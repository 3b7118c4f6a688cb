/*
 * Model of one leaderboard row: attendee id, rank, total score and full name.
 */
package com.dralatix.conference.gamification.model;

import android.database.Cursor;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMLeaderboardAttendee extends QMObject {

    public static final String TABLE = "leaderboard";

    public QMLeaderboardAttendee(QMDatabaseManager databaseManager, Cursor cursor) {
        super(databaseManager, TABLE, cursor);
    }

    public String getAttendeeId() {
        return getString("attendeeId");
    }

    /**
     * Rank and score come back as strings. Compared as text, "10" sorts before "9", so parse them
     * to order by value.
     */
    public String getRank() {
        return getString("rank");
    }

    public String getTotalGameScore() {
        return getString("totalGameScore");
    }

    public String getFullName() {
        return getString("fullName");
    }
}
