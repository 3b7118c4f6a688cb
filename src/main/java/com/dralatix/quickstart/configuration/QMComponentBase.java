/*
 * Base for the event's features. The constructor fetches this class's configuration through the
 * event, and a null configuration marks the component unconfigured, so its id, title and fields
 * read as null. Being available also requires every name in getDependentComponentNames to be
 * present in the event's map and configured. Subclasses supply setup, teardown, refresh and the
 * intents and fragments for their screens; by default, onPostSetup only logs.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.QMEventLocaleManager;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A feature of the event, created from its entry in the event's configuration.
 */
public abstract class QMComponentBase {

    protected final Context mContext;
    private final QMQuickEvent mQuickEvent;
    private final Injector mInjector;
    private final JSONObject mConfiguration;

    public QMComponentBase(Context context, QMQuickEvent quickEvent, Injector injector) {
        mContext = context;
        mQuickEvent = quickEvent;
        mInjector = injector;
        // Called in the constructor, where getClass() is already the concrete subclass, so each
        // subclass gets its own configuration entry.
        mConfiguration = quickEvent.getComponentConfiguration(getClass());
    }

    public abstract void setup(Context context);

    public abstract void tearDown();

    public abstract void refresh();

    public abstract void refresh(QMCallback callback);

    public abstract Intent getDetailIntent(Context context, QMObject qmObject);

    public abstract QMFragment getDetailFragment(Context context, QMObject qmObject);

    public abstract Intent getMainViewIntent(Context context);

    public abstract QMFragment getMainFragment(Bundle bundle);

    public abstract Intent getSearchIntent(Context context);

    /**
     * Runs once every component is set up, so components may look each other up here.
     */
    public void onPostSetup(Context context) {
        // Logs the title and availability at debug level.
        QL.with(mQuickEvent.getQMContext(), this).d(getTitle() + " is set up, available: " + isAvailable());
    }

    protected Set<String> getDependentComponentNames() {
        // No dependencies by default, so a configured component counts as available.
        return new HashSet<>();
    }

    /**
     * For a screen or job the app does not have: logs it and gives null.
     */
    protected <T> T unsupported(String what) {
        QL.with(mQuickEvent.getQMContext(), this).w(what + " is currently unsupported.");
        // The typed null lets a subclass return it from any getter, for example return
        // unsupported("Search") inside getSearchIntent.
        return null;
    }

    /**
     * The configured field of the component, or null.
     */
    public String getField(String name) {
        // Reads configuration.fields.<name>; a missing configuration, fields object or key each
        // give null, because the fallback passed to optString is null.
        JSONObject fields = mConfiguration == null ? null : mConfiguration.optJSONObject("fields");
        return fields == null ? null : fields.optString(name, null);
    }

    public QMQuickEvent getQMQuickEvent() {
        return mQuickEvent;
    }

    public Injector getInjector() {
        return mInjector;
    }

    public String getComponentId() {
        // With a configuration present but no "id" key, optString returns an empty string, not
        // null.
        return mConfiguration == null ? null : mConfiguration.optString("id");
    }

    public String getTitle() {
        // As with the id, a configuration without "title" gives an empty string.
        return mConfiguration == null ? null : mConfiguration.optString("title");
    }

    public QMEventLocaleManager getLocaler() {
        return mQuickEvent.getQMEventLocaleManager();
    }

    public QMDatabaseManager getDatabaseManager() {
        return mQuickEvent.getDatabaseManager();
    }

    public boolean isConfigured() {
        return mConfiguration != null;
    }

    /**
     * Configured, and so is every component it depends on.
     */
    public boolean isAvailable() {
        if (!isConfigured()) {
            return false;
        }
        for (String name : getDependentComponentNames()) {
            // A name missing from the event's map makes this component unavailable.
            QMComponentBase component = mQuickEvent.getQMComponentsByName().get(name);
            // Only the dependency's own configuration is checked, not the components it depends
            // on.
            if (component == null || !component.isConfigured()) {
                return false;
            }
        }
        return true;
    }
}
