package com.dralatix.conference.myfavourites.model;

import android.database.Cursor;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * An object an attendee keeps as a favourite; a removed one stays as an inactive row.
 */
public class QMMyFavorite extends QMObject {

    public static final String TABLE = "myFavorites";

    public QMMyFavorite(QMDatabaseManager databaseManager, Cursor cursor) {
        super(databaseManager, TABLE, cursor);
    }

    public void setFavorite(String objectId, String attendeeId, String type) {
        put("objectId", objectId);
        put("attendeeId", attendeeId);
        put("type", type);
    }

    public void setActive(boolean active) {
        put("active", active ? "1" : "0");
    }
}
