/*
 * Reads the like map for the thumbnail grid from the likes component's cache on a background
 * thread. It reports LOADING and COMPLETE through a Handler supplied by the activity. From its
 * first start until it is reset, it listens on the event bus and treats each like update as a
 * content change, which triggers a new load. A delivered map is kept in mObject, so a restart can
 * deliver it again without reloading, provided the adapter already holds like entries.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;

import com.dralatix.conference.gallerylikes.QMGalleryLikesComponent;
import com.dralatix.conference.gallerylikes.event.QMGalleryLikesUpdateEvent;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.core.tools.bus.QMEventBus;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class ImageListLoader extends AsyncTaskLoader<HashMap<String, QMPhotoLike>> {

    /**
     * "what" codes for handler messages; the activity's handler switches on these two values.
     */
    public final static int PHOTO_LOADER_STATUS_COMPLETE = 247;
    public final static int PHOTO_LOADER_STATUS_LOADING = 231;

    /**
     * Ensures bus registration happens once and is undone in onReset.
     */
    boolean hasRegisteredForBus = false;

    private HashMap<String, QMPhotoLike> mObject;
    private Handler mHandler;
    private ImageListLoaderHelper mLoaderHelper;
    private QMGalleryLikesComponent qmGalleryLikesComponent;

    public ImageListLoader(Context context, Handler aHandler, ImageListLoaderHelper aHelper, QMGalleryLikesComponent galleryLikesComponent) {
        super(context);
        mHandler = aHandler;
        mLoaderHelper = aHelper;
        qmGalleryLikesComponent = galleryLikesComponent;
    }

    @Override
    public HashMap<String, QMPhotoLike> loadInBackground() {
        // Sent from the worker thread before the cache read; the handler carries it to the UI
        // thread.
        sendHandlerMessage(PHOTO_LOADER_STATUS_LOADING);
        return qmGalleryLikesComponent.readFromCache();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (!hasRegisteredForBus) {
            QMEventBus.getInstance().register(this);
            hasRegisteredForBus = true;
        }
        // takeContentChanged returns true and clears the flag when a like update arrived while the
        // loader was stopped.
        if (takeContentChanged()) {
            forceLoad();
        } else if (mObject != null) {
            // The helper's size is the number of like entries in the adapter. A size of 0, as
            // after resetAdapter, forces a reload instead of delivering the kept map.
            int currentAdapterSize = mLoaderHelper.getSize();
            if (currentAdapterSize > 0) {
                deliverResult(mObject);
            } else {
                forceLoad();
            }
        } else {
            forceLoad();
        }
    }

    private void sendHandlerMessage(int messageWhat) {
        Message msg = mHandler.obtainMessage();
        msg.what = messageWhat;
        msg.sendToTarget();
    }

    @Override
    public void deliverResult(HashMap<String, QMPhotoLike> data) {
        mObject = data;
        // A result that arrives while stopped is kept in mObject but not delivered. COMPLETE is
        // sent in both cases.
        if (isStarted()) {
            super.deliverResult(data);
        }
        sendHandlerMessage(PHOTO_LOADER_STATUS_COMPLETE);
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(HashMap<String, QMPhotoLike> data) {
        super.onCanceled(data);
        // Sends COMPLETE after a cancel too, so the activity hides its progress bar.
        sendHandlerMessage(PHOTO_LOADER_STATUS_COMPLETE);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (hasRegisteredForBus) {
            QMEventBus.getInstance().unregister(this);
            hasRegisteredForBus = false;
        }
    }

    @Subscribe
    public void onGalleryLikeUpdateEvent(QMGalleryLikesUpdateEvent event) {
        // While started, this forces a new load; while stopped, it only sets the flag that
        // onStartLoading checks.
        onContentChanged();
    }

}
