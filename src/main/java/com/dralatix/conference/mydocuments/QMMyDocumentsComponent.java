/*
 * Adds a "My Documents" feature on top of the general documents component. It stores the user's
 * saved documents locally as favourite records, syncs them through a network helper, and builds
 * the list view and an email export. setup registers on the event bus and creates the local
 * favourites DAO. onPostSetup then looks up the documents component by name and takes its DAO, so
 * the list provider, network helper, export and cache naming all need onPostSetup to have run.
 * After login, a refresh event fetches from the server and then posts the next component's refresh
 * event.
 */
package com.dralatix.conference.mydocuments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.event.QMDocumentAddedEvent;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.logon.event.QMPostLoginMyDocumentsRefreshEvent;
import com.dralatix.conference.logon.event.QMPostLoginMyExhibitorsRefreshEvent;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAO;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAOImpl;
import com.dralatix.conference.mydocuments.service.MyDocumentsNetworkHelper;
import com.dralatix.conference.mydocuments.service.MyDocumentsNetworkHelperImpl;
import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.conference.myfavourites.view.MyFavoriteListLoaderFragment;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.wyndham16.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Extends the documents component, but reads document data through the separate documents
 * component found in onPostSetup rather than through its own setup.
 */
public class QMMyDocumentsComponent extends QMDocumentsComponent {

    /**
     * Comes from the documents component in onPostSetup or from setDocumentDAO. It reads document
     * rows from a cursor and supplies the object type name that keys each favourite record.
     */
    private DocumentDAO documentDAO;

    private MyDocumentsNetworkHelper mNetworkHelper;
    private MyDocumentDAO myDocumentDAO;
    /**
     * Null until onPostSetup. Export, cache naming and removal all read its PDF annotation flag or
     * title.
     */
    private QMDocumentsComponent mDocumentComponent;
    private MyDocumentsStandardListProviderImpl standardListProvider;

    public QMMyDocumentsComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName(){
        return "My Documents";
    }

