package com.dralatix.core.networking;

import java.util.HashMap;

public interface NetworkCompletionCallback {
    /**
     * True when the reply or its error was fully handled here.
     */
    boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkManagerException);
}
