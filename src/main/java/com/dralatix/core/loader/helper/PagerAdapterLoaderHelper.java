package com.dralatix.core.loader.helper;

/**
 * Joins a loader to the pager adapter that shows its data.
 */
public abstract class PagerAdapterLoaderHelper<A, D> extends ListAdapterLoaderHelper<A, D> {
}
