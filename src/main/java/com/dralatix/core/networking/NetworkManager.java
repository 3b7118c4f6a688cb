/*
 * Sends the app's HTTP calls, both JSON-RPC posts and REST requests built from a base URL, a path
 * and a query map. Each asynchronous entry point wraps its work in a Request and its delivery in a
 * Reply. callAsynchronous runs the Request on a cached thread pool, then posts the Reply to the
 * main looper with the result, the filled QPRESTRequestResponse and any error. Every path ends in
 * send, which opens an HttpURLConnection, writes a JSON body and records the status and headers.
 * send also turns an HTTP status of 400 or above, an I/O failure or unparsable JSON into a
 * NetworkManagerException.
 */
package com.dralatix.core.networking;

import android.os.Handler;
import android.os.Looper;

import com.dralatix.core.QMContext;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NetworkManagerInterface over HttpURLConnection. Calls run on a background thread and call back
 * on the main thread.
 */
public class NetworkManager implements NetworkManagerInterface {

    /**
     * A cached pool hands each call an idle thread or a new one, so concurrent calls do not wait
     * for each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every Reply runs on the UI thread, whichever worker produced
     * the result.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Source of JSON-RPC ids: incrementAndGet gives 1, 2, 3 and so on across threads, and no two
     * calls get the same id.
     */
    private final AtomicInteger mRequestId = new AtomicInteger();

    /**
     * Runs on a worker thread. It fills the given response with status and headers, then returns
     * the body text or throws.
     */
    private interface Request {
        String send(QPRESTRequestResponse response) throws NetworkManagerException;
    }

    /**
     * Runs on the main thread; result is null whenever exception is set.
     */
    private interface Reply {
        void done(String result, QPRESTRequestResponse response, NetworkManagerException exception);
    }

    @Override
    public void callRPCMethodName(final String url, NetworkContext networkContext, final QPJsonRequestBody requestBody,
                                  final Map<String, String> headers, final NetworkCompletionCallback callback) {
        callAsynchronous(new Request() {
            @Override
            public String send(QPRESTRequestResponse response) throws NetworkManagerException {
                return callRPC(url, requestBody, headers, response);
            }
        }, new Reply() {
            @Override
            public void done(String result, QPRESTRequestResponse response, NetworkManagerException exception) {
                // Only the response headers reach the RPC callback, and the callback's boolean
                // return is not used here.
                callback.done(response.headers, result, exception);
            }
        });
    }

    @Override
    public void callREST(final RESTMethod method, final String baseUrl, final String componentUrl, NetworkContext networkContext,
                         final Object body, final Map<String, String> headers, final Map<String, String> parameters,
                         final NetworkRESTCompletionCallback callback) {
        callAsynchronous(new Request() {
            @Override
            public String send(QPRESTRequestResponse response) throws NetworkManagerException {
                // The HTTP verb is the enum constant's name, for example GET. The query string and
                // the JSON body are built here, on the worker thread.
                return NetworkManager.this.send(method.name(), getRESTUrl(baseUrl, componentUrl, parameters), getRESTBody(body),
                        headers, response);
            }
        }, new Reply() {
            @Override
            public void done(String result, QPRESTRequestResponse response, NetworkManagerException exception) {
                callback.done(result, response, exception);
            }
        });
    }

    @Override
    public String callRESTSynchronous(RESTMethod method, String baseUrl, String componentUrl, NetworkContext networkContext,
                                      Object body, Map<String, String> headers, Map<String, String> parameters)
            throws NetworkManagerException {
        // The response object exists only for send to fill and is then dropped, so callers get
        // just the body text or the exception.
        return send(method.name(), getRESTUrl(baseUrl, componentUrl, parameters), getRESTBody(body), headers, new QPRESTRequestResponse());
    }

