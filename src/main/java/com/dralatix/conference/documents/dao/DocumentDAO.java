package com.dralatix.conference.documents.dao;

import android.database.Cursor;

import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.core.database.QMDatabaseManager;

public class DocumentDAO {

    private final QMDatabaseManager mDatabaseManager;

    public DocumentDAO(QMDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * The document of the cursor's row at that position.
     */
    public QMDocument init(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        return new QMDocument(mDatabaseManager, cursor);
    }

    /**
     * The type under which documents are kept as favourites.
     */
    public String getObjectTypeName() {
        return "Document";
    }
}
