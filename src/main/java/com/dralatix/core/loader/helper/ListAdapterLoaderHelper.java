/*
 * Holds an adapter and the loader that feeds it. Subclasses report the size, reset the adapter and
 * push each new loader result into it.
 */
package com.dralatix.core.loader.helper;

import android.support.v4.content.Loader;

/**
 * Joins a loader to the adapter that shows its data.
 */
public abstract class ListAdapterLoaderHelper<A, D> {

    protected A mAdapter;
    protected Loader<D> mLoader;

    public A getAdapter() {
        return mAdapter;
    }

    public void setAdapter(A adapter) {
        mAdapter = adapter;
    }

    public Loader<D> getLoader() {
        return mLoader;
    }

    public void setLoader(Loader<D> loader) {
        mLoader = loader;
    }

    public abstract int getSize();

    public abstract void resetAdapter();

    public abstract void updateAdapterData(D data);
}
