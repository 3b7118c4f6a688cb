package com.dralatix.qmactivity.events;

import com.dralatix.core.QMContext;

/**
 * Posted when the app finds its data in a state it cannot work with.
 */
public class QMInvalidStateEvent {

    private final String mMessage;

    public QMInvalidStateEvent(QMContext qmContext, String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
