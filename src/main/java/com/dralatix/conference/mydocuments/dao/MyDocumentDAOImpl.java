/*
 * Reads and builds favourite rows that tie a document to an attendee, keyed by object id, attendee
 * id and type. The string-keyed init looks up the matching row and, when there is none, fills a
 * new unsaved model with those keys. The document-keyed init builds on it and marks the favourite
 * active. Nothing is written here; callers call save().
 */
package com.dralatix.conference.mydocuments.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.localization.QMEventLocaleManager;

public class MyDocumentDAOImpl implements MyDocumentDAO {

    /**
     * Arguments are bound in the order document id, attendee id, type, and every query in this
     * class passes them in that order.
     */
    private static final String SELECTION = "objectId = ? AND attendeeId = ? AND type = ?";

    private final QMDatabaseManager mDatabaseManager;

    /**
     * Favourites are rows of the database; they hold no localized text.
     */
    public MyDocumentDAOImpl(QMContext qmContext, QMEventLocaleManager localeManager, QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    @Override
    public QMMyFavorite init(String documentId, String attendeeId, String type) {
        QMMyFavorite favorite = mDatabaseManager.readFirst(QMMyFavorite.TABLE, new QMDatabaseManager.RowReader<QMMyFavorite>() {
            @Override
            public QMMyFavorite read(Cursor c) {
                return new QMMyFavorite(mDatabaseManager, c);
            }
        }, SELECTION, documentId, attendeeId, type);
        // When nothing matches, readFirst passes a cursor on no row, which gives a model that does
        // not exist yet. Only then are the keys set, so an existing row keeps its own values.
        if (!favorite.exists()) {
            favorite.setFavorite(documentId, attendeeId, type);
        }
        return favorite;
    }

    @Override
    public QMMyFavorite init(QMDocument document, String attendeeId, String type) {
        QMMyFavorite favorite = init(document.getDocumentId(), attendeeId, type);
        favorite.setActive(true);
        return favorite;
    }

    @Override
    public boolean isMyFavouriteInDB(String attendeeId, String type, String documentId) {
        // Only rows with active = 1 count, so an inactive row kept after a removal reads as not a
        // favourite.
        return DatabaseUtils.queryNumEntries(mDatabaseManager.getReadableDatabase(), QMMyFavorite.TABLE,
                SELECTION + " AND active = 1", new String[]{documentId, attendeeId, type}) > 0;
    }
}
