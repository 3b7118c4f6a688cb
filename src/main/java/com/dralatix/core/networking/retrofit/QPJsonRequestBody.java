package com.dralatix.core.networking.retrofit;

import java.util.ArrayList;

/**
 * A JSON-RPC request: the method and its positional parameters.
 */
public class QPJsonRequestBody {
    public String method;
    public ArrayList<Object> params;
}
