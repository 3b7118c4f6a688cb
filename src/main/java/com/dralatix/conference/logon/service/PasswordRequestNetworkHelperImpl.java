/*
 * Asks the server to generate a temporary password for an email address and reports the outcome as
 * a Boolean. requestPassword sends the email, the selected event locale and the reset flag, in
 * that order, through the injected network manager, with a callback from
 * getPasswordRequestCallback. That callback runs the base handler first, and reaches the caller
 * only when no exception occurred or the base did not handle it.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;

import com.dralatix.core.QMContext;
import com.dralatix.core.networking.BaseNetworkHelper;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class PasswordRequestNetworkHelperImpl extends BaseNetworkHelper implements PasswordRequestNetworkHelper {

    /**
     * Not final, so the name can be reassigned at runtime; both the URL and the body's method read
     * it at call time.
     */
    private static String REQUEST_PASSWORD_RPC_METHOD_NAME = "generateTempPassword";
    
    
    /**
     * Set by injection, not by the constructor, so injection must happen before requestPassword is
     * called.
     */
    @Inject NetworkManagerInterface networkManager;
    QMContext mQMContext;


    @SuppressWarnings("unused")
    public PasswordRequestNetworkHelperImpl(QMQuickEvent qmQuickEvent, Context ctx){
        super(qmQuickEvent);
        mQMContext = qmQuickEvent.getQMContext();
    }

    public void requestPassword(QMCallback<Boolean> completionCallback, String email, boolean isPasswordReset){

    	NetworkCompletionCallback networkCompletionCallback = getPasswordRequestCallback(completionCallback);

    	String url = mQuickEvent.getRPCUrl(REQUEST_PASSWORD_RPC_METHOD_NAME);
    	QPJsonRequestBody requestBody = new QPJsonRequestBody();
    	requestBody.method = REQUEST_PASSWORD_RPC_METHOD_NAME;
    	requestBody.params = new ArrayList<>();
    	requestBody.params.add(email);
    	// The locale is read from the event's locale manager on each call, not stored in this
    	// helper.
    	requestBody.params.add(mQuickEvent.getQMEventLocaleManager().getSelectedLocale());
    	requestBody.params.add(isPasswordReset);
		networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, getBaseQPHeaders(), networkCompletionCallback);

    }

    /**
     * The base handler always runs, even with a null callback. Returns true only when a success
     * reached a caller callback; with no callback nothing is reported, and the result is false
     * even on success.
     */
    protected NetworkCompletionBaseCallback getPasswordRequestCallback(final QMCallback<Boolean> callback){
         return new NetworkCompletionBaseCallback(mUserManager) {

             @Override
             public boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkManagerException) {
            	boolean exceptionHandled = super.done(headers, result, networkManagerException);
            	
            	if(callback != null){
            		if(networkManagerException != null && !exceptionHandled){
            			callback.done(false, networkManagerException);
            		}else if(networkManagerException == null){
            			callback.done(true, null);
            			return true;
            		}
                }
                
                return false;
            }
        };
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

    protected void setQMQuickEvent(QMQuickEvent qmQuickEvent){
    	mQuickEvent = qmQuickEvent;
    }

}
