/*
 * Reads the event's colours and default text size from the app's resources on every getter call.
 * Only the Resources object is kept, so nothing else is cached.
 */
package com.dralatix.qmstylesheet;

import android.content.Context;
import android.content.res.Resources;

import com.dralatix.wyndham16.R;

/**
 * The event's colours and text sizes, from res/values.
 */
public class QMStyleSheet {

    private final Resources mResources;

    public QMStyleSheet(Context context) {
        // Keeps the Resources object, not the context.
        mResources = context.getResources();
    }

    public int getBackgroundColor() {
        return mResources.getColor(R.color.backgroundColor);
    }

    public int getTitleColor() {
        return mResources.getColor(R.color.titleColor);
    }

    public int getPhotoGalleryCaptionColor() {
        return mResources.getColor(R.color.photoGalleryCaptionColor);
    }

    public int getPhotoGalleryUnavailablePhotoTextColor() {
        return mResources.getColor(R.color.photoGalleryUnavailablePhotoTextColor);
    }

    public int getPhotoViewBackgroundColor() {
        return mResources.getColor(R.color.photoViewBackgroundColor);
    }

    /**
     * In sp.
     */
    public float getDefaultTextSize() {
        // Stored as an integer resource and widened to float; for example, 14 gives 14.0.
        return mResources.getInteger(R.integer.defaultTextSize);
    }
}
