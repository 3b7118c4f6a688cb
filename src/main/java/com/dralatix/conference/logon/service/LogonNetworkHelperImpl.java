/*
 * Sends the login and logout JSON-RPC calls and turns their replies into user and attendee state.
 * logOn and logOut each build a request body with positional params, a new NetworkContext and the
 * base headers, then hand them to the injected network manager together with a callback built in
 * this class. On login, the callback parses the reply only when it has an "attendee" key.
 * parseLogOnSuccessResponses then stores the token and the change-password flag in the user
 * manager, saves the attendee, restarts the analytics session and, unless a password change is
 * required, marks the user logged in.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.events.UnknownTableColumnEvent;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.networking.BaseNetworkHelper;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.events.QMInvalidStateEvent;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonNetworkHelperImpl extends BaseNetworkHelper implements LogonNetworkHelper {

    /**
     * Builds attendees from the JSON attendee object in login replies; taken from the attendees
     * component in the constructor.
     */
    private AttendeeDAO mAttendeeDAO;
    private QMAttendeesComponent mQPAttendeesComponent;
    
    private static final String LOGIN_RPC_METHOD_NAME = "login";
    private static final String LOGOUT_RPC_METHOD_NAME = "logout";

    /**
     * Set by injection, not by the constructor, so injection must happen before logOn or logOut is
     * called.
     */
    @Inject NetworkManagerInterface networkManager;
    QMContext mQMContext;


    public LogonNetworkHelperImpl(QMQuickEvent qmQuickEvent, Context ctx){
        super(qmQuickEvent);
        mQMContext = qmQuickEvent.getQMContext();
        // Looks up the attendees component by its registered name; the cast and the DAO lookup on
        // the next line assume that component is registered on the event.
        mQPAttendeesComponent = (QMAttendeesComponent) qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
		mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
    }
    
    /* (non-Javadoc)
     * @see com.dralatix.conference.logon.service.LogonNetworkHelper#logOn(com.dralatix.quickstart.configuration.QMCallback, java.lang.String, java.lang.String, java.lang.Boolean, com.dralatix.quickstart.configuration.QMCallback)
     */
    public void logOn(QMCallback<Boolean> completionCallback, String userName, String password, Boolean getUserInfo, QMCallback<Integer> progressCallback) {

        NetworkCompletionCallback networkCompletionCallback = getLogOnCallback(completionCallback);

        String url = mQuickEvent.getRPCUrl(LOGIN_RPC_METHOD_NAME);

        QMAnalyticsHelper analyticsHelper = mQuickEvent.getQMAnalyticsHelper();
        Map<String, String> headers = getBaseQPHeaders();
        // The login request goes out without the X-QM-Session header, while logOut sends the base
        // headers unchanged.
        headers.remove("X-QM-Session");

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = LOGIN_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<>();
        // The server reads these parameters by position, so the order userName, password,
        // getUserInfo, session id, UDID must not change.
        requestBody.params.add(userName);
        requestBody.params.add(password);
        requestBody.params.add(getUserInfo);
        requestBody.params.add(analyticsHelper.getSessionId());
        requestBody.params.add(analyticsHelper.getUDID());

        // logOn returns nothing; its outcome reaches the caller only through the callback from
        // getLogOnCallback.
        networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, headers, networkCompletionCallback);
    }

    /* (non-Javadoc)
     * @see com.dralatix.conference.logon.service.LogonNetworkHelper#logOut(com.dralatix.quickstart.configuration.QMCallback)
     */
    public void logOut(QMCallback<Boolean> completionCallback){

        NetworkCompletionCallback networkCompletionCallback = getLogOutCallback(completionCallback);

        String url = mQuickEvent.getRPCUrl(LOGOUT_RPC_METHOD_NAME);

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = LOGOUT_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<>();
        // The only param is the current auth token, read from the user manager held by the base
        // class or replaced through setUserManager.
        requestBody.params.add(mUserManager.getUserAuthenticationToken());

        NetworkContext networkContext = getCurrentContext();

        networkManager.callRPCMethodName(url, networkContext, requestBody, getBaseQPHeaders(), networkCompletionCallback);

    }

    /**
     * A transport failure reports false with the exception and skips the base handler. Otherwise
     * success starts true and becomes the parse result only when the reply has an attendee key, so
     * a reply without one counts as success. Any exception from the JSON parse or from the base
     * handler reports false. The return value is success when a caller callback exists, and false
     * without one.
     */
    public NetworkCompletionCallback getLogOnCallback(
            final QMCallback<Boolean> callback) {

        return new NetworkCompletionBaseCallback(mUserManager) {

            @Override
            public boolean done(HashMap<String, String> headers, String result,
                    NetworkManagerException networkManagerException) {
                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(false, networkManagerException);
                    }
                    return false;
                }

                boolean success = true;
                try {
                    JSONObject response = new JSONObject(result);
                  
                    if (response.has("attendee")) {
                    	success = parseLogOnSuccessResponses(response);
                    }
                    // The base handler runs after the attendee parse, and is skipped if that parse
                    // throws first.
                    super.done(headers, result, networkManagerException);
                } catch (Exception e) {
                    QL.with(mQMContext,this).e("Error parsing success response for log on ", e);
                    success = false;
                }
                if(callback != null){
                	callback.done(success, null);
                	return success;
                }
                return false;
            }

        };
    }

    /**
     * Logout success depends only on the transport: the reply body is not read and the base
     * handler is not called, so nothing here clears the token or the logged-in flag. The method
     * always returns true.
     */
    public NetworkCompletionCallback getLogOutCallback(
            final QMCallback<Boolean> callback) {

        return new NetworkCompletionBaseCallback(mUserManager) {

            @Override
            public boolean done(HashMap<String, String> headers, String result,
                    NetworkManagerException networkManagerException) {
            	if (callback != null) {
            		if(networkManagerException != null){
            			callback.done(false, networkManagerException);
            		} else {
            			callback.done(true, null);
            		}
            	}
                return true;
            }
        };
    }
     
    /**
     * Builds a new context for each request, with the app id from the quick event, an empty
     * callback key and caching turned off.
     */
    private NetworkContext getCurrentContext(){
    	
    	NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQuickEvent.getAppId());
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;
        
        return currentContext;
    } 
 
    /**
     * Walks every key of the reply and ignores any key it does not know. Returns true when the
     * attendee parsed, or when a password change is required even if the parse failed. Example: an
     * attendee with an unknown column and needChangePassword 1 gives true; the same reply with 0
     * gives false.
     */
    protected boolean parseLogOnSuccessResponses(JSONObject response) throws JSONException{
        Iterator<String> keys = response.keys();
        boolean success = true;
        QMAttendee qmAttendee = null;
        // Reset first so that a reply without needChangePassword clears a value left over from an
        // earlier login.
        mUserManager.setNeedChangePassword(false);
        while (keys.hasNext()) { 
    		String key = keys.next();
            if (key.equals("attendee")) {
                JSONObject obj = response.getJSONObject(key);
                try {
                	// An attendee object with a column the DAO does not know posts an
                	// invalid-state event on the bus and marks the parse failed; qmAttendee stays
                	// null, so the save and login steps below are skipped.
                	qmAttendee = mAttendeeDAO.init(obj);
                } catch (UnknownTableColumnException e) {
                    success = false;
                    QMInvalidStateEvent invalidStateEvent = new UnknownTableColumnEvent(mQMContext,e.getMessage());
                    QMEventBus.getInstance().post(invalidStateEvent);
                }
            } else {
            	if ("token".equals(key)){
	                // The token is stored as its string form, whatever its JSON type.
	                String token = response.get(key).toString();
	                mUserManager.setUserAuthenticationToken(token);
            	} else if ("needChangePassword".equals(key)){
            		Object value = response.get(key);
            		// Only the value 1, as a number or a string, means a change is needed: 1 and
            		// "1" give true, while true, 0 or "yes" give false.
            		boolean needChangePassword = value.toString().equalsIgnoreCase("1");
            		mUserManager.setNeedChangePassword(needChangePassword);
            	}
            }
        }
        
        if (qmAttendee != null) {
        	try {
        		// A failed save only logs a warning; login goes on with the unsaved attendee.
        		qmAttendee.save();
        	} catch (Exception e) {
        		QL.with(mQMContext,this).w("Could not save the logged in Attendee");
        	}
        	
        	String qpAttendeeId = qmAttendee.getAttendeeId();
            // With a non-empty attendee id, the current analytics session is sent and a new one is
            // started for that attendee; an empty or null id leaves analytics as it was.
            if(!TextUtils.isEmpty(qpAttendeeId)){
                QMAnalyticsHelper analyticsHelper = mQuickEvent.getQMAnalyticsHelper();
                analyticsHelper.sendAnalyticsSession();
                analyticsHelper.startSession(false, qpAttendeeId, true);
            }   
            
        	mUserManager.logInUser(qmAttendee);
        	// When a password change is required, the attendee is handed to the user manager, but
        	// the user is not marked logged in and last-seen is not updated;
        	// parsePasswordChangeResponses in PasswordChangeNetworkHelperImpl sets logged in once
        	// the new token arrives.
        	if(!mUserManager.getNeedChangePassword()){
	        	// success is always true here, because the only failing path leaves qmAttendee
	        	// null.
	        	mUserManager.setUserLoggedIn(success);
	        	mUserManager.setUserLastSeenMillis(System.currentTimeMillis());
        	}
        }
        
        return success || mUserManager.getNeedChangePassword();
    }

    /**
     * Replaces the quick event used for URLs, app id and analytics; the DAO and component fields
     * set in the constructor are not refreshed.
     */
    protected void setQMQuickEvent(QMQuickEvent qmQuickEvent){
    	mQuickEvent = qmQuickEvent;
    }

	/**
	 * Replaces the user manager for later calls; callbacks already created keep the manager passed
	 * to their base constructor.
	 */
	public void setUserManager(QMUserManager userManager){
 		mUserManager = userManager; 
 	}
}
