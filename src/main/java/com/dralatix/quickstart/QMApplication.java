/*
 * Creates the event when the app starts. In onTerminate it tears down each component and then
 * closes the event's database.
 */
package com.dralatix.quickstart;

import android.app.Application;

import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The app: creates the event, and with it every configured component.
 */
public class QMApplication extends Application {

    private QMQuickEvent mQMQuickEvent;

    @Override
    public void onCreate() {
        super.onCreate();
        mQMQuickEvent = new QMQuickEvent(this);
    }

    @Override
    public void onTerminate() {
        // Components are torn down before the database closes, so their teardown runs while it is
        // still open.
        for (QMComponentBase component : mQMQuickEvent.getQMComponentsByName().values()) {
            component.tearDown();
        }
        mQMQuickEvent.getDatabaseManager().close();
        super.onTerminate();
    }

    public QMQuickEvent getQMQuickEvent() {
        return mQMQuickEvent;
    }
}
