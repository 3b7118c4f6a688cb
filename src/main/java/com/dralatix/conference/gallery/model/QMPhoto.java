/*
 * Model of one row of the photos table, with its ids, image URLs and comment.
 */
package com.dralatix.conference.gallery.model;

import android.database.Cursor;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMPhoto extends QMObject {

    public static final String TABLE = "photos";

    public QMPhoto(QMDatabaseManager databaseManager, Cursor cursor) {
        super(databaseManager, TABLE, cursor);
    }

    /**
     * The photo's server id.
     */
    public String getPhotoId() {
        return getString("photoId");
    }

    /**
     * Returns the same server id; the details activity tracks loaded photos and passes menu
     * actions by this value.
     */
    public String getObjectId() {
        return getPhotoId();
    }

    public String getMediumImageUrl() {
        return getString("mediumImageUrl");
    }

    public String getLargeImageUrl() {
        return getString("largeImageUrl");
    }

    public String getComment() {
        return getString("comment");
    }
}
