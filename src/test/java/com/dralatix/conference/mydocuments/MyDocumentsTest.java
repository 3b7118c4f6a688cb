package com.dralatix.conference.mydocuments;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.*;

import com.dralatix.AppTestCase;
import com.dralatix.conference.documents.event.QMDocumentAddedEvent;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.logon.event.*;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.squareup.otto.Subscribe;

import org.junit.*;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.*;

/** Issue 6: My Documents. The server starts with D1, D2 for A100. */
public class MyDocumentsTest extends AppTestCase {
    String posted = "";
    QMMyDocumentsComponent my;
    SQLiteDatabase db;

    @Override protected File getSeedFile() { return new File("src/test/resources/mydocuments.json"); }

    @Before public void documents() {
        QMEventBus.getInstance().register(this);
        my = (QMMyDocumentsComponent) mQuickEvent.getQMComponentsByName().get("My Documents");
        db = mQuickEvent.getDatabaseManager().getWritableDatabase();
        db.execSQL("INSERT INTO documents (documentId, title, documentUrl, shareable) VALUES ('D1','Beta','x/1',1),"
                + "('D2','Alpha','x/2',0),('D3','Gamma','x/3',1)");
    }

    @After public void unregister() { QMEventBus.getInstance().unregister(this); }

    @Subscribe public void on(QMPostLoginMyDocumentsRefreshEvent e) { posted += "docs "; }
    @Subscribe public void on(QMPostLoginMyExhibitorsRefreshEvent e) { posted += "exhibitors@" + last() + " "; }
    @Subscribe public void on(QMDocumentAddedEvent e) { posted += "added "; }

    @Test public void mainViewListsActiveDocumentsByTitle() {
        assertEquals("", shown());
        db.execSQL("INSERT INTO myFavorites (objectId, attendeeId, type, active) VALUES ('D3','A100','Document',0),('D3','A200','Document',1)");
        logOnAnn();
        assertEquals("Alpha;Beta;", shown());
    }

    @Test public void refreshStoresChangesSinceLastUpdate() throws Exception {
        logOnAnn();
        server("deleteMyDocument", "D1");
        server("addMyDocument", "D3");
        db.execSQL("UPDATE myFavorites SET active = 0 WHERE objectId = 'D2'"); // unchanged on server: stays
        Outcome<Object> refreshed = new Outcome<>();
        my.refresh(refreshed);
        assertEquals("true D1=0 D2=0 D3=1 4", refreshed.await().result + " " + favs() + " " + last());
    }

    @Test public void logOnRefreshesThenPassesTheChainOn() {
        logOnAnn();
        await(() -> posted.contains("exhibitors"));
        assertEquals("docs exhibitors@2 D1=1 D2=1", posted + favs());
    }

    @Test public void addSavesPostsAndSendsOnce() throws Exception {
        logOnAnn();
        assertEquals(true, change(true, "D3").await().result);
        Outcome<Boolean> again = change(true, "D3");
        assertEquals(true, change(false, "D3").await().result);
        assertEquals(true, change(true, "D3").await().result);
        assertFalse(again.done);
        assertEquals("docs exhibitors@2 added added D1=1 D2=1 D3=1 D1:1,D2:1,D3:1", posted + favs() + " " + server("getMyDocuments", ""));
    }

    @Test public void removeInactivatesDeletesCacheAndReportsServer() throws Exception {
        logOnAnn();
        File d1 = cache("D1"), d2 = cache("D2");
        assertEquals(true, change(false, "D1").await().result);
        assertEquals("false true", d1.exists() + " " + d2.exists());
        assertEquals("D1=0 D2=1 D1:0,D2:1", favs() + " " + server("getMyDocuments", ""));
        Outcome<Boolean> again = change(false, "D1").await();
        assertEquals("false Not in My Documents", again.result + " " + again.error.getMessage());
    }

    @Test public void exportListsShareableUnannotatedDocuments() throws Exception {
        cache("D1"); // nobody logged on: not this user's copy
        logOnAnn();
        change(true, "D3").await();
        cache("D3");
        try (Cursor list = my.getListFragmentInterface().getListCursor()) {
            Intent mail = my.getExportMyDocumentsIntent(mApplication, list).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("My Documents from Wyndham16|Here are my Documents from Wyndham16\nDocuments with annotations are not"
                    + " included; share them one by one:\n\nBeta\nx/1\n\n-------------------------------------------------------\n\n",
                    mail.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + mail.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    private void logOnAnn() {
        logOn("ann@example.com", "Sunrise2026");
        await(() -> last() > 0);
    }

    private long last() { return mQuickEvent.getLastServerUpdateDAO().getLastUpdate("My Documents"); }

    private String favs() {
        return DatabaseUtils.stringForQuery(db, "SELECT group_concat(objectId || '=' || active, ' ') FROM myFavorites", null);
    }

    private QMDocument doc(String id) {
        try (Cursor c = mQuickEvent.getDatabaseManager().query("documents", null, null, "_id")) {
            return my.getDocumentDAO().init(c, id.charAt(1) - '1');
        }
    }

    private Outcome<Boolean> change(boolean add, String id) {
        Outcome<Boolean> outcome = new Outcome<>();
        if (add) my.addToMyDocuments(outcome, doc(id), "A100");
        else my.removeFromMyDocuments(mApplication, outcome, doc(id), "A100");
        return outcome;
    }

    private File cache(String id) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DralaTix/"
                + my.getCachedDocumentFileName(mApplication, doc(id).getDocumentUrl()) + ".pdf");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    private String shown() {
        ListView list = Robolectric.buildActivity(QMStandardListFragmentActivity.class, my.getMainViewIntent(mApplication))
                .setup().get().findViewById(android.R.id.list);
        await(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        String titles = "";
        for (int i = 0; i < list.getCount(); i++) titles += ((TextView) list.getAdapter().getView(i, null, list)).getText() + ";";
        return titles;
    }

    /** getMyDocuments gives id:active,... */
    private String server(String method, String param) throws Exception {
        URLConnection c = new URL(mQuickEvent.getRPCUrl("")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"method\":\"" + method + "\",\"params\":[\""
                + mQuickEvent.getQMUserManager().getUserAuthenticationToken() + "\",\"" + param + "\"]}").getBytes());
        return new String(c.getInputStream().readAllBytes()).replaceAll(".*:\\[|\\{\"documentId\":\"|\",\"active\"|[]}]", "");
    }
}