    @Override
    public void setup(Context context) {
        // Registration is what lets onPostLoginRefresh receive events; tearDown undoes it.
        QMEventBus.getInstance().register(this);
        myDocumentDAO = new MyDocumentDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(),getDatabaseManager());
    }


    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);

        // The cast assumes the map holds a QMDocumentsComponent under this name. A missing entry
        // gives null, and the next line then throws.
        mDocumentComponent = (QMDocumentsComponent) getQMQuickEvent().getQMComponentsByName().get(QMDocumentsComponent.getComponentName());
        documentDAO = mDocumentComponent.getDocumentDAO();

        standardListProvider = new MyDocumentsStandardListProviderImpl(this, mDocumentComponent);
        mNetworkHelper = new MyDocumentsNetworkHelperImpl(getQMQuickEvent(), mDocumentComponent, this,  getQMQuickEvent().getLastServerUpdateDAO(), getLastServerUpdateType());
        // The helper's own dependencies are filled only after construction, so it must not be used
        // before this line.
        getInjector().inject(mNetworkHelper);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        Set<String> dependentComponents = new HashSet<String>();
        // The only dependency, named the same way onPostSetup looks it up.
        dependentComponents.add(QMDocumentsComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {
        QMEventBus.getInstance().unregister(this);
    }

    /**
     * Left empty: only the callback overload fetches from the server.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void refresh(QMCallback callback) {
        mNetworkHelper.getMyDocuments(callback);
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context,QMStandardListFragmentActivity.class);
        intent.putExtra("component_id",getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());

        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle savedInstanceState) {
        // A null bundle is replaced so the ids can still be passed. A non-null bundle is modified
        // in place and becomes the fragment's arguments.
        if(null == savedInstanceState){
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("component_id", this.getComponentId());
        savedInstanceState.putString("snapEventAppId", this.getQMQuickEvent().getAppId());
        QMFragment frag =  new MyFavoriteListLoaderFragment<>();
        frag.setArguments(savedInstanceState);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Callers get null here and must handle it.
        QL.with(getQMQuickEvent().getQMContext(), this).w("Search fragment for My Documents is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    /**
     * Builds an email intent whose body lists the title and URL of each shareable document in the
     * cursor. The attachment list stays empty, so documents go out only as links. The subject is
     * set only when this component has a title, and the body header only when the documents
     * component has one.
     */
    public Intent getExportMyDocumentsIntent(Context context, Cursor cursor) {
        String extraSubjectFolders = "";
        String exportMyDocumentsString = "";

        if(!TextUtils.isEmpty(getTitle()))
            extraSubjectFolders = getLocaler().getString(L.ALERT_MAIL_MY_FAVOURITE_TITLE, getTitle(), getQMQuickEvent().getAppShortName());

        if(!TextUtils.isEmpty(mDocumentComponent.getTitle())) {
            exportMyDocumentsString = getLocaler().getString(L.ALERT_MAIL_MY_FAVOURITE_MESSAGE, mDocumentComponent.getTitle(), getQMQuickEvent().getAppShortName());
            if(mDocumentComponent.isPDFAnnotationEnabled())
                exportMyDocumentsString = exportMyDocumentsString + "\n" + getLocaler().getString(L.ALERT_PDF_ANNOTATION_NO_BULK_EXPORT, mDocumentComponent.getTitle());
            // The header ends with a colon and a blank line, so the first entry starts after a
            // gap.
            exportMyDocumentsString = exportMyDocumentsString + ":\n\n";
        }

        File dir = Environment.getExternalStorageDirectory();
        File dralaTixDir = new File(dir, "/DralaTix/");
        ArrayList<Uri> uris = new ArrayList<Uri>();

        // Walks the cursor by position; documentDAO.init reads the document at row i.
        for(int i = 0; i < cursor.getCount(); i++){
            QMDocument document = documentDAO.init(cursor,i);
            boolean okToShare = true;

            //if pdf annotation is enabled, documents that already have a cached (possibly annotated)
            //pdf on local storage are left out of the export
            if(mDocumentComponent.isPDFAnnotationEnabled()) {
                // Uses the same name as getCachedDocumentFileName plus ".pdf". For example,
                // "My_App_12345.pdf" inside the DralaTix folder on external storage excludes that
                // document.
                String docFileName = getCachedDocumentFileName(context, document.getDocumentUrl());
                docFileName = docFileName + ".pdf";
                File docFile = new File(dralaTixDir, docFileName);
                if (docFile.exists())
                    okToShare = false;
            }

            // Each exported entry reads: title, newline, URL, newline, then a dashed separator and
            // a blank line. A null or empty title leaves an empty first line.
            if(document.getShareable() && okToShare){
                String title = document.getTitle();
                if(TextUtils.isEmpty(title))
                    title = "";
                String url = document.getDocumentUrl();
                    exportMyDocumentsString = TextUtility.concatStrings(exportMyDocumentsString, title + "\n");
                    exportMyDocumentsString = TextUtility.concatStrings(TextUtility.concatStrings(exportMyDocumentsString, url + "\n"), "\n-------------------------------------------------------\n\n");
            }
        }

        return ActivityUtility.getEmailComposerIntentWithAttachment(context, "", extraSubjectFolders, exportMyDocumentsString,
                L.getString(L.ALERT_SENDING_EMAIL), uris);
    }

    public void setMyDocumentDAO(MyDocumentDAO myDocumentDAO){
        this.myDocumentDAO = myDocumentDAO;
    }

    @Override
    public void setDocumentDAO(DocumentDAO documentDAO){
        this.documentDAO = documentDAO;
    }

    public MyDocumentDAO getMyDocumentDAO(){
        return myDocumentDAO;
    }

    @Override
    public DocumentDAO getDocumentDAO(){
        return documentDAO;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return standardListProvider;
    }

    /**
     * The name is the app name with spaces and dots turned into underscores, then "_" and the
     * URL's hashCode. For example, "My App 2.0" with hash 12345 gives "My_App_2_0_12345", and a
     * negative hash gives "My_App_2_0_-42". With annotation on and a user logged in, "_" plus the
     * attendee id's hashCode is appended, so each user gets a separate cached copy. documentUrl
     * must be non-null.
     */
    public String getCachedDocumentFileName(Context context, String documentUrl){
        String docFileName = context.getString(R.string.AppName);
        String docHash = String.valueOf(documentUrl.hashCode());
        docFileName = docFileName.replace(" ", "_").replace(".", "_");
        docFileName = docFileName + "_" + docHash;
        if(mDocumentComponent.isPDFAnnotationEnabled() && getQMQuickEvent().getQMUserManager().getUserLoggedIn()) {
            docFileName = docFileName + "_" + getQMQuickEvent().getQMUserManager().getUserAttendeeId().hashCode();
        }
        return docFileName;
    }

    /**
     * Works in three steps: deactivate the local favourite if it exists, delete the matching
     * cached files, then call the network delete. The network call is made even when no local
     * record was found.
     */
    public void removeFromMyDocuments(Context context, QMCallback<Boolean> uiCallback, QMDocument document, String attendeeId) {
        //Remove from local DB
        QMMyFavorite myFavourite = myDocumentDAO.init(document.getDocumentId(), attendeeId, documentDAO.getObjectTypeName());
        if(null != myFavourite && myFavourite.exists()) {
            myFavourite.inActivate();
        }

        //Remove from local cache (if applicable)
        File dir = Environment.getExternalStorageDirectory();
        File dralaTixDir = new File(dir, "/DralaTix/");
        String docFileName = getCachedDocumentFileName(context, document.getDocumentUrl());
        File docFile = new File(dralaTixDir, docFileName);
        File[] fileList = dralaTixDir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then the file step is
        // skipped.
        if( !(null == fileList || fileList.length == 0) ) {
            for (File file : fileList) {
                try {
                    // Canonical paths let different spellings of the same location match. An
                    // IOException is logged for that file only, and the loop goes on.
                    String filePath = file.getCanonicalPath();
                    String docFilePath = docFile.getCanonicalPath();
                    // Matching the name with or without an extension deletes the cached file,
                    // such as the ".pdf" copy checked during export.
                    if (filePath.equals(docFilePath) || filePath.startsWith(docFilePath + "."))
                        file.delete();
                } catch (IOException e) {
                    QL.with(getQMQuickEvent().getQMContext(), this).e("Failed to remove document " + e.getMessage());
                }
            }
        }

        //Perform a network delete
        mNetworkHelper.deleteMyDocument(uiCallback, document.getDocumentId());
    }

    /**
     * When the favourite is already in the database, nothing happens and the callback is never
     * called. Otherwise the record is saved, invalidated, and an added event is posted. The
     * network add runs even if saving failed, because the catch only logs.
     */
    public void addToMyDocuments(QMCallback<Boolean> uiCallback, QMDocument document, String attendeeId){

        if(!myDocumentDAO.isMyFavouriteInDB(attendeeId, documentDAO.getObjectTypeName(), document.getDocumentId())){
            QMMyFavorite myFavourite = myDocumentDAO.init(document, attendeeId, documentDAO.getObjectTypeName());
            try {
                myFavourite.save();

                myFavourite.invalidate();

                //post event that a document was added
                getEventBusInstance().post(new QMDocumentAddedEvent());
            } catch (Exception e) {
                QL.with(getQMQuickEvent().getQMContext(), this).key(QL.LOG_KEY.SQL).e("Unable to save document to my documents");
            }
            mNetworkHelper.addMyDocument(uiCallback, document.getDocumentId());
        }
    }

    /**
     * The component name, "My Documents", keys this component's last-server-update record for the
     * network helper.
     */
    protected String getLastServerUpdateType() {
        return getComponentName();
    }

    @Subscribe
    public void onPostLoginRefresh(QMPostLoginMyDocumentsRefreshEvent action) {
        // When the component is unavailable, the fetch is skipped and the next event is posted
        // directly, so the post-login chain continues.
        if(isAvailable()) {
            refresh(getPostLogonCallback());
        } else {
            QMEventBus.getInstance().post(new QMPostLoginMyExhibitorsRefreshEvent());
        }
    }

    private QMCallback getPostLogonCallback() {
        return new QMCallback() {
            @Override
            public void done(Object result, Exception e) {
                // The next component's refresh is posted only on success, so an error ends the
                // chain here.
                if(e == null) {
                    QMEventBus.getInstance().post(new QMPostLoginMyExhibitorsRefreshEvent());
                }
            }
        };
    }

    /**
     * A protected accessor used by addToMyDocuments. The rest of the class calls the singleton
     * directly.
     */
    protected QMEventBus getEventBusInstance() {
        return QMEventBus.getInstance();
    }

    protected void setmNetworkHelper(MyDocumentsNetworkHelper mNetworkHelper) {
        this.mNetworkHelper = mNetworkHelper;
    }

    /**
     * Replaces only the component; documentDAO and the objects built in onPostSetup keep their
     * earlier references.
     */
    public void setmDocumentComponent(QMDocumentsComponent component) {
        this.mDocumentComponent = component;
    }
}
