/*
 * Tracks one analytics session at a time and posts it to the event's analytics URL. The
 * constructor opens a session at once from the user manager's attendee id and login flag.
 * startSession replaces that session, and sendAnalyticsSession sends a copy stamped with the end
 * time as a JSON-RPC "submitEvent". The device id in each session is a random UUID kept in private
 * preferences.
 */
package com.dralatix.conference.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.inject.Inject;

/**
 * The device's id and the analytics session, which is sent to the analytics URL when it ends.
 */
public class QMAnalyticsHelper {

    private static final String UDID = "udid";

    /**
     * The constructor does not set this field; it is filled by injection, so injection must happen
     * before sendAnalyticsSession runs.
     */
    @Inject NetworkManagerInterface networkManager;

    private final SharedPreferences mPreferences;
    private final QMQuickEvent mQuickEvent;
    private final HashMap<String, String> mSession = new HashMap<>();

    public QMAnalyticsHelper(Context context, QMQuickEvent quickEvent) {
        mPreferences = context.getSharedPreferences("QMAnalyticsHelper", Context.MODE_PRIVATE);
        mQuickEvent = quickEvent;
        startSession(false, quickEvent.getQMUserManager().getUserAttendeeId(), quickEvent.getQMUserManager().getUserLoggedIn());
    }

    /**
     * Made once per install.
     */
    public String getUDID() {
        String udid = mPreferences.getString(UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so later calls return this same id.
            mPreferences.edit().putString(UDID, udid).apply();
        }
        return udid;
    }

    public String getSessionId() {
        return mSession.get("SessionID");
    }

    public void startSession(boolean resumed, String attendeeId, boolean loggedIn) {
        // Clearing first leaves the map with exactly these six keys, whatever it held before.
        mSession.clear();
        mSession.put("SessionID", UUID.randomUUID().toString());
        // Without an attendee the id is stored as an empty string, which keeps nulls out of the
        // map.
        mSession.put("UserID", attendeeId == null ? "" : attendeeId);
        mSession.put("DeviceID", getUDID());
        mSession.put("Start", String.valueOf(System.currentTimeMillis()));
        mSession.put("Resumed", String.valueOf(resumed));
        mSession.put("LoggedIn", String.valueOf(loggedIn));
    }

    /**
     * Sends the current session, with its end time, as a "submitEvent" to the analytics URL.
     */
    public void sendAnalyticsSession() {
        HashMap<String, Object> event = new HashMap<>();
        // This is a copy, so End goes only into what is sent and the live map stays unchanged;
        // sending the same session twice gives two different End times.
        HashMap<String, String> session = new HashMap<>(mSession);
        session.put("End", String.valueOf(System.currentTimeMillis()));
        event.put("Session", session);
        ArrayList<Object> events = new ArrayList<>();
        events.add(event);
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = "submitEvent";
        requestBody.params = new ArrayList<>();
        // The params are positional: the app id first, then the list holding the single event.
        requestBody.params.add(mQuickEvent.getAppId());
        requestBody.params.add(events);
        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQuickEvent.getAppId());
        networkManager.callRPCMethodName(mQuickEvent.getAnalyticsUrl(), networkContext, requestBody, null,
                new NetworkCompletionBaseCallback(mQuickEvent.getQMUserManager()));
    }
}
