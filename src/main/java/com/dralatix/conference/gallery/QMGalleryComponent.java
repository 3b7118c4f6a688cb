/*
 * Gallery component that builds a photo DAO and a gallery DAO over the shared database manager and
 * opens the gallery screens through intents tagged with its component id. Refresh, fragments and
 * search go to unsupported. Saving a bitmap goes through writePhoto, which names the file and
 * writes a JPEG. The public path then asks the media scanner to index the file; the temporary path
 * returns a file Uri that getShareIntent can attach.
 */
package com.dralatix.conference.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.dralatix.conference.gallery.dao.GalleryDAO;
import com.dralatix.conference.gallery.dao.PhotoDAO;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragmentActivity;
import com.dralatix.conference.gallery.view.details.GalleryThumbnailsActivity;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.wyndham16.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The event's photo galleries: thumbnails, photo details, and saving and sharing photos.
 */
public class QMGalleryComponent extends QMComponentBase {

    private static final String COMPONENT_NAME = "Gallery";

    private PhotoDAO mPhotoDAO;
    private GalleryDAO mGalleryDAO;

    public QMGalleryComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return COMPONENT_NAME;
    }

    @Override
    public void setup(Context context) {
        mPhotoDAO = new PhotoDAO(getDatabaseManager());
        mGalleryDAO = new GalleryDAO(getDatabaseManager());
    }

    @Override
    public void tearDown() {
        // The DAOs are kept here, so their getters still return them after tearDown.
        QL.with(getQMQuickEvent().getQMContext(), this).d("Gallery torn down");
    }

    @Override
    public void refresh() {
        unsupported("refresh of the Gallery Component");
    }

    @Override
    public void refresh(QMCallback callback) {
        unsupported("refresh of the Gallery Component");
    }

    public PhotoDAO getPhotoDAO() {
        return mPhotoDAO;
    }

    public GalleryDAO getGalleryDAO() {
        return mGalleryDAO;
    }

    public Drawable getPlaceholderDrawable(Context context) {
        // Resources.getDrawable with a theme argument needs API 21 or later; passing a null theme
        // means no theme is applied.
        return context.getResources().getDrawable(R.drawable.bg_gallery_no_photos, null);
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // qmObject is not used. The intent carries only the component id, so the details screen
        // lists every photo and, with no record id, opens on the first photo unless one has row id
        // 0.
        return new Intent(context, GalleryDetailsFragmentActivity.class).putExtra("component_id", getComponentId());
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        return unsupported("Detail fragment");
    }

    /**
     * The thumbnails of every photo.
     */
    @Override
    public Intent getMainViewIntent(Context context) {
        return new Intent(context, GalleryThumbnailsActivity.class).putExtra("component_id", getComponentId());
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        return unsupported("Main fragment");
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return unsupported("Search intent");
    }

    /**
     * Writes the photo to the device's pictures folder under its title, and has it scanned so the
     * device's gallery shows it.
     */
    public void savePhotoToDefaultDeviceGalleryDirectory(Context context, String title, Bitmap bitmap) {
        File photoFile = writePhoto(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), title, bitmap);
        if (photoFile != null) {
            // The scan is requested only when the write succeeded.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
        }
    }

    /**
     * Writes the photo to a temporary file that a share can attach; null when it can't be written.
     */
    public Uri savePhotoToTempGalleryDirectory(String title, Bitmap bitmap) {
        // Uses the app's external cache dir instead of the public pictures folder, and no media
        // scan is requested.
        File photoFile = writePhoto(mContext.getExternalCacheDir(), title, bitmap);
        return photoFile == null ? null : Uri.fromFile(photoFile);
    }

    public Intent getShareIntent(Context context, Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        return intent;
    }

    private File writePhoto(File directory, String title, Bitmap bitmap) {
        // A null or empty title becomes photo_ plus the current millis. Otherwise each character
        // that is not an ASCII letter, digit, underscore, hyphen or space becomes "_", so "Day 1:
        // Gala/Dinner" is written as "Day 1_ Gala_Dinner.jpg". A second photo with the same title
        // overwrites the first.
        String name = TextUtils.isEmpty(title) ? "photo_" + System.currentTimeMillis() : title.replaceAll("[^\\w\\- ]", "_");
        File photoFile = new File(directory, name + ".jpg");
        // The result is ignored: an existing directory is fine, and a directory that can't be made
        // shows up as an IOException when the stream opens.
        directory.mkdirs();
        // try-with-resources closes the stream on every path; a failure to open or close it is
        // logged and gives null.
        try (OutputStream out = new FileOutputStream(photoFile)) {
            // Quality 90 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return photoFile;
        } catch (IOException e) {
            QL.with(getQMQuickEvent().getQMContext(), this).e("Could not write photo " + photoFile, e);
            return null;
        }
    }
}