    private void callAsynchronous(final Request request, final Reply reply) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh response for each call. send fills it before throwing for an HTTP error
                // status, so the Reply still sees that reply's status and headers.
                final QPRESTRequestResponse response = new QPRESTRequestResponse();
                String result = null;
                NetworkManagerException exception = null;
                try {
                    result = request.send(response);
                } catch (NetworkManagerException e) {
                    exception = e;
                }
                // Final copies let the main-thread Runnable capture the outcome.
                final String finalResult = result;
                final NetworkManagerException finalException = exception;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.done(finalResult, response, finalException);
                    }
                });
            }
        });
    }

    /**
     * Posts {"method", "params", "id"}; gives the reply's result as JSON text, or throws its error.
     */
    private String callRPC(String url, QPJsonRequestBody requestBody, Map<String, String> headers,
                           QPRESTRequestResponse response) throws NetworkManagerException {
        try {
            JSONObject request = new JSONObject();
            request.put("method", requestBody.method);
            // Null params become an empty array, so "params" is always present; for example,
            // params [42, "x"] gives "params":[42,"x"].
            request.put("params", requestBody.params == null ? new JSONArray() : new JSONArray(requestBody.params));
            request.put("id", mRequestId.incrementAndGet());
            // A reply body that is not a JSON object throws JSONException, which is reported below
            // as an invalid reply with code 0.
            JSONObject reply = new JSONObject(send("POST", url, request.toString(), headers, response));
            // An "error" object takes precedence over any result: its message, code and params
            // become the thrown exception.
            JSONObject error = reply.optJSONObject("error");
            if (error != null) {
                JSONArray params = error.optJSONArray("params");
                // Missing error params give an empty array rather than null.
                Object[] errorParams = new Object[params == null ? 0 : params.length()];
                for (int i = 0; i < errorParams.length; i++) {
                    errorParams[i] = params.get(i);
                }
                throw new NetworkManagerException(error.optString("message"), error.optInt("code"), errorParams);
            }
            // An object or array result comes back as JSON text; a missing or JSON-null result
            // gives the text "null".
            return String.valueOf(reply.opt("result"));
        } catch (JSONException e) {
            // Malformed reply JSON gets code 0, the same code as a connection failure.
            throw new NetworkManagerException("Invalid JSON-RPC reply: " + e.getMessage(), 0, new Object[0]);
        }
    }

    private String send(String method, String url, String body, Map<String, String> headers,
                        QPRESTRequestResponse response) throws NetworkManagerException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Set before the caller's headers, so a caller-supplied Content-Type replaces it.
            connection.setRequestProperty("Content-Type", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only a non-null body turns on output, so a call without a body writes nothing.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and reads the status line.
            response.statusCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line is listed under a null key and is skipped; a header with several
                // values keeps only its first.
                if (header.getKey() != null) {
                    response.headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Below 400 the body is read from the input stream, otherwise from the error stream,
            // which can be null when the server sent no body.
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : QMContext.readText(in);
            if (response.statusCode >= 400) {
                // An error body starting with "{" is read as {"error":{"message":...}}. Any other
                // text, or JSON without an error object, becomes the message itself, and the HTTP
                // status is the code; for example 401 equals INVALID_SESSION.
                JSONObject error = text.startsWith("{") ? new JSONObject(text).optJSONObject("error") : null;
                throw new NetworkManagerException(error == null ? text : error.optString("message"), response.statusCode, new Object[0]);
            }
            return text;
        } catch (IOException | JSONException e) {
            throw new NetworkManagerException(e.getMessage(), 0, new Object[0]);
        }
    }

    private static String getRESTUrl(String baseUrl, String componentUrl, Map<String, String> parameters) {
        // The base and component URLs are joined with no separator added.
        StringBuilder url = new StringBuilder(baseUrl).append(componentUrl);
        if (parameters != null) {
            // The first pair follows '?' and the rest follow '&', in map iteration order; a map
            // giving day=1 then q="a b" yields "?day=1&q=a+b".
            char separator = '?';
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                url.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
                separator = '&';
            }
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset the Java platform must support, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private static String getRESTBody(Object body) {
        // JSONObject.wrap turns a Map into a JSON object and a collection or array into a JSON
        // array; a null body means nothing is written.
        return body == null ? null : JSONObject.wrap(body).toString();
    }
}
