/*
 * Loads one gallery model by its local row id.
 */
package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.core.database.QMDatabaseManager;

public class GalleryDAO {

    private final QMDatabaseManager mDatabaseManager;

    public GalleryDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    public QMGallery init(long rowId) {
        // The row id is passed as a string selection argument, and the first matching row of
        // galleries is read into a QMGallery.
        return mDatabaseManager.readFirst(QMGallery.TABLE, new QMDatabaseManager.RowReader<QMGallery>() {
            @Override
            public QMGallery read(Cursor c) {
                return new QMGallery(mDatabaseManager, c);
            }
        }, "_id = ?", String.valueOf(rowId));
    }
}
