/*
 * Full-screen pager over gallery photos. bindContents reads the photo rows into mPhotos once,
 * builds the pager adapter from them and picks the start page by row id. When likes are configured
 * and enabled and the user is logged in, a loader fetches likes, and mLoaderHelper forwards them
 * to that adapter. Save and Share stay disabled until the current photo's id has been passed to
 * markPhotoAsLoaded, and each page change prepares the menu again.
 */
package com.dralatix.conference.gallery.view.details;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference.gallerylikes.QMGalleryLikesComponent;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.wyndham16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Pages through the photos of the gallery "ID" (or every photo), opened at PHOTO_RECORD_ID. Save
 * and share act on the current photo once it has loaded.
 */
public class GalleryDetailsFragmentActivity extends QMToolbarFragmentActivity implements
        LoaderManager.LoaderCallbacks<HashMap<String, QMPhotoLike>> {

    /**
     * The menu ids are also the messages that PhotoFragment.handleObserverMessage takes.
     */
    static final int MENU_SAVE = 11;
    static final int MENU_SHARE = 12;

    private ViewPager mViewPager;
    private PhotoFragmentPagerAdapter mAdapter;
    /**
     * Created with the activity, so it already exists for bindContents, which gives it the
     * adapter, and for onCreateLoader, which gives it the loader.
     */
    private final PhotoFragmentPagerLoaderHelper mLoaderHelper = new PhotoFragmentPagerLoaderHelper();
    /**
     * List index equals pager position, which getCurrentPhoto relies on.
     */
    private final ArrayList<QMPhoto> mPhotos = new ArrayList<>();
    private final Set<String> mLoadedPhotoIds = new HashSet<>();
    private QMGalleryLikesComponent mGalleryLikesComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_details);
        setupActivity();
        // The pager must be found before styleViews and bindContents, since both use it.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        styleViews();
        bindContents();
        mGalleryLikesComponent = (QMGalleryLikesComponent) qmQuickEvent.getQMComponentsByName().get(QMGalleryLikesComponent.getComponentName());
        if (mGalleryLikesComponent != null && mGalleryLikesComponent.isConfigured()
                && mGalleryLikesComponent.isPhotoLikesEnabled() && qmQuickEvent.getQMUserManager().getUserLoggedIn()) {
            // Started after bindContents, so the helper already has the adapter when likes arrive.
            getSupportLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    protected void styleViews() {
        mViewPager.setBackgroundColor(styleSheet.getPhotoViewBackgroundColor());
    }

    @Override
    protected void bindContents() {
        QMGalleryComponent galleryComponent = (QMGalleryComponent) qmComponent;
        Bundle extras = getIntent().getExtras();
        Cursor cursor;
        if (extras != null && extras.containsKey("ID")) {
            QMGallery gallery = galleryComponent.getGalleryDAO().init(extras.getLong("ID"));
            cursor = galleryComponent.getPhotoDAO().getListingData(gallery.getGalleryId());
            // The gallery is needed only for its galleryId and is invalidated right after the
            // query.
            gallery.invalidate();
        } else {
            cursor = galleryComponent.getPhotoDAO().getListingData();
        }
        // A missing key also reads as 0. Then no photo matches unless one has row id 0, and the
        // pager opens on the first page.
        long recordId = extras == null ? 0 : extras.getLong(QMBundleKeys.PHOTO_RECORD_ID);
        int currentItem = 0;
        while (cursor.moveToNext()) {
            QMPhoto photo = galleryComponent.getPhotoDAO().init(cursor);
            if (photo.getId() == recordId) {
                // The size before adding is this photo's index: with row ids 5, 8 and 12 and a
                // record id of 8, currentItem becomes 1.
                currentItem = mPhotos.size();
            }
            mPhotos.add(photo);
        }
        cursor.close();
        mAdapter = new PhotoFragmentPagerAdapter(getSupportFragmentManager(), mPhotos.size(), mPhotos);
        mLoaderHelper.setAdapter(mAdapter);
        mViewPager.setAdapter(mAdapter);
        // Set after setAdapter, because before that the pager has no pages.
        mViewPager.setCurrentItem(currentItem);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Makes onPrepareOptionsMenu run again, so Save and Share follow the new page's
                // loaded state.
                invalidateOptionsMenu();
            }
        });
    }

    public void setActivityTitle(String title) {
        mToolbar.setTitle(title);
    }

    public void markPhotoAsLoaded(String photoId) {
        // Does not invalidate the menu itself; the change shows the next time the menu is
        // prepared.
        mLoadedPhotoIds.add(photoId);
    }

    public void showHideHeaderBar() {
        // Anything other than VISIBLE, including INVISIBLE, switches the toolbar to VISIBLE.
        mToolbar.setVisibility(mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private QMPhoto getCurrentPhoto() {
        // Returns null only when the gallery has no photos.
        return mPhotos.isEmpty() ? null : mPhotos.get(mViewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.LABEL_PHOTO_SAVE);
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, localer.getString(L.LABEL_PHOTO_SHARE));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        QMPhoto photo = getCurrentPhoto();
        boolean loaded = photo != null && mLoadedPhotoIds.contains(photo.getObjectId());
        menu.findItem(MENU_SAVE).setEnabled(loaded);
        menu.findItem(MENU_SHARE).setEnabled(loaded);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE || item.getItemId() == MENU_SHARE) {
            PhotoFragment fragment = (PhotoFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            // Returns whatever the fragment reports as handled.
            return fragment.handleObserverMessage(item.getItemId(), getCurrentPhoto().getObjectId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<HashMap<String, QMPhotoLike>> onCreateLoader(int id, Bundle args) {
        Loader<HashMap<String, QMPhotoLike>> loader = new PhotoFragmentPagerLoader(this, mLoaderHelper, mGalleryLikesComponent);
        mLoaderHelper.setLoader(loader);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, QMPhotoLike>> loader, HashMap<String, QMPhotoLike> data) {
        // The likes pass through the helper, which holds the adapter.
        mLoaderHelper.updateAdapterData(data);
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, QMPhotoLike>> loader) {
        mLoaderHelper.resetAdapter();
    }
}
