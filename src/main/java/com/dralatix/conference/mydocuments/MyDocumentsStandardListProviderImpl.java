/*
 * Supplies the cursor behind the My Documents list. It joins the documents table to the favourites
 * table and keeps the logged-in attendee's active rows of the documents' object type, sorted by
 * title.
 */
package com.dralatix.conference.mydocuments;

import android.database.Cursor;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.qmactivity.QMStandardListProvider;

/**
 * The logged-in attendee's active documents, by title.
 */
public class MyDocumentsStandardListProviderImpl implements QMStandardListProvider {

    private final QMMyDocumentsComponent mMyDocumentsComponent;
    private final QMDocumentsComponent mDocumentsComponent;

    public MyDocumentsStandardListProviderImpl(QMMyDocumentsComponent myDocumentsComponent, QMDocumentsComponent documentsComponent) {
        mMyDocumentsComponent = myDocumentsComponent;
        mDocumentsComponent = documentsComponent;
    }

    @Override
    public Cursor getListCursor() {
        QMUserManager userManager = mMyDocumentsComponent.getQMQuickEvent().getQMUserManager();
        // With no user logged in, an empty id is bound instead, so the query still runs.
        String attendeeId = userManager.getUserLoggedIn() ? userManager.getUserAttendeeId() : "";
        // Both values are bound as arguments, not joined into the SQL. The type is the documents
        // DAO's object type name, the same value MyDocumentsNetworkHelperImpl stores on
        // favourites. The caller owns the returned cursor and must close it.
        return mMyDocumentsComponent.getDatabaseManager().getReadableDatabase().rawQuery(
                "SELECT d.* FROM documents d JOIN myFavorites f ON f.objectId = d.documentId"
                        + " WHERE f.attendeeId = ? AND f.type = ? AND f.active = 1 ORDER BY d.title",
                new String[]{attendeeId, mDocumentsComponent.getDocumentDAO().getObjectTypeName()});
    }
}
