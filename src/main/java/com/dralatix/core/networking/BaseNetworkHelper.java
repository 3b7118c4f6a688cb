package com.dralatix.core.networking;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the helpers that call the event server.
 */
public class BaseNetworkHelper {

    protected QMQuickEvent mQuickEvent;
    protected QMUserManager mUserManager;

    public BaseNetworkHelper(QMQuickEvent quickEvent) {
        mQuickEvent = quickEvent;
        mUserManager = quickEvent.getQMUserManager();
    }

    /**
     * A new map on every call: the app id, and the user's session token when there is one.
     */
    protected Map<String, String> getBaseQPHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-QM-AppId", mQuickEvent.getAppId());
        String token = mUserManager.getUserAuthenticationToken();
        if (token != null) {
            headers.put("X-QM-Session", token);
        }
        return headers;
    }
}
