/*
 * Fetches the server's password rules and submits a new password, both as JSON-RPC calls that
 * carry the current auth token as their first param. Each public method builds its callback, the
 * URL, a new NetworkContext and the base headers, then hands them to the injected network manager.
 * Replies go through the base callback first, and its boolean decides whether a failed call still
 * reaches the caller. A successful change stores the returned token and marks the user logged in,
 * while a rejected one gives the caller the broken rules, parsed from the exception's first param.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.model.PasswordRule;
import com.dralatix.core.QMContext;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeNetworkHelperImpl extends BaseNetworkHelper implements PasswordChangeNetworkHelper {

    private static final String GET_PASSWORD_RULES_RPC_METHOD_NAME = "getPasswordRules";
    private static final String UPDATE_PASSWORD_RPC_METHOD_NAME = "updatePassword";

    /**
     * Set by injection, not by the constructor, so injection must happen before any call is sent.
     */
    @Inject NetworkManagerInterface networkManager;
    QMContext mQMContext;

    public PasswordChangeNetworkHelperImpl(QMQuickEvent qmQuickEvent, Context ctx){
        super(qmQuickEvent);
        mQMContext = qmQuickEvent.getQMContext();
    }
   
    /**
     * The base handler runs first, and a failure it reports as handled reaches no caller. An
     * unhandled failure passes the parsed violated rules along with the exception. On success the
     * caller gets an empty list and a null exception. The token is stored only when the reply has
     * one, and a parse error is only logged, so the caller still sees success. Returns true only
     * when a success reached a caller callback.
     */
    protected NetworkCompletionBaseCallback getPasswordChangeCallback(final QMCallback<ArrayList<PasswordRule.PASSWORD_RULES>> callback){
    	return new NetworkCompletionBaseCallback(mUserManager) {

    		@Override
    		public boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkManagerException) {
    			boolean exceptionHandled = super.done(headers, result, networkManagerException);
    			ArrayList<PasswordRule.PASSWORD_RULES> violatedRulesList = new ArrayList<>();
    			if(networkManagerException != null && !exceptionHandled){
    				violatedRulesList = parseViolatedRules(networkManagerException);
    				if (callback != null) {
    					callback.done(violatedRulesList, networkManagerException);
    				}
    			}else if(networkManagerException == null){
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.has("token")) {
                            parsePasswordChangeResponses(response);
                        }
                    } catch (Exception e) {
                        QL.with(mQMContext,this).e("Error parsing success response for password change: ", e);
                    }
                    if (callback != null) {
                        callback.done(violatedRulesList, null);
                        return true;
                    }
                }
    			
                return false;
    		}
    	};
    }

    /**
     * Stores the token string and marks the user logged in; with no token key it changes nothing
     * and returns false. The callback ignores this return value.
     */
    protected boolean parsePasswordChangeResponses(JSONObject response) throws JSONException{	   
        Iterator<String> keys = response.keys();
        boolean success = false;
        while (keys.hasNext()) { 
    		String key = keys.next();
            if ("token".equals(key)){
                String token = response.get(key).toString();
                mUserManager.setUserAuthenticationToken(token);
                mUserManager.setUserLoggedIn(true);
                success = true;
            }
        }
        return success;
    }

    /**
     * Params in order: the current auth token, then the new password.
     */
    public void changePassword(final QMCallback<ArrayList<PasswordRule.PASSWORD_RULES>> completionCallback, String password){
    	NetworkCompletionCallback networkCompletionCallback = getPasswordChangeCallback(completionCallback);

    	String url = mQuickEvent.getRPCUrl(UPDATE_PASSWORD_RPC_METHOD_NAME);

    	QPJsonRequestBody requestBody = new QPJsonRequestBody();
    	requestBody.method = UPDATE_PASSWORD_RPC_METHOD_NAME;
    	requestBody.params = new ArrayList<>();
    	requestBody.params.add(mUserManager.getUserAuthenticationToken());
    	requestBody.params.add(password);
    	
		networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, getBaseQPHeaders(), networkCompletionCallback);
    }

    /**
     * The first exception parameter must be a JSON array of rule names, each matching a
     * PASSWORD_RULES constant exactly. Only JSON errors are caught; they are logged, and the rules
     * read so far are returned.
     */
    protected ArrayList<PasswordRule.PASSWORD_RULES> parseViolatedRules(NetworkManagerException nme){			
    	ArrayList<PasswordRule.PASSWORD_RULES> violatedRules = new ArrayList<PasswordRule.PASSWORD_RULES>();
    	// Example: a first param of ["matches"] gives a list holding only matches.
    	Object[] parameters = nme.getParams();
     	try {
			JSONArray jsonArray = new JSONArray(parameters[0].toString());
			for(int i = 0; i < jsonArray.length(); i++){
				violatedRules.add(PasswordRule.PASSWORD_RULES.valueOf(jsonArray.get(i).toString()));
			}
		} catch (JSONException e) {
            QL.with(mQMContext,this).e("Error parsing exception for violated password rules: ", e);
		}
    	return violatedRules;
    }
    
    /**
     * The base handler runs first, as in the change callback. An unhandled failure passes null
     * rules with the exception. On success, any parse error, including an unknown rule name or a
     * non-integer value, leaves rules null, so the caller can receive null rules together with a
     * null exception.
     */
    protected NetworkCompletionCallback getPasswordRulesCallback(final QMCallback<Map<PasswordRule.PASSWORD_RULES, Integer>> callback){
    	return new NetworkCompletionBaseCallback(mUserManager) {

    		@Override
    		public boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkException) {
    			boolean exceptionHandled = super.done(headers, result, networkException);
    			if(networkException != null && !exceptionHandled){
    				if (callback != null) {
    					callback.done(null, networkException);
    				}
    			}else if(networkException == null){
    				Map<PasswordRule.PASSWORD_RULES, Integer> rules = null;
    				try {
    					JSONObject response = new JSONObject(result);
    					rules = parseRulesList(response);
    				} catch (Exception e) {
    					QL.with(mQMContext,this).e("Error parsing success response for getting password rules ", e);
    				}

    				if (callback != null) {
    					callback.done(rules, null);
    					return true;
    				}
    			}
    			return false;
    		}
    	};
    }
    
    /**
     * Each key must be a PASSWORD_RULES constant name. Each value must be an integer, given either
     * as a number or as a numeric string: 8 and "8" both give 8.
     */
    protected Map<PasswordRule.PASSWORD_RULES, Integer> parseRulesList(JSONObject response) throws JSONException {
		Iterator<String> itr = response.keys();
	    // LinkedHashMap keeps the reply's key order, with matches added last. If the reply already
	    // names it, its value is replaced and its place is kept: {"matches":"3"} gives matches=1
	    // in its first position.
	    Map<PasswordRule.PASSWORD_RULES, Integer> rules = new LinkedHashMap<PasswordRule.PASSWORD_RULES, Integer>(); 
		while(itr.hasNext()){
	    	String key = itr.next();
	    	Object value = response.get(key);
	    	rules.put(PasswordRule.PASSWORD_RULES.valueOf(key), Integer.parseInt(value.toString()));
	    }
	    
	    // The matches rule is always included
	    rules.put(PasswordRule.PASSWORD_RULES.matches, 1);
	    
		return rules;
	}
    
    /**
     * Sends only the auth token; the reply is read by parseRulesList as a JSON object keyed by
     * rule name.
     */
    public void getPasswordRules(final QMCallback<Map<PasswordRule.PASSWORD_RULES, Integer>> callback){
    	NetworkCompletionCallback networkCompletionCallback = getPasswordRulesCallback(callback);
    	
    	String url = mQuickEvent.getRPCUrl(GET_PASSWORD_RULES_RPC_METHOD_NAME);

    	Map<String, String> headers = getBaseQPHeaders();

    	QPJsonRequestBody requestBody = new QPJsonRequestBody();
    	requestBody.method = GET_PASSWORD_RULES_RPC_METHOD_NAME;
    	requestBody.params = new ArrayList<>();
    	requestBody.params.add(mUserManager.getUserAuthenticationToken());
		networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, headers, networkCompletionCallback);
    }
    /**
     * Builds a new context for each request, with the app id, an empty callback key and caching
     * turned off.
     */
    private NetworkContext getCurrentContext(){
    	NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQuickEvent.getAppId());
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;
        return currentContext;
    } 

    /**
     * Replaces the quick event used for RPC URLs and the app id.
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
