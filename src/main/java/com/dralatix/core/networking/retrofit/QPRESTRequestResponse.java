package com.dralatix.core.networking.retrofit;

import java.util.HashMap;

/**
 * The HTTP status and headers of a reply.
 */
public class QPRESTRequestResponse {
    public int statusCode;
    public final HashMap<String, String> headers = new HashMap<>();
}
