package com.dralatix.qmactivity.detailwidget.action;

/**
 * What a tap on a widget's row does with its item.
 */
public interface QMWidgetAction<T> {
    void performAction(T object);
}
