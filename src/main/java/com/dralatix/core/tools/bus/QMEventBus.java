package com.dralatix.core.tools.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the process. Any thread may post; subscribers run on the posting thread.
 */
public class QMEventBus {

    private static final QMEventBus sInstance = new QMEventBus();

    private final Bus mBus = new Bus(ThreadEnforcer.ANY);

    private QMEventBus() {}

    public static QMEventBus getInstance() {
        return sInstance;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
