package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;

public interface NetworkRESTCompletionCallback {
    /**
     * True when the reply or its error was fully handled here.
     */
    boolean done(String result, QPRESTRequestResponse response, NetworkManagerException networkManagerException);
}
