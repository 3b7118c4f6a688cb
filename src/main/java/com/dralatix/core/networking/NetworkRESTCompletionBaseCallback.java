package com.dralatix.core.networking;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;

/**
 * Handles the errors every REST call shares: a session the server no longer accepts logs the user
 * out, and the error is then handled.
 */
public class NetworkRESTCompletionBaseCallback implements NetworkRESTCompletionCallback {

    private final QMUserManager mUserManager;

    public NetworkRESTCompletionBaseCallback(QMUserManager userManager) {
        mUserManager = userManager;
    }

    @Override
    public boolean done(String result, QPRESTRequestResponse response, NetworkManagerException networkManagerException) {
        return mUserManager.logOutIfSessionInvalid(networkManagerException);
    }
}
