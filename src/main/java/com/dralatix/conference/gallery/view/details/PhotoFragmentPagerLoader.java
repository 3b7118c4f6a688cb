/*
 * Loads the photo-like map from the likes component's cache on a background thread. The last map
 * delivered is kept in mObject and returned again on restart, unless the content has changed or
 * the helper reports an empty adapter map, in which case a fresh load is forced. Stopping the
 * loader cancels any load in progress.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dralatix.conference.gallerylikes.QMGalleryLikesComponent;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;

import java.util.HashMap;

public class PhotoFragmentPagerLoader extends AsyncTaskLoader<HashMap<String, QMPhotoLike>> {

    private PhotoFragmentPagerLoaderHelper mLoaderHelper;
    private HashMap<String, QMPhotoLike> mObject;
    private QMGalleryLikesComponent qmGalleryLikesComponent;

    public PhotoFragmentPagerLoader(Context context,
                                    PhotoFragmentPagerLoaderHelper loaderHelper,
                                    QMGalleryLikesComponent galleryLikesComponent) {
        super(context);
        mLoaderHelper = loaderHelper;
        qmGalleryLikesComponent = galleryLikesComponent;
    }

    @Override
    public HashMap<String, QMPhotoLike> loadInBackground() {
        // The result is whatever readFromCache returns, which may be null.
        return qmGalleryLikesComponent.readFromCache();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Deliver the data if it is cached unless the content of the data has changed.

        if (takeContentChanged()) forceLoad();
        else if (mObject != null) {
            // The size comes from the adapter's map, not from mObject, so an adapter that has been
            // reset forces a reload even when a map is cached.
            int size = mLoaderHelper.getSize();
            if (size > 0) deliverResult(mObject);
            else forceLoad();
        } else forceLoad();
    }

    @Override
    public void deliverResult(HashMap<String, QMPhotoLike> data) {
        // The reference is stored even while stopped, so data that arrives then is redelivered by
        // the next onStartLoading.
        if (data != mObject) {
            mObject = data;
        }
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(HashMap<String, QMPhotoLike> data) {
        super.onCanceled(data);
    }
}
