package com.dralatix.core.data.events;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.events.QMInvalidStateEvent;

/**
 * Server data named a column that the local table lacks.
 */
public class UnknownTableColumnEvent extends QMInvalidStateEvent {
    public UnknownTableColumnEvent(QMContext qmContext, String message) {
        super(qmContext, message);
    }
}
