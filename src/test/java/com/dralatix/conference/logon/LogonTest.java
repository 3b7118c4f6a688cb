/*
 * Exercises log on, log off, temporary passwords and password change against the test's event
 * server (mServer). Before each test this class takes the user manager and registers itself on the
 * event bus; its two subscribers record post-login refresh events and unknown-column events in
 * mPosted in arrival order, so a test can tell which of them a log on posted. attendee reads the
 * stored firstName/company pairs straight from the attendees table to see what a log on wrote.
 * Asynchronous calls report through Outcome objects, read via result, error, done and await.
 */
package com.dralatix.conference.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dralatix.AppTestCase;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.event.QMPostLoginMyDocumentsRefreshEvent;
import com.dralatix.conference.logon.model.PasswordRule.PASSWORD_RULES;
import com.dralatix.core.data.events.UnknownTableColumnEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Log on and off, password rules, password change and temporary passwords, against the stand-in
 * server; the seed adds cat@example.com, whose attendee has a field the attendees table lacks.
 */
public class LogonTest extends AppTestCase {

    /**
     * Filled only by the two subscribers; the tests check its size and its first element.
     */
    private final List<Object> mPosted = new ArrayList<>();
    private QMUserManager mUser;

    @Override
    protected File getSeedFile() {
        return new File("src/test/resources/logon-seed.json");
    }

    @Subscribe
    public void onRefresh(QMPostLoginMyDocumentsRefreshEvent event) {
        mPosted.add(event);
    }

    @Subscribe
    public void onUnknownColumn(UnknownTableColumnEvent event) {
        mPosted.add(event);
    }

    @Before
    public void listen() {
        mUser = mQuickEvent.getQMUserManager();
        // Registration must come before any log on in a test, or the events that log on posts are
        // missed.
        QMEventBus.getInstance().register(this);
    }

    @After
    public void stopListening() {
        // Otto throws when unregistering an object it never registered; a set mUser is taken as
        // the sign that listen got far enough to register.
        if (mUser != null) {
            QMEventBus.getInstance().unregister(this);
        }
    }

