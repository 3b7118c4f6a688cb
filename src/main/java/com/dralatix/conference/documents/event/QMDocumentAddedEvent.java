package com.dralatix.conference.documents.event;

/**
 * Posted when a document was added to My Documents.
 */
public class QMDocumentAddedEvent {
}
