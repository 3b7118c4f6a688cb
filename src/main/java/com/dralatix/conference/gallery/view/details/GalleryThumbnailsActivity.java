/*
 * Shows the photos of one gallery, or of all galleries when the intent carries no "ID" extra, as a
 * grid of thumbnails with like-count badges. onCreate queries a photo cursor and wraps it in an
 * ImageCursorAdapter, which is stored in an ImageListLoaderHelper. Only when photo likes are
 * enabled and a user is logged in does it start an ImageListLoader, whose map of likes is merged
 * into that adapter. The loader reports progress through a main-thread Handler that toggles the
 * loading progress bar. Like-update events from the event bus push the cached likes into the
 * adapter again.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.conference.gallerylikes.QMGalleryLikesComponent;
import com.dralatix.conference.gallerylikes.event.QMGalleryLikesUpdateEvent;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.wyndham16.R;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class GalleryThumbnailsActivity extends QMToolbarFragmentActivity implements
        LoaderManager.LoaderCallbacks<HashMap<String, QMPhotoLike>> {

    private GridView mGridView;
    private QMGallery mGallery;
    private QMGalleryComponent mQPGalleryComponent;
    private Context mContext;
    private Cursor mCursor;
    /**
     * Grid instance state, including scroll position, captured in onPause and reapplied in
     * onResume, so the grid keeps its position when the screen returns.
     */
    private Parcelable mState;
    private Handler mLoaderProgressHandler;
    /**
     * Holds the one adapter the grid shows and the running loader, so the loader callbacks and the
     * bus handler reach the same objects.
     */
    private ImageListLoaderHelper mLoaderHelper;
    private LoaderManager mLoaderManager;
    private QMGalleryLikesComponent qmGalleryLikesComponent;

    /**
     * Placeholder shown instead of the grid when the cursor has no rows.
     */
    protected View mEmptyDetailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; between the two, onGalleryLikeUpdateEvent
        // receives like updates.
        QMEventBus.getInstance().register(this);
        mQPGalleryComponent = (QMGalleryComponent) qmComponent;
        // Looked up by name and may be null; the loader is started only when it is present.
        qmGalleryLikesComponent = (QMGalleryLikesComponent) qmQuickEvent.getQMComponentsByName().get(QMGalleryLikesComponent.getComponentName());
        setContentView(R.layout.photo_thumbnail);
        mContext = this;
        // Must run after mQPGalleryComponent is assigned, because setUpGallery reads the gallery
        // through it. It must also run before bindContents, which needs mGridView, mGallery and
        // mEmptyDetailsView.
        setupActivity();
        mLoaderManager = getSupportLoaderManager();
        mLoaderProgressHandler = getLoaderProgressHandler();
        // Created before bindContents, which stores the adapter in it without a null check.
        mLoaderHelper = new ImageListLoaderHelper();
        bindContents();
        // Like badges need a configured likes component with likes enabled and a logged-in user.
        // Otherwise the grid shows plain thumbnails and no loader messages are ever sent.
        if (qmGalleryLikesComponent != null && qmGalleryLikesComponent.isConfigured()
                && qmGalleryLikesComponent.isPhotoLikesEnabled()
                && qmQuickEvent.getQMUserManager().getUserLoggedIn()) {
            startContentLoader();
        }

    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        // The toolbar's navigation icon acts as the back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mGridView = (GridView) findViewById(R.id.myGrid);
        setUpGallery();
        setUpEmptyLayout();
    }

    private void startContentLoader() {
        // Loader ID 0 is the only loader here. A loader left in the reset state is recreated
        // through restartLoader; otherwise initLoader reuses the existing loader or calls
        // onCreateLoader for a new one.
        Loader loader = mLoaderManager.getLoader(0);
        if (loader != null && loader.isReset()) {
            mLoaderManager.restartLoader(0, null, this);
        } else {
            mLoaderManager.initLoader(0, null, this);
        }
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        // With no gallery the listing covers all photos; otherwise it covers only the chosen
        // gallery's photos.
        if (mGallery == null) {
            mCursor = mQPGalleryComponent.getPhotoDAO().getListingData();
        } else {
            mCursor = mQPGalleryComponent.getPhotoDAO().getListingData(mGallery.getGalleryId());
        }
        updateLayout(mCursor);
        ImageCursorAdapter qmImageCursorAdapter;
        // Reuses an adapter the helper already holds, so like data merged into it is not lost by
        // rebinding.
        if (mLoaderHelper !=null && mLoaderHelper.getAdapter() != null) {
            qmImageCursorAdapter = mLoaderHelper.getAdapter();
        } else {
            qmImageCursorAdapter = new ImageCursorAdapter(mContext, mCursor, qmQuickEvent, mQPGalleryComponent, mGallery);
        }
        mGridView.setAdapter(qmImageCursorAdapter);
        // The helper keeps the same adapter the grid shows, so loader results and resets reach the
        // visible cells.
        mLoaderHelper.setAdapter(qmImageCursorAdapter);
    }

    private void setUpGallery() {
        Bundle b = getIntent().getExtras();
        // The "ID" extra carries the gallery's long ID; ImageCursorAdapter puts the same key when
        // it opens a photo.
        if (b != null && b.containsKey("ID")) {
            long galleryId = b.getLong("ID");
            mGallery = mQPGalleryComponent.getGalleryDAO().init(galleryId);
        }
    }

    @Override
    protected void onPause() {
        mState = mGridView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mState != null) {
            mGridView.onRestoreInstanceState(mState);
        }
        super.onResume();
    }

    private void setUpEmptyLayout() {
        mEmptyDetailsView = findViewById(R.id.emptyDetailsView);
        if (mEmptyDetailsView != null) {
            mEmptyDetailsView.setBackgroundColor(styleSheet.getBackgroundColor());

            ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(com.lumi.sdkui.R.id.background_icon_imageView);
            TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
            TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);

            // Uses the component's placeholder drawable, and the bundled no-photos image when
            // there is no gallery component.
            if (mQPGalleryComponent != null) {
                Drawable placeHolder = mQPGalleryComponent.getPlaceholderDrawable(this);
                iconImageView.setImageDrawable(placeHolder);
            } else {
                iconImageView.setImageResource(R.drawable.bg_gallery_no_photos);
            }

            TextUtility.setTextStylePrimary(titleTextView, styleSheet);
            TextUtility.setTextStylePrimary(subtitleTextView, styleSheet);
            // Only the subtitle carries the localized empty-gallery message; the title is hidden.
            titleTextView.setVisibility(View.GONE);
            TextUtility.setText(subtitleTextView, localer.getString(L.LABEL_EMPTY_GALLERY_MESSAGE));
        }
    }

    private void updateLayout(Cursor cQPhotos) {
        // Zero rows swaps the grid for the empty view. The count is read only when contents are
        // bound.
        if (cQPhotos.getCount() == 0) {
            mGridView.setVisibility(View.GONE);
            mEmptyDetailsView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyDetailsView.setVisibility(View.GONE);
        }

    }


    @Override
    public Loader<HashMap<String, QMPhotoLike>> onCreateLoader(int id, Bundle args) {
        // The handler passed in is the cached mLoaderProgressHandler, so loader messages reach the
        // switch in getLoaderProgressHandler.
        Loader<HashMap<String, QMPhotoLike>> loader = new ImageListLoader(
                this,
                getLoaderProgressHandler(),
                mLoaderHelper,
                qmGalleryLikesComponent);
        // Kept so that onGalleryLikeUpdateEvent can later pass this loader to onLoadFinished.
        mLoaderHelper.setLoader(loader);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, QMPhotoLike>> loader, HashMap<String, QMPhotoLike> data) {
        ImageCursorAdapter qAdapter = mLoaderHelper.getAdapter();
        // When the helper has no adapter yet, a new one over the current cursor is made and
        // stored, so the like data always has a target.
        if (qAdapter == null) {
            qAdapter = new ImageCursorAdapter(mContext, mCursor, qmQuickEvent, mQPGalleryComponent, mGallery);
            mLoaderHelper.setAdapter(qAdapter);
        }
        // Merges the like map into the adapter and refreshes the cells; entries absent from data
        // keep their earlier values.
        mLoaderHelper.updateAdapterData(data);
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, QMPhotoLike>> loader) {
        // Clears every like entry, which hides all badges on the next bind.
        mLoaderHelper.resetAdapter();
    }

    /**
     * Creates one Handler on first use and returns it on every later call. Built without a Looper,
     * it binds to the thread of that first call, which is the main thread in onCreate. Messages
     * sent from loadInBackground on a worker thread are therefore handled here on the UI thread.
     */
    protected Handler getLoaderProgressHandler() {
        if (mLoaderProgressHandler != null) {
            return mLoaderProgressHandler;
        }
        mLoaderProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ImageListLoader.PHOTO_LOADER_STATUS_LOADING:
                        onHandlerLoaderLoading();
                        break;
                    case ImageListLoader.PHOTO_LOADER_STATUS_COMPLETE:
                        onHandlerLoaderComplete();
                        break;
                    default:
                        // Codes other than the two loader statuses go to the default Handler
                        // behaviour.
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        return mLoaderProgressHandler;
    }

    /**
     * Call back for ImageListLoader message that the background work has
     * started.
     */
    @SuppressWarnings("unchecked")
    protected void onHandlerLoaderLoading() {
        Adapter qAdapter = mLoaderHelper.getAdapter();
        // A CursorAdapter's count is its cursor's row count, so progress shows only when the grid
        // already has photos.
        if (qAdapter != null && qAdapter.getCount() > 0) {
            setLoadingProgressBarVisible(true);
        }
    }

    /**
     * Call back for ImageListLoader message that the background work has
     * completed.
     */
    @SuppressWarnings("unchecked")
    protected void onHandlerLoaderComplete() {
        Adapter qAdapter = mLoaderHelper.getAdapter();
        // COMPLETE also arrives after a cancel, so this hides the bar however the load ends.
        if (qAdapter != null) {
            setLoadingProgressBarVisible(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QMEventBus.getInstance().unregister(this);
        // Releases what this activity set up: it invalidates the likes cache, closes the cursor
        // opened in bindContents and invalidates the gallery model loaded in setUpGallery.
        if (qmGalleryLikesComponent != null) {
            qmGalleryLikesComponent.invalidateCache();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        if (mGallery != null) {
            mGallery.invalidate();
        }
    }

    @Subscribe
    public void onGalleryLikeUpdateEvent(QMGalleryLikesUpdateEvent event) {
        QL.tag(qmContext, "OnGalleryLikeUpdateEvent").d("Gallery Thumbnail View receives OnGalleryLikeUpdate Event");
        // Otto delivers events on the posting thread, so the adapter update is moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A loader exists only if likes were enabled in onCreate. The cache is pushed
                // straight into the adapter here, while the loader also treats the same event as a
                // content change.
                if (mLoaderHelper != null && mLoaderHelper.getLoader() != null) {
                    QL.tag(qmContext, "OnGalleryLikeUpdateEvent").d("Gallery Thumbnail View force onLoadFinished");
                    onLoadFinished(mLoaderHelper.getLoader(),
                            qmGalleryLikesComponent.readFromCache());
                }
            }
        });

    }
}
