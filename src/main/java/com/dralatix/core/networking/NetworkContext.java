package com.dralatix.core.networking;

/**
 * Who a request is made for: the app, the attendee, and how its reply may be cached.
 */
public class NetworkContext {

    public Boolean cacheRequired;
    public String attendeeId;
    public String callbackKey;
    private String mAppId;

    public void setAppId(String appId) {
        mAppId = appId;
    }
}
