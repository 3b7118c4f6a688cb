/*
 * Syncs the logged-in attendee's favourite documents with the event server over JSON RPC.
 * getMyDocuments sends the last stored server time, writes each returned document as an active or
 * inactive favourite row, then stores the response's timestamp, so the next call asks only for
 * later changes. addMyDocument and deleteMyDocument each send one document id and report whether
 * the call succeeded. Every call goes through callRPC, which puts the session token first in the
 * parameters. Every response goes first through the base callback, which may log the user out.
 */
package com.dralatix.conference.mydocuments.service;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.mydocuments.QMMyDocumentsComponent;
import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.core.database.LastServerUpdateDAO;
import com.dralatix.core.networking.BaseNetworkHelper;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Keeps the logged-in attendee's documents in step with the server.
 */
public class MyDocumentsNetworkHelperImpl extends BaseNetworkHelper implements MyDocumentsNetworkHelper {

    /**
     * Filled by Dagger, since QMModule lists this class. The field stays null until the object is
     * injected, so callRPC cannot run before then.
     */
    @Inject NetworkManagerInterface networkManager;

    private final QMDocumentsComponent mDocumentsComponent;
    private final QMMyDocumentsComponent mMyDocumentsComponent;
    private final LastServerUpdateDAO mLastServerUpdateDAO;
    /**
     * Key into LastServerUpdateDAO that selects which stored server time this helper reads and
     * writes.
     */
    private final String mLastServerUpdateType;

    public MyDocumentsNetworkHelperImpl(QMQuickEvent quickEvent, QMDocumentsComponent documentsComponent,
                                        QMMyDocumentsComponent myDocumentsComponent,
                                        LastServerUpdateDAO lastServerUpdateDAO, String lastServerUpdateType) {
        super(quickEvent);
        mDocumentsComponent = documentsComponent;
        mMyDocumentsComponent = myDocumentsComponent;
        mLastServerUpdateDAO = lastServerUpdateDAO;
        mLastServerUpdateType = lastServerUpdateType;
    }

    /**
     * Asks for the documents changed since the last update, stores them as active or removed
     * favourites and records the server's new time.
     */
    @Override
    public void getMyDocuments(final QMCallback callback) {
        callRPC("getMyDocuments", new NetworkCompletionBaseCallback(mUserManager) {
            @Override
            public boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkManagerException) {
                // When the base callback returns true, this returns at once and the caller's
                // callback is never called.
                if (super.done(headers, result, networkManagerException)) {
                    return true;
                }
                // A parse error takes the place of the absent network error, so the callback gets
                // a single exception either way.
                Exception exception = networkManagerException;
                if (exception == null) {
                    try {
                        // If parsing fails partway, the rows already saved stay and the timestamp
                        // is not advanced, so the next call asks again from the old time.
                        storeMyDocuments(new JSONObject(result));
                    } catch (JSONException e) {
                        QL.with(mQuickEvent.getQMContext(), this).e("Error parsing My Documents", e);
                        exception = e;
                    }
                }
                // The callback may be null; the return value still reports success.
                if (callback != null) {
                    callback.done(exception == null, exception);
                }
                return exception == null;
            }
        }, mLastServerUpdateDAO.getLastUpdate(mLastServerUpdateType));
    }

    private void storeMyDocuments(JSONObject response) throws JSONException {
        String attendeeId = mUserManager.getUserAttendeeId();
        String type = mDocumentsComponent.getDocumentDAO().getObjectTypeName();
        JSONArray documents = response.getJSONArray("documents");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            // init reuses the existing row for this document when there is one, so a document sent
            // again updates its row rather than inserting another.
            QMMyFavorite favorite = mMyDocumentsComponent.getMyDocumentDAO().init(document.getString("documentId"), attendeeId, type);
            // Only a value of 1 keeps the favourite. Any other value stores it as inactive instead
            // of deleting the row, and the list query leaves inactive rows out.
            favorite.setActive(document.getInt("active") == 1);
            favorite.save();
            // The model is not used again after saving, so its values are released.
            favorite.invalidate();
        }
        // Written only after every document is stored. For example, a response timestamp of 1500
        // makes the next getMyDocuments send 1500.
        mLastServerUpdateDAO.setLastUpdate(mLastServerUpdateType, response.getLong("timestamp"));
    }

    @Override
    public void addMyDocument(QMCallback<Boolean> callback, String documentId) {
        callRPC("addMyDocument", getUpdateCallback(callback), documentId);
    }

    @Override
    public void deleteMyDocument(QMCallback<Boolean> callback, String documentId) {
        callRPC("deleteMyDocument", getUpdateCallback(callback), documentId);
    }

    /**
     * True once the server took the change, else false with its error.
     */
    private NetworkCompletionCallback getUpdateCallback(final QMCallback<Boolean> callback) {
        // Unlike getMyDocuments, the result body is not read: success means only that no network
        // exception came back.
        return new NetworkCompletionBaseCallback(mUserManager) {
            @Override
            public boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkManagerException) {
                if (super.done(headers, result, networkManagerException)) {
                    return true;
                }
                if (callback != null) {
                    callback.done(networkManagerException == null, networkManagerException);
                }
                return networkManagerException == null;
            }
        };
    }

    /**
     * Calls the method with the session token followed by the given parameters.
     */
    private void callRPC(String method, NetworkCompletionCallback callback, Object... params) {
        // For example, callRPC("addMyDocument", cb, "42") sends the method addMyDocument with
        // params [token, "42"].
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = method;
        requestBody.params = new ArrayList<>();
        requestBody.params.add(mUserManager.getUserAuthenticationToken());
        requestBody.params.addAll(Arrays.asList(params));
        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQuickEvent.getAppId());
        networkContext.attendeeId = mUserManager.getUserAttendeeId();
        networkContext.cacheRequired = false;
        // The URL is built per method by QMQuickEvent. The headers carry the app id and, when
        // present, the session token.
        networkManager.callRPCMethodName(mQuickEvent.getRPCUrl(method), networkContext, requestBody, getBaseQPHeaders(), callback);
    }
}
