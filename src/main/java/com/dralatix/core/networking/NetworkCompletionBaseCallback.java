package com.dralatix.core.networking;

import com.dralatix.conference.core.user.QMUserManager;

import java.util.HashMap;

/**
 * Handles the errors every RPC call shares: a session the server no longer accepts logs the user
 * out, and the error is then handled.
 */
public class NetworkCompletionBaseCallback implements NetworkCompletionCallback {

    private final QMUserManager mUserManager;

    public NetworkCompletionBaseCallback(QMUserManager userManager) {
        mUserManager = userManager;
    }

    @Override
    public boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkManagerException) {
        return mUserManager.logOutIfSessionInvalid(networkManagerException);
    }
}
