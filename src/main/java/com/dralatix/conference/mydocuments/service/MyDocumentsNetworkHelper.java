package com.dralatix.conference.mydocuments.service;

import com.dralatix.quickstart.configuration.QMCallback;

public interface MyDocumentsNetworkHelper {
    /**
     * Brings the logged-in attendee's documents up to date with the server.
     */
    void getMyDocuments(QMCallback callback);

    void addMyDocument(QMCallback<Boolean> callback, String documentId);

    void deleteMyDocument(QMCallback<Boolean> callback, String documentId);
}
