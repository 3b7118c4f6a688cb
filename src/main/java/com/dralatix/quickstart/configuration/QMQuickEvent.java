/*
 * Builds the whole event once at startup. The constructor parses the raw settings JSON, creates
 * the shared database, user, locale, stylesheet and analytics services, and then instantiates each
 * entry of the settings' components array by reflection, handing each one this event and a shared
 * Injector. Components reach the services through the getters, and they reach each other by name
 * or id. The server URLs are all built by appending a fixed path to the settings' serverUrl.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.dagger.QMModule;
import com.dralatix.core.database.LastServerUpdateDAO;
import com.dralatix.core.database.LiteralDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.QMEventLocaleManager;
import com.dralatix.utility.picasso.QPicQMContext;
import com.dralatix.wyndham16.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import dagger.ObjectGraph;

/**
 * The event: its settings from res/raw/quickevent.json, its database, services and components.
 * Creating it creates every configured component, sets them all up, then calls onPostSetup on all.
 */
public class QMQuickEvent {

    private final QMContext mQMContext;
    private final JSONObject mSettings;
    private final QMDatabaseManager mDatabaseManager;
    private final QMUserManager mUserManager;
    private final QMAnalyticsHelper mAnalyticsHelper;
    private final QMEventLocaleManager mEventLocaleManager;
    private final LiteralDAO mLiteralDAO;
    private final LastServerUpdateDAO mLastServerUpdateDAO;
    private final QMStyleSheet mStyleSheet;
    /**
     * Created during field initialisation, before the constructor body runs; it holds the event's
     * single Picasso, which is built lazily on first use.
     */
    private final QPicQMContext mQPicContext = new QPicQMContext();
    /**
     * A LinkedHashMap keeps the order of the components array, and AppStartTest checks that order
     * through getQMComponentsByName.
     */
    private final Map<String, QMComponentBase> mComponentsByName = new LinkedHashMap<>();

    public QMQuickEvent(Context context) {
        mQMContext = new QMContext(context);
        try {
            // A malformed settings file stops event creation with an IllegalStateException; only
            // JSONException is translated here.
            mSettings = new JSONObject(mQMContext.readRawResource(R.raw.quickevent));
        } catch (JSONException e) {
            throw new IllegalStateException("Invalid settings in quickevent.json", e);
        }
        mDatabaseManager = new QMDatabaseManager(mQMContext);
        mUserManager = new QMUserManager(context);
        mEventLocaleManager = new QMEventLocaleManager(context);
        mLiteralDAO = new LiteralDAO(mDatabaseManager);
        mLastServerUpdateDAO = new LastServerUpdateDAO(mDatabaseManager);
        mStyleSheet = new QMStyleSheet(context);
        // A single Injector over a Dagger graph from QMModule is shared by the analytics helper
        // and every component constructor.
        Injector injector = new Injector(ObjectGraph.create(new QMModule()));
        // The helper receives this event while mComponentsByName is still empty, so any lookup it
        // makes on the event during construction finds no components.
        mAnalyticsHelper = new QMAnalyticsHelper(context, this);
        injector.inject(mAnalyticsHelper);

        // Without a components array, optJSONArray returns null and the length call fails with a
        // NullPointerException. An empty array gives an event with no components.
        JSONArray components = mSettings.optJSONArray("components");
        for (int i = 0; i < components.length(); i++) {
            JSONObject configuration = components.optJSONObject(i);
            try {
                // The named class must have a public constructor taking (Context, QMQuickEvent,
                // Injector). A missing class, a missing constructor, an abstract class or a
                // constructor that throws all raise a ReflectiveOperationException, which is
                // wrapped below. A class that is not a QMComponentBase fails the cast with an
                // uncaught ClassCastException.
                QMComponentBase component = (QMComponentBase) Class.forName(configuration.getString("class"))
                        .getConstructor(Context.class, QMQuickEvent.class, Injector.class)
                        .newInstance(context, this, injector);
                // If two entries share a name, the later component replaces the earlier one, which
                // is never set up. The map keeps the key in the position of its first entry.
                mComponentsByName.put(configuration.getString("name"), component);
            } catch (ReflectiveOperationException | JSONException e) {
                throw new IllegalStateException("Cannot create component " + configuration, e);
            }
        }
        // Setup starts only after the whole array is constructed, so each setup can find every
        // sibling through getComponentById or getQMComponentsByName.
        for (QMComponentBase component : mComponentsByName.values()) {
            component.setup(context);
        }
        for (QMComponentBase component : mComponentsByName.values()) {
            component.onPostSetup(context);
        }
    }

    /**
     * The configuration of the component of that class, or null when none is configured.
     */
    JSONObject getComponentConfiguration(Class<?> componentClass) {
        // Matches the exact fully qualified class name, and the first matching entry wins. A
        // subclass of a configured class does not match.
        JSONArray components = mSettings.optJSONArray("components");
        for (int i = 0; i < components.length(); i++) {
            if (componentClass.getName().equals(components.optJSONObject(i).optString("class"))) {
                return components.optJSONObject(i);
            }
        }
        return null;
    }

    public Map<String, QMComponentBase> getQMComponentsByName() {
        // Callers get a read-only view, and any attempt to put or remove throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(mComponentsByName);
    }

    /**
     * Does a linear search in configuration order and returns the first component whose
     * getComponentId equals the argument.
     */
    public QMComponentBase getComponentById(String componentId) {
        for (QMComponentBase component : mComponentsByName.values()) {
            if (component.getComponentId().equals(componentId)) {
                return component;
            }
        }
        return null;
    }

    public QMContext getQMContext() {
        return mQMContext;
    }

    public QMDatabaseManager getDatabaseManager() {
        return mDatabaseManager;
    }

    public QMUserManager getQMUserManager() {
        return mUserManager;
    }

    public QMAnalyticsHelper getQMAnalyticsHelper() {
        return mAnalyticsHelper;
    }

    public QMEventLocaleManager getQMEventLocaleManager() {
        return mEventLocaleManager;
    }

    public LiteralDAO getLiteralDAO() {
        return mLiteralDAO;
    }

    public LastServerUpdateDAO getLastServerUpdateDAO() {
        return mLastServerUpdateDAO;
    }

    public QMStyleSheet getStyleSheet() {
        return mStyleSheet;
    }

    public QPicQMContext getQPicContext() {
        return mQPicContext;
    }

    public String getAppId() {
        // optString returns an empty string when the key is missing; the same holds for the other
        // settings getters.
        return mSettings.optString("appId");
    }

    public String getAppShortName() {
        return mSettings.optString("appShortName");
    }

    public String getVersion() {
        return mSettings.optString("version");
    }

    public String getRPCUrl(String methodName) {
        // No separator is added, so serverUrl is expected to end in a slash. For example, method
        // name x gives serverUrl followed by "rpc/x". Passing an empty name gives serverUrl +
        // "rpc/", which AppTestCase uses to find the server port.
        return mSettings.optString("serverUrl") + "rpc/" + methodName;
    }

    public String getAnalyticsUrl() {
        return mSettings.optString("serverUrl") + "analytics/";
    }

    /**
     * The base of the components' REST URLs.
     */
    public String getRESTUrl() {
        // For example, an appId of A gives serverUrl followed by "rest/A/".
        return mSettings.optString("serverUrl") + "rest/" + getAppId() + "/";
    }
}
