package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

import java.util.Map;

/**
 * Calls to the event server: JSON-RPC methods and REST resources. Asynchronous calls call back on
 * the main thread.
 */
public interface NetworkManagerInterface {

    enum RESTMethod {GET}

    void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody,
                           Map<String, String> headers, NetworkCompletionCallback callback);

    void callREST(RESTMethod method, String baseUrl, String componentUrl, NetworkContext networkContext, Object body,
                  Map<String, String> headers, Map<String, String> parameters, NetworkRESTCompletionCallback callback);

    /**
     * Blocks the calling thread until the reply is read.
     */
    String callRESTSynchronous(RESTMethod method, String baseUrl, String componentUrl, NetworkContext networkContext,
                               Object body, Map<String, String> headers, Map<String, String> parameters)
            throws NetworkManagerException;
}
