/*
 * Tests the My Documents component against the test's event server: the main list, refresh, the
 * post-login refresh chain, adding, removing and the e-mail export. Before each test the class
 * registers on the event bus and inserts three documents rows; the subscribers append words to
 * mPosted, so one string shows which events fired and in what order, and the exhibitors entry also
 * records the My Documents last-update stamp at that moment. Helpers read state on both sides:
 * favourites joins objectId=active from myFavorites, getServerDocuments asks the server through a
 * raw JSON-RPC call and getLastUpdate reads the stored server timestamp. logOnAnn must run before
 * anything that needs the session token.
 */
package com.dralatix.conference.mydocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.AppTestCase;
import com.dralatix.conference.documents.event.QMDocumentAddedEvent;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.logon.event.QMPostLoginMyDocumentsRefreshEvent;
import com.dralatix.conference.logon.event.QMPostLoginMyExhibitorsRefreshEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * My Documents against the stand-in server, whose seed gives Ann (A100) the documents D1 and D2.
 * The app holds D1 "Beta" (shareable), D2 "Alpha" (not shareable) and D3 "Gamma" (shareable).
 */
public class MyDocumentsTest extends AppTestCase {

    /**
     * A growing string rather than a count, so both order and repeats show.
     */
    private String mPosted = "";
    private QMMyDocumentsComponent mMyDocuments;
    private SQLiteDatabase mDatabase;

    @Override
    protected File getSeedFile() {
        return new File("src/test/resources/mydocuments.json");
    }

    @Before
    public void insertDocuments() {
        QMEventBus.getInstance().register(this);
        mMyDocuments = (QMMyDocumentsComponent) mQuickEvent.getQMComponentsByName().get("My Documents");
        mDatabase = mQuickEvent.getDatabaseManager().getWritableDatabase();
        // D1, D2, D3 are inserted in this order; document relies on it to map "D2" to cursor
        // position 1.
        insert("documents", "documentId", "D1", "title", "Beta", "documentUrl", "x/1", "shareable", "1");
        insert("documents", "documentId", "D2", "title", "Alpha", "documentUrl", "x/2", "shareable", "0");
        insert("documents", "documentId", "D3", "title", "Gamma", "documentUrl", "x/3", "shareable", "1");
    }

