/*
 * Model of one row of the galleries table; getGalleryId returns the server galleryId that photo
 * queries filter on.
 */
package com.dralatix.conference.gallery.model;

import android.database.Cursor;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMGallery extends QMObject {

    public static final String TABLE = "galleries";

    public QMGallery(QMDatabaseManager databaseManager, Cursor cursor) {
        super(databaseManager, TABLE, cursor);
    }

    public String getGalleryId() {
        return getString("galleryId");
    }
}
