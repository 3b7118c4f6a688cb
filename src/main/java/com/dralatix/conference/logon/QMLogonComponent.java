/*
 * Headless component for logging on, changing passwords and requesting new ones, each through its
 * own network helper. setup builds and injects the two password helpers, while the logon helper
 * waits for onPostSetup; getDependentComponentNames names Attendees as this component's
 * dependency. logOn wraps the helper's callback, so a full login also posts the post-login
 * documents refresh event before the caller hears the result.
 */
package com.dralatix.conference.logon;

import android.content.Context;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.logon.event.QMPostLoginMyDocumentsRefreshEvent;
import com.dralatix.conference.logon.service.LogonNetworkHelper;
import com.dralatix.conference.logon.service.LogonNetworkHelperImpl;
import com.dralatix.conference.logon.service.PasswordChangeNetworkHelper;
import com.dralatix.conference.logon.service.PasswordChangeNetworkHelperImpl;
import com.dralatix.conference.logon.service.PasswordRequestNetworkHelper;
import com.dralatix.conference.logon.service.PasswordRequestNetworkHelperImpl;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMHeadlessComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Log on and off, password rules and changes, and temporary passwords.
 */
public class QMLogonComponent extends QMHeadlessComponent {

    /**
     * Null until onPostSetup and again after tearDown; logOn dereferences it, so onPostSetup must
     * have run before logOn is called.
     */
    private LogonNetworkHelper mLogonNetworkHelper;
    private PasswordChangeNetworkHelper mPasswordChangeNetworkHelper;
    private PasswordRequestNetworkHelper mPasswordRequestNetworkHelper;

    public QMLogonComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Logon";
    }

    @Override
    public void setup(Context context) {
        mPasswordChangeNetworkHelper = new PasswordChangeNetworkHelperImpl(getQMQuickEvent(), context);
        mPasswordRequestNetworkHelper = new PasswordRequestNetworkHelperImpl(getQMQuickEvent(), context);
        // Each helper is injected right after it is built, so the injector fills both before setup
        // returns.
        getInjector().inject(mPasswordChangeNetworkHelper);
        getInjector().inject(mPasswordRequestNetworkHelper);
    }

    /**
     * The log on helper reads attendees through the Attendees component, set up by now.
     */
    @Override
    public void onPostSetup(Context context) {
        // The base post-setup runs first, before the logon helper is built.
        super.onPostSetup(context);
        mLogonNetworkHelper = new LogonNetworkHelperImpl(getQMQuickEvent(), context);
        getInjector().inject(mLogonNetworkHelper);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        Set<String> dependentComponents = new HashSet<>();
        dependentComponents.add(QMAttendeesComponent.getComponentName());
        return dependentComponents;
    }

    /**
     * Logs on with the attendee's details; once the user is logged in (no password change
     * pending), the post-login refresh chain starts.
     */
    public void logOn(final QMCallback<Boolean> callback, String userName, String password) {
        mLogonNetworkHelper.logOn(new QMCallback<Boolean>() {
            @Override
            public void done(Boolean success, Exception e) {
                // Boolean.TRUE.equals treats a null success as failure. A success with a password
                // change still pending posts no refresh event, though the caller still hears
                // success.
                if (Boolean.TRUE.equals(success) && getQMQuickEvent().getQMUserManager().getUserLoggedIn()
                        && !getQMQuickEvent().getQMUserManager().getNeedChangePassword()) {
                    QMEventBus.getInstance().post(new QMPostLoginMyDocumentsRefreshEvent());
                }
                // The caller always gets the helper's own result and exception, after any event
                // was posted.
                callback.done(success, e);
            }
        }, userName, password, true, null);
    }

    public LogonNetworkHelper getLogonNetworkHelper() {
        return mLogonNetworkHelper;
    }

    public PasswordChangeNetworkHelper getPasswordChangeNetworkHelper() {
        return mPasswordChangeNetworkHelper;
    }

    public PasswordRequestNetworkHelper getPasswordRequestNetworkHelper() {
        return mPasswordRequestNetworkHelper;
    }

    @Override
    public void tearDown() {
        // The getters return null after this.
        mLogonNetworkHelper = null;
        mPasswordChangeNetworkHelper = null;
        mPasswordRequestNetworkHelper = null;
    }
}
