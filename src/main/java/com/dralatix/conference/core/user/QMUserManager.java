/*
 * Keeps the user's state in a private preferences file, with one key per value and every write
 * done through apply. Logging in and out are split. logInUser stores only the attendee id, while
 * the flag and the token have their own setters. logOutUser removes four keys in one edit, and
 * logOutIfSessionInvalid lets network callers turn an invalid-session error into a logout.
 */
package com.dralatix.conference.core.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.core.networking.NetworkManagerException;

/**
 * The user of the app, kept in shared preferences so that a login lasts.
 */
public class QMUserManager {

    private static final String USER_LOGGED_IN = "userLoggedIn";
    private static final String AUTHENTICATION_TOKEN = "userAuthenticationToken";
    private static final String ATTENDEE_ID = "userAttendeeId";
    private static final String NEED_CHANGE_PASSWORD = "needChangePassword";
    /**
     * This key is not among those logOutUser removes, so the last-seen time survives a logout.
     */
    private static final String LAST_SEEN_MILLIS = "userLastSeenMillis";

    private final SharedPreferences mPreferences;

    public QMUserManager(Context context) {
        mPreferences = context.getSharedPreferences("QMUserManager", Context.MODE_PRIVATE);
    }

    public boolean getUserLoggedIn() {
        // Returns false both when the flag was never set and after logOutUser removed it.
        return mPreferences.getBoolean(USER_LOGGED_IN, false);
    }

    public void setUserLoggedIn(boolean loggedIn) {
        mPreferences.edit().putBoolean(USER_LOGGED_IN, loggedIn).apply();
    }

    public String getUserAuthenticationToken() {
        return mPreferences.getString(AUTHENTICATION_TOKEN, null);
    }

    public void setUserAuthenticationToken(String token) {
        mPreferences.edit().putString(AUTHENTICATION_TOKEN, token).apply();
    }

    /**
     * The session is the one the authentication token opened.
     */
    public String getUserSessionToken() {
        // Reads the same preference as the token, so setUserAuthenticationToken changes this value
        // too and logOutUser clears both.
        return getUserAuthenticationToken();
    }

    public String getUserAttendeeId() {
        return mPreferences.getString(ATTENDEE_ID, null);
    }

    public boolean getNeedChangePassword() {
        return mPreferences.getBoolean(NEED_CHANGE_PASSWORD, false);
    }

    public void setNeedChangePassword(boolean needChangePassword) {
        mPreferences.edit().putBoolean(NEED_CHANGE_PASSWORD, needChangePassword).apply();
    }

    public void setUserLastSeenMillis(long millis) {
        mPreferences.edit().putLong(LAST_SEEN_MILLIS, millis).apply();
    }

    public void logInUser(QMAttendee attendee) {
        // Sets neither the logged-in flag nor the token.
        mPreferences.edit().putString(ATTENDEE_ID, attendee.getAttendeeId()).apply();
    }

    /**
     * Forgets the login: flag, token, attendee and pending password change.
     */
    public void logOutUser() {
        mPreferences.edit().remove(USER_LOGGED_IN).remove(AUTHENTICATION_TOKEN).remove(ATTENDEE_ID)
                .remove(NEED_CHANGE_PASSWORD).apply();
    }

    /**
     * When the server said the session is no longer valid, logs the user out and returns true.
     */
    public boolean logOutIfSessionInvalid(NetworkManagerException exception) {
        // A null exception, or any other error code, leaves the preferences untouched and returns
        // false.
        if (exception != null && exception.getCode() == NetworkManagerException.INVALID_SESSION) {
            logOutUser();
            return true;
        }
        return false;
    }
}
