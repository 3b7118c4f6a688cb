/*
 * Supplies a component base whose two refresh methods and five screen getters each pass a short
 * label to the inherited unsupported helper and return what it gives back. Subclasses that have no
 * screens of their own extend it and supply the rest of their behaviour themselves.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;

/**
 * A component whose screens and refresh are not part of this app: each answers with a warning
 * and null, as the Gallery Likes component does.
 */
public abstract class QMHeadlessComponent extends QMComponentBase {

    /**
     * Subclasses need a public constructor with exactly these three parameter types, because
     * QMQuickEvent creates every configured component through getConstructor(Context,
     * QMQuickEvent, Injector).
     */
    public QMHeadlessComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    @Override
    public void refresh() {
        unsupported("refresh of the " + getTitle() + " Component");
    }

    @Override
    public void refresh(QMCallback callback) {
        // The callback is not passed on, so this call never reports an outcome through it.
        unsupported("refresh of the " + getTitle() + " Component");
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        return unsupported("Detail intent");
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        return unsupported("Detail fragment");
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        return unsupported("Main view");
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        return unsupported("Main fragment");
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return unsupported("Search intent");
    }
}
