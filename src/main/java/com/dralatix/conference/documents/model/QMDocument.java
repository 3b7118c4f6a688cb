/*
 * Model of one row of the documents table, with getters for its id, title, URL and share flag.
 */
package com.dralatix.conference.documents.model;

import android.database.Cursor;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMDocument extends QMObject {

    public static final String TABLE = "documents";

    public QMDocument(QMDatabaseManager databaseManager, Cursor cursor) {
        super(databaseManager, TABLE, cursor);
    }

    public String getDocumentId() {
        return getString("documentId");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getDocumentUrl() {
        return getString("documentUrl");
    }

    public boolean getShareable() {
        // Only the exact string "1" counts as shareable; "true", "0" or a missing value all give
        // false.
        return "1".equals(getString("shareable"));
    }
}
