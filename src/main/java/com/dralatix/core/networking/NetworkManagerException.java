package com.dralatix.core.networking;

/**
 * An error of a server call: the server's error, an HTTP error status, or no connection (code 0).
 */
public class NetworkManagerException extends Exception {

    /**
     * The server's code for a session that is no longer valid.
     */
    public static final int INVALID_SESSION = 401;

    private final int mCode;
    private final Object[] mParams;

    public NetworkManagerException(String message, int code, Object[] params) {
        super(message);
        mCode = code;
        mParams = params;
    }

    public int getCode() {
        return mCode;
    }

    public Object[] getParams() {
        return mParams;
    }
}
