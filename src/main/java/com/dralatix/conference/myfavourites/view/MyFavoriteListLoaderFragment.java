/*
 * Shows a list of titles in the platform's list_content layout. initUI finds the ListView, styles
 * it and sets up an adapter with no cursor. Once the activity exists, a loader fetches the
 * component's list cursor on a background thread. The adapter switches to each finished cursor,
 * closing the old one, or to none on reset.
 */
package com.dralatix.conference.myfavourites.view;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListProvider;

/**
 * Lists a favourites component's rows by title, loaded off the main thread through the
 * component's list provider.
 */
public class MyFavoriteListLoaderFragment<T> extends QMFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mListView;
    private SimpleCursorAdapter mAdapter;

    @Override
    protected int getFragmentLayout() {
        return android.R.layout.list_content;
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected void setupFragment(View view) {
        mListView = (ListView) view.findViewById(android.R.id.list);
    }

    @Override
    protected void styleViews() {
        mListView.setBackgroundColor(styleSheet.getBackgroundColor());
    }

    @Override
    protected void bindContents() {
        mAdapter = new SimpleCursorAdapter(mContext, android.R.layout.simple_list_item_1, null,
                new String[]{"title"}, new int[]{android.R.id.text1}, 0);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments. initLoader reuses a loader that already has this id
        // instead of making a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The provider is fetched here on the main thread and only called inside loadInBackground.
        final QMStandardListProvider provider = ((QMDocumentsComponent) qmComponent).getListFragmentInterface();
        return new AsyncTaskLoader<Cursor>(mContext) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = provider.getListCursor();
                // Runs the query here, off the main thread.
                cursor.getCount();
                return cursor;
            }

            @Override
            protected void onStartLoading() {
                // Every start forces a fresh load, because this loader keeps no earlier result to
                // deliver.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the previous cursor, so the fragment never closes cursors itself.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }
}
