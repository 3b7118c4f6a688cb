/*
 * Headless component that holds the documents DAO, made in setup and dropped in tearDown, and
 * answers one configuration question about PDF annotation. The DAO can also be replaced through
 * its setter.
 */
package com.dralatix.conference.documents;

import android.content.Context;

import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.core.dagger.Injector;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMHeadlessComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's documents; their screens are not part of this app.
 */
public class QMDocumentsComponent extends QMHeadlessComponent {

    private DocumentDAO mDocumentDAO;

    public QMDocumentsComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Documents";
    }

    @Override
    public void setup(Context context) {
        mDocumentDAO = new DocumentDAO(getDatabaseManager());
    }

    public DocumentDAO getDocumentDAO() {
        return mDocumentDAO;
    }

    public void setDocumentDAO(DocumentDAO documentDAO) {
        mDocumentDAO = documentDAO;
    }

    /**
     * Documents may be annotated as PDFs when the field "pdfAnnotation" is "true".
     */
    public boolean isPDFAnnotationEnabled() {
        // Calling equalsIgnoreCase on the literal never throws on a missing field: a null value
        // gives false, while "TRUE" or "True" also turn annotation on.
        return "true".equalsIgnoreCase(getField("pdfAnnotation"));
    }

    public QMStandardListProvider getListFragmentInterface() {
        return unsupported("Documents list");
    }

    @Override
    public void tearDown() {
        // getDocumentDAO returns null after this until setup runs again.
        mDocumentDAO = null;
    }
}
