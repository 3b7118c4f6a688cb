package com.dralatix.quickstart.configuration;

/**
 * Completion of an asynchronous job: the result, or the exception that stopped it.
 */
public interface QMCallback<T> {
    void done(T result, Exception e);
}
