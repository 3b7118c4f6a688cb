package com.dralatix.conference.mydocuments.dao;

import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.myfavourites.model.QMMyFavorite;

public interface MyDocumentDAO {
    /**
     * The attendee's favourite for the document, active or not; a new one when there is none.
     */
    QMMyFavorite init(String documentId, String attendeeId, String type);

    /**
     * The attendee's favourite for the document, made active.
     */
    QMMyFavorite init(QMDocument document, String attendeeId, String type);

    /**
     * True when the attendee has the document as an active favourite.
     */
    boolean isMyFavouriteInDB(String attendeeId, String type, String documentId);
}