    @After
    public void stopListening() {
        QMEventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onRefresh(QMPostLoginMyDocumentsRefreshEvent event) {
        mPosted += "docs ";
    }

    @Subscribe
    public void onExhibitorsRefresh(QMPostLoginMyExhibitorsRefreshEvent event) {
        // Stores the last-update value seen when this event arrives, showing whether the documents
        // refresh saved its timestamp before passing the chain on.
        mPosted += "exhibitors@" + getLastUpdate() + " ";
    }

    @Subscribe
    public void onAdded(QMDocumentAddedEvent event) {
        mPosted += "added ";
    }

    @Test
    public void mainViewListsTheAttendeesActiveDocumentsByTitle() {
        assertEquals("", shownTitles());
        // D3 is inactive for A100 and active only for another attendee, so it must not be listed;
        // after log on only the server's D1 and D2 appear, sorted by title: Alpha (D2) then Beta
        // (D1).
        insert("myFavorites", "objectId", "D3", "attendeeId", "A100", "type", "Document", "active", "0");
        insert("myFavorites", "objectId", "D3", "attendeeId", "A200", "type", "Document", "active", "1");
        logOnAnn();
        assertEquals("Alpha;Beta;", shownTitles());
    }

    @Test
    public void refreshStoresOnlyWhatChangedSinceTheLastUpdate() throws Exception {
        logOnAnn();
        // The seed sets D1 and D2 at server clock 1 and 2, and logOnAnn leaves the last update at
        // 2; deleting D1 moves the clock to 3 and adding D3 to 4, so the refresh since 2 returns
        // only D1 inactive and D3 active.
        callServer("deleteMyDocument", "D1");
        callServer("addMyDocument", "D3");
        ContentValues inactive = new ContentValues();
        inactive.put("active", 0);
        // A local-only change; D2 is not in the refresh answer, so it keeps 0, showing the refresh
        // leaves unlisted rows alone and ends with last update 4.
        mDatabase.update("myFavorites", inactive, "objectId = ?", new String[]{"D2"});
        Outcome<Object> refreshed = new Outcome<>();
        mMyDocuments.refresh(refreshed);
        assertEquals(true, refreshed.await().result);
        assertEquals("D1=0 D2=0 D3=1", favourites());
        assertEquals(4, getLastUpdate());
    }

    @Test
    public void logOnRefreshesThenPassesTheChainOn() {
        logOnAnn();
        await(() -> mPosted.contains("exhibitors"));
        // The documents refresh fires first, then the exhibitors refresh with last update 2, the
        // server's clock after seeding D1 and D2.
        assertEquals("docs exhibitors@2 ", mPosted);
        assertEquals("D1=1 D2=1", favourites());
    }

    @Test
    public void addSavesPostsAndSendsOnce() throws Exception {
        logOnAnn();
        assertEquals(true, change(true, "D3").await().result);
        // Adding D3 while it is already active never completes this outcome and posts no added
        // event; the two added entries come from the first and third adds.
        Outcome<Boolean> again = change(true, "D3");
        assertEquals(true, change(false, "D3").await().result);
        assertEquals(true, change(true, "D3").await().result);
        assertFalse(again.done);
        assertEquals("docs exhibitors@2 added added ", mPosted);
        assertEquals("D1=1 D2=1 D3=1", favourites());
        // The server lists all entries in the order they were first stored.
        assertEquals("D1:1,D2:1,D3:1", getServerDocuments());
    }

    @Test
    public void removeInactivatesDeletesTheCacheAndReportsTheServer() throws Exception {
        logOnAnn();
        // Created after the log on, so both count as this user's cached copies.
        File first = createCachedFile("D1");
        File second = createCachedFile("D2");
        // Removing D1 deletes only D1's cached file.
        assertEquals(true, change(false, "D1").await().result);
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals("D1=0 D2=1", favourites());
        assertEquals("D1:0,D2:1", getServerDocuments());
        // The second removal fails with the server's message for an entry that is already
        // inactive.
        Outcome<Boolean> again = change(false, "D1").await();
        assertEquals(false, again.result);
        assertEquals("Not in My Documents", again.error.getMessage());
    }

    @Test
    public void exportListsShareableDocumentsWithoutThisUsersAnnotatedOnes() throws Exception {
        createCachedFile("D1"); // made before the log on, so not this user's copy: D1 stays listed
        logOnAnn();
        // D3 is added and cached after the log on, so it counts as this user's annotated copy and
        // is left out; D2 is not shareable, which leaves only D1 with its title and URL.
        change(true, "D3").await();
        createCachedFile("D3");
        try (Cursor list = mMyDocuments.getListFragmentInterface().getListCursor()) {
            // The export intent wraps the mail intent under EXTRA_INTENT, as a chooser intent
            // does.
            Intent mail = mMyDocuments.getExportMyDocumentsIntent(mApplication, list).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("My Documents from Wyndham16", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Here are my Documents from Wyndham16\nDocuments with annotations are not included; share them one"
                    + " by one:\n\nBeta\nx/1\n\n-------------------------------------------------------\n\n",
                    mail.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    private void logOnAnn() {
        logOn("ann@example.com", "Sunrise2026");
        // Waits until the post-login refresh has stored a server timestamp, so each test starts in
        // step with the server.
        await(() -> getLastUpdate() > 0);
    }

    private long getLastUpdate() {
        return mQuickEvent.getLastServerUpdateDAO().getLastUpdate("My Documents");
    }

    private String favourites() {
        // No ORDER BY, so the pairs come in the table's row order, for example "D1=1 D2=1".
        return DatabaseUtils.stringForQuery(mDatabase, "SELECT group_concat(objectId || '=' || active, ' ') FROM myFavorites", null);
    }

    private QMDocument document(String documentId) {
        try (Cursor cursor = mQuickEvent.getDatabaseManager().query("documents", null, null, "_id")) {
            // charAt(1) - '1' turns "D1" into position 0 and "D3" into 2, which only works for
            // one-digit ids in insertion order.
            return mMyDocuments.getDocumentDAO().init(cursor, documentId.charAt(1) - '1');
        }
    }

    private Outcome<Boolean> change(boolean add, String documentId) {
        Outcome<Boolean> outcome = new Outcome<>();
        if (add) {
            mMyDocuments.addToMyDocuments(outcome, document(documentId), "A100");
        } else {
            mMyDocuments.removeFromMyDocuments(mApplication, outcome, document(documentId), "A100");
        }
        return outcome;
    }

    /**
     * A cached copy of the document, as the app names it; it is this user's once Ann is logged in.
     */
    private File createCachedFile(String documentId) throws Exception {
        // The file lives in the DralaTix folder of external storage, named by the component's
        // getCachedDocumentFileName plus ".pdf".
        File file = new File(Environment.getExternalStorageDirectory(), "DralaTix/"
                + mMyDocuments.getCachedDocumentFileName(mApplication, document(documentId).getDocumentUrl()) + ".pdf");
        file.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, which fails the test.
        assertTrue(file.createNewFile());
        return file;
    }

    private String shownTitles() {
        // Starts the list activity from the component's main-view intent, then waits for the
        // cursor adapter to receive its cursor before reading rows.
        ListView list = (ListView) Robolectric.buildActivity(QMStandardListFragmentActivity.class,
                mMyDocuments.getMainViewIntent(mApplication)).setup().get().findViewById(android.R.id.list);
        await(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            titles.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(';');
        }
        return titles.toString();
    }

    private JSONObject callServer(String method, String documentId) throws Exception {
        // Sends params [token, documentId], the shape the server's methods read: the session token
        // first, the document id second.
        JSONObject request = new JSONObject().put("method", method)
                .put("params", new JSONArray().put(mQuickEvent.getQMUserManager().getUserAuthenticationToken()).put(documentId));
        URLConnection connection = new URL(mQuickEvent.getRPCUrl("")).openConnection();
        // setDoOutput makes HttpURLConnection send a POST, the only method the server answers RPCs
        // to.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        // RPC failures arrive in the "error" field of a 200 reply, so they show up in the returned
        // object rather than as exceptions.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The server's My Documents of Ann, as documentId:active pairs.
     */
    private String getServerDocuments() throws Exception {
        // An empty "since" makes the server count from 0 and return every entry.
        JSONArray documents = callServer("getMyDocuments", "").getJSONObject("result").getJSONArray("documents");
        StringBuilder pairs = new StringBuilder();
        for (int i = 0; i < documents.length(); i++) {
            pairs.append(i == 0 ? "" : ",").append(documents.getJSONObject(i).getString("documentId"))
                    .append(':').append(documents.getJSONObject(i).getInt("active"));
        }
        return pairs.toString();
    }
}
