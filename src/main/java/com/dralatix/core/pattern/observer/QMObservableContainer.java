package com.dralatix.core.pattern.observer;

/**
 * Takes a message about an object; true when the message was acted on.
 */
public interface QMObservableContainer {
    boolean handleObserverMessage(int message, String objectId);
}