    private List<String> attendee(String id) {
        List<String> rows = new ArrayList<>();
        // One "firstName/company" string per matching row, so an empty list means no row and two
        // entries would mean a duplicate.
        try (Cursor c = mQuickEvent.getDatabaseManager().getReadableDatabase()
                .rawQuery("SELECT firstName, company FROM attendees WHERE attendeeId = ?", new String[]{id})) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "/" + c.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void logOnStoresTokenAndAttendeeSendsTheSessionAndStartsTheRefresh() {
        // The pre-inserted company "Old" is replaced by the server's value while the list keeps a
        // single entry, so log on updates the existing row instead of adding one.
        insert("attendees", "attendeeId", "A100", "firstName", "Ann", "company", "Old");
        assertTrue(logOn("ann@example.com", "Sunrise2026").result);
        assertTrue(mUser.getUserAuthenticationToken() != null);
        assertEquals(Arrays.asList("Ann/Acme"), attendee("A100"));
        assertTrue(mUser.getUserLoggedIn());
        assertEquals("A100", mUser.getUserAttendeeId());
        // Waits until the server has recorded a submitted event carrying a "Session" key.
        await(() -> mServer.events().stream().anyMatch(e -> e.has("Session")));
        // Exactly one event: the documents refresh, with no unknown-column event.
        assertEquals(1, mPosted.size());
        assertTrue(mPosted.get(0) instanceof QMPostLoginMyDocumentsRefreshEvent);

        // Another seeded attendee's e-mail with this password is refused, and the server's 403
        // message comes back as the error message.
        Outcome<Boolean> wrong = logOn("bob@example.com", "Sunrise2026");
        assertFalse(wrong.result);
        assertEquals("Invalid e-mail or password", wrong.error.getMessage());
    }

    @Test
    public void anAttendeeWithAnUnknownColumnFailsTheLogOn() {
        // The seed gives this attendee a field the attendees table lacks; the log on fails, posts
        // only the unknown-column event and leaves the user logged out.
        Outcome<Boolean> outcome = logOn("cat@example.com", "Meadow123");
        assertFalse(outcome.result);
        assertEquals(1, mPosted.size());
        assertTrue(mPosted.get(0) instanceof UnknownTableColumnEvent);
        assertFalse(mUser.getUserLoggedIn());
    }

    @Test
    public void aTemporaryPasswordLogsOnPendingAChange() {
        Outcome<Boolean> request = new Outcome<>();
        getLogonComponent().getPasswordRequestNetworkHelper().requestPassword(request, "bob@example.com", true);
        assertTrue(request.await().result);
        Outcome<Boolean> unknown = new Outcome<>();
        getLogonComponent().getPasswordRequestNetworkHelper().requestPassword(unknown, "nobody@example.com", true);
        // An e-mail the server does not know gives false with the server's 404 message.
        assertFalse(unknown.await().result);
        assertEquals("Unknown e-mail", unknown.error.getMessage());

        // tempPasswordFor returns the last temporary password generated for that e-mail; logging
        // on with it sets the attendee id but leaves the user logged out, pending a change, and
        // posts nothing.
        assertTrue(logOn("bob@example.com", mServer.tempPasswordFor("bob@example.com")).result);
        assertTrue(mUser.getNeedChangePassword());
        assertEquals("A200", mUser.getUserAttendeeId());
        assertFalse(mUser.getUserLoggedIn());
        assertTrue(mPosted.isEmpty());
        // A later login without a pending change clears the flag.
        assertTrue(logOn("ann@example.com", "Sunrise2026").result);
        assertFalse(mUser.getNeedChangePassword());
        assertTrue(mUser.getUserLoggedIn());
    }

    @Test
    public void aNewPasswordMustKeepTheRulesAndThenReplacesTheOldOne() {
        logOn("ann@example.com", "Sunrise2026");
        String token = mUser.getUserAuthenticationToken();
        // Cleared by hand so that the later true shows a successful change sets the flag again.
        mUser.setUserLoggedIn(false);
        Outcome<ArrayList<PASSWORD_RULES>> bad = new Outcome<>();
        getLogonComponent().getPasswordChangeNetworkHelper().changePassword(bad, "short");
        // "short" has 5 characters, no digit and no uppercase, so it breaks minLength 8, minDigits
        // 1 and minUppercase 1; the server's rule check passes any rule other than length and the
        // character counts, so "matches" is never reported.
        assertEquals(Arrays.asList(PASSWORD_RULES.minLength, PASSWORD_RULES.minDigits, PASSWORD_RULES.minUppercase),
                bad.await().result);
        assertEquals("Password violates rules", bad.error.getMessage());

        Outcome<ArrayList<PASSWORD_RULES>> good = new Outcome<>();
        // "Moonrise9" has 9 characters, one digit and one uppercase letter, so every rule holds.
        getLogonComponent().getPasswordChangeNetworkHelper().changePassword(good, "Moonrise9");
        assertTrue(good.await().result.isEmpty());
        assertNull(good.error);
        // The server issues a new token on a change and drops the old session.
        assertFalse(token.equals(mUser.getUserAuthenticationToken()));
        assertTrue(mUser.getUserLoggedIn());
        assertTrue(logOn("ann@example.com", "Moonrise9").result);
        assertFalse(logOn("ann@example.com", "Sunrise2026").result);
    }

    @Test
    public void rulesThenLogOutThenARevokedSessionLogsTheUserOutQuietly() {
        logOn("ann@example.com", "Sunrise2026");
        Outcome<Map<PASSWORD_RULES, Integer>> rules = new Outcome<>();
        getLogonComponent().getPasswordChangeNetworkHelper().getPasswordRules(rules);
        // The expected text follows the rule order the server sends.
        assertEquals("{minLength=8, minDigits=1, minUppercase=1, matches=1}", rules.await().result.toString());

        Outcome<Boolean> out = new Outcome<>();
        getLogonComponent().getLogonNetworkHelper().logOut(out);
        assertTrue(out.await().result);
        Outcome<Boolean> again = new Outcome<>();
        getLogonComponent().getLogonNetworkHelper().logOut(again);
        // The first log out removed the session, so the second gets the server's 401 message.
        assertFalse(again.await().result);
        assertEquals("Session is no longer valid", again.error.getMessage());

        Outcome<Map<PASSWORD_RULES, Integer>> revoked = new Outcome<>();
        // With the revoked token the request gets a 401; the app logs the user out and clears the
        // token while this outcome is never completed.
        getLogonComponent().getPasswordChangeNetworkHelper().getPasswordRules(revoked);
        await(() -> !mUser.getUserLoggedIn());
        assertNull(mUser.getUserAuthenticationToken());
        assertFalse(revoked.done);
    }
}
