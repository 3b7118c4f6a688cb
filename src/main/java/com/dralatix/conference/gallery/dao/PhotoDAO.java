/*
 * Reads photo models from the photos table, either as a cursor over many rows or as one model
 * looked up by local row id or by server photoId.
 */
package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.core.database.QMDatabaseManager;

public class PhotoDAO {

    private final QMDatabaseManager mDatabaseManager;
    /**
     * One shared reader that delegates to init(Cursor), so every lookup builds photos the same
     * way.
     */
    private final QMDatabaseManager.RowReader<QMPhoto> mReader = new QMDatabaseManager.RowReader<QMPhoto>() {
        @Override
        public QMPhoto read(Cursor c) {
            return init(c);
        }
    };

    public PhotoDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * Every photo, in the order they were stored.
     */
    public Cursor getListingData() {
        return mDatabaseManager.query(QMPhoto.TABLE, null, null, "_id");
    }

    public Cursor getListingData(String galleryId) {
        // The caller owns the returned cursor and must close it, as the details activity does
        // after reading.
        return mDatabaseManager.query(QMPhoto.TABLE, "galleryId = ?", new String[]{galleryId}, "_id");
    }

    public QMPhoto init(Cursor cursor) {
        return new QMPhoto(mDatabaseManager, cursor);
    }

    public QMPhoto init(long rowId) {
        return mDatabaseManager.readFirst(QMPhoto.TABLE, mReader, "_id = ?", String.valueOf(rowId));
    }

    public QMPhoto init(String photoId) {
        return mDatabaseManager.readFirst(QMPhoto.TABLE, mReader, "photoId = ?", photoId);
    }
}
