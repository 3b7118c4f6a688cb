package com.dralatix.core.database;

/**
 * Thrown when server data names a column that its table lacks.
 */
public class UnknownTableColumnException extends Exception {
    public UnknownTableColumnException(String message) {
        super(message);
    }
}
