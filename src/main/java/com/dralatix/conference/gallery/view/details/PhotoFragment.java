/*
 * Shows one gallery photo with its caption and an optional like button, and saves or shares the
 * shown image when handleObserverMessage receives the save or share menu code. initData reads the
 * photo id and like state from the arguments, then lets any entry in the likes component's cache
 * override them. initUI runs setupFragment, styleViews and bindContents in that order, because the
 * later two use the views setupFragment finds. Each like tap updates the fields, a QMPhotoLike and
 * the likes cache together. A share writes a temp file whose Uri is kept in a field so
 * onActivityResult can delete it when the chooser returns.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference.gallerylikes.QMGalleryLikesComponent;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.core.pattern.observer.QMObservableContainer;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.dralatix.wyndham16.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends QMFragment implements QMObservableContainer {

    /**
     * Arguments key for the photo id: newInstance writes it and initData reads it back.
     */
    public static final String BUNDLE_KEY_PHOTO_ID = "photoID";

    private ProgressBar qProgressBar;
    private String mPhotoId;
    private TextView mCaptionTextView;
    private TextView qPhotoUnavailableTextView;
    private QMGalleryComponent qmGalleryComponent;
    private PhotoView photoImageView;

    /**
     * Uri of the temp file written by the most recent share, kept until onActivityResult deletes
     * the file.
     */
    private Uri lastSharedPhotoUri;
    /**
     * Request code that onActivityResult matches to find the share chooser's return.
     */
    static final int INTENT_SHARE_PHOTO = 12345;
    private Boolean isLiked;
    private int likeCount;
    private ImageView mLikeBtn;
    private TextView mLikeLabel;
    private QMGalleryLikesComponent qmGalleryLikesComponent;
    private QPicQMContext mQPicContext;

    /**
     * The values go into the arguments Bundle, so they are restored when the fragment is
     * re-created; initData may still replace the like values with cached ones.
     */
    public static PhotoFragment newInstance(String photoId, Boolean isLiked, int likeCount) {
        PhotoFragment frag = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PHOTO_ID, photoId);
        bundle.putBoolean(QMBundleKeys.PHOTO_LIKE_STATUS, isLiked);
        bundle.putInt(QMBundleKeys.PHOTO_LIKE_COUNT, likeCount);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected void initData() {
        super.initData();
        mPhotoId = getArguments().getString(BUNDLE_KEY_PHOTO_ID);
        likeCount = getArguments().getInt(QMBundleKeys.PHOTO_LIKE_COUNT);
        isLiked = getArguments().getBoolean(QMBundleKeys.PHOTO_LIKE_STATUS);
        qmGalleryComponent = (QMGalleryComponent) qmComponent;
        qmGalleryLikesComponent = (QMGalleryLikesComponent) qmQuickEvent.getQMComponentsByName().get(QMGalleryLikesComponent.getComponentName());
        // A cache entry for this photo wins over the arguments: if the arguments carry 2 likes but
        // the cache holds 3 from an earlier tap, the fragment shows 3.
        if (qmGalleryLikesComponent != null && qmGalleryLikesComponent.readFromCache() != null && qmGalleryLikesComponent.readFromCache().get(mPhotoId) != null) {
            likeCount = qmGalleryLikesComponent.readFromCache().get(mPhotoId).getLikeCount();
            isLiked = qmGalleryLikesComponent.readFromCache().get(mPhotoId).getLikeStatus();
        }
        // Image-loading context used by bindContents for both image URLs.
        mQPicContext = getQMQuickEvent().getQPicContext();
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected void setupFragment(View v) {
        qProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        qPhotoUnavailableTextView = (TextView) v.findViewById(R.id.photoUnavailableTextView);
        mCaptionTextView = (TextView) v.findViewById(R.id.photoCaptionTextView);
        photoImageView = (PhotoView) v.findViewById(R.id.picture);
        mLikeBtn = (ImageView) v.findViewById(R.id.photoLikeBtn);
        mLikeLabel = (TextView) v.findViewById(R.id.photoLikeLabel);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // The photo object is looked up by id on each bind and invalidated at the end of this
        // method.
        final QMPhoto qPhoto = qmGalleryComponent.getPhotoDAO().init(mPhotoId);
        // Mirror of the current like state, rewritten on each tap and stored in the likes cache
        // under this photo id.
        final QMPhotoLike qmPhotoLike = new QMPhotoLike();
        qmPhotoLike.setPhotoLikeId(mPhotoId);
        qmPhotoLike.setPhotoLikeCount(likeCount);
        qmPhotoLike.setPhotoLikeStatus(isLiked);

        if (qPhoto.exists()) {
            // Once the photo record exists, the spinner is hidden right away and the placeholder
            // image shows while the image loads.
            qProgressBar.setVisibility(View.GONE);
            qPhotoUnavailableTextView.setVisibility(View.INVISIBLE);

            // The large URL is preferred and is the only load given the callback, so the activity
            // marks the photo as loaded only for large images.
            if (!TextUtils.isEmpty(qPhoto.getLargeImageUrl())) {
                mQPicContext
                        .with(mContext)
                        .load(qPhoto.getLargeImageUrl())
                        .placeholder(R.drawable.image_photo_placeholder)
                        .into(photoImageView, getLoadedCallback());
            } else if (!TextUtils.isEmpty(qPhoto.getMediumImageUrl())) {
                mQPicContext
                        .with(mContext)
                        .load(qPhoto.getMediumImageUrl())
                        .placeholder(R.drawable.image_photo_placeholder)
                        .into(photoImageView);
            } else {
                // With neither URL, only the unavailable text and the caption are shown.
                qPhotoUnavailableTextView.setVisibility(View.VISIBLE);
            }
            TextUtility.setText(mCaptionTextView, qPhoto.getComment());
            photoImageView.setOnPhotoTapListener(getFragmentOnClickListener());
        } else {
            ((GalleryDetailsFragmentActivity) getActivity()).setActivityTitle("");
        }
        // Like controls appear only when the likes component exists, is configured, has likes
        // enabled, a user is logged in and the kill switch is off; otherwise both the button and
        // the label are hidden.
        if (qmGalleryLikesComponent != null && qmGalleryLikesComponent.isConfigured() && qmGalleryLikesComponent.isPhotoLikesEnabled() && qmQuickEvent.getQMUserManager().getUserLoggedIn() && !isKillSwitchOn()) {
            updateLikeLabel();
            mLikeBtn.setImageResource((isLiked ? R.drawable.icon_tabbar_like_active : R.drawable.icon_tabbar_like));
            mLikeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made while offline change nothing.
                    if (ActivityUtility.isOnlineForAction(getContext())) {
                        // Each tap flips the state and moves the count by one: liked with 5
                        // becomes unliked with 4 and the plain icon, and the reverse for an
                        // unliked photo.
                        if (isLiked) {
                            isLiked = false;
                            likeCount -= 1;
                            qmPhotoLike.setPhotoLikeCount(likeCount);
                            qmPhotoLike.setPhotoLikeStatus(isLiked);
                            mLikeBtn.setImageResource(R.drawable.icon_tabbar_like);
                        } else {
                            isLiked = true;
                            likeCount += 1;
                            qmPhotoLike.setPhotoLikeCount(likeCount);
                            qmPhotoLike.setPhotoLikeStatus(isLiked);
                            mLikeBtn.setImageResource(R.drawable.icon_tabbar_like_active);
                        }
                        // Writing to the cache lets a re-created fragment pick up this state in
                        // initData instead of its older arguments.
                        qmGalleryLikesComponent.writeToCache(mPhotoId, qmPhotoLike);
                        updateLikeLabel();
                    }
                }
            });
        } else {
            mLikeBtn.setVisibility(View.GONE);
            mLikeLabel.setVisibility(View.GONE);
        }
        qPhoto.invalidate();
    }

    /**
     * Both callbacks check for a null activity, since the load can finish after the fragment has
     * been detached; on success the photo id is recorded with the activity before the options menu
     * is rebuilt, and on error the menu is only rebuilt.
     */
    private com.squareup.picasso.Callback getLoadedCallback() {
        return new com.squareup.picasso.Callback() {

            @Override
            public void onSuccess() {
                GalleryDetailsFragmentActivity activity = (GalleryDetailsFragmentActivity) getActivity();
                if (activity != null) {
                    activity.markPhotoAsLoaded(mPhotoId);
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onError() {
                GalleryDetailsFragmentActivity activity = (GalleryDetailsFragmentActivity) getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
        };
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextColor(mCaptionTextView, styleSheet.getPhotoGalleryCaptionColor());
        TextUtility.setTextColor(qPhotoUnavailableTextView, styleSheet.getPhotoGalleryUnavailablePhotoTextColor());
        mView.setBackgroundColor(styleSheet.getPhotoViewBackgroundColor());
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.gallery_photo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Tapping the photo asks the host activity to show or hide its header bar.
     */
    private PhotoViewAttacher.OnPhotoTapListener getFragmentOnClickListener() {
        return new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ((GalleryDetailsFragmentActivity) getActivity()).showHideHeaderBar();
            }
        };
    }

    /**
     * Returns true only after a save or after the share chooser has started; a missing DAO, a
     * missing photo, an unknown code or a null temp Uri all return false.
     */
    @Override
    public boolean handleObserverMessage(int message, String objectId) {
        if (qmGalleryComponent != null && qmGalleryComponent.getPhotoDAO() != null) {
            QMPhoto photo = qmGalleryComponent.getPhotoDAO().init(objectId);
            if (photo.exists()) {
                // The view's drawing cache is the fallback bitmap; when the drawable is a
                // BitmapDrawable, its own bitmap is used instead.
                photoImageView.buildDrawingCache();
                String photoTitle = photo.getComment();
                Bitmap drawingCache = photoImageView.getDrawingCache();
                Drawable drawable = photoImageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    drawingCache = bitmapDrawable.getBitmap();
                }

                if (message == GalleryDetailsFragmentActivity.MENU_SAVE) {
                    qmGalleryComponent.savePhotoToDefaultDeviceGalleryDirectory(mContext, photoTitle, drawingCache);
                    photo.invalidate();
                    return true;
                } else if (message == GalleryDetailsFragmentActivity.MENU_SHARE) {
                    // A null Uri means no temp file exists, so no share starts and the method
                    // falls through to return false.
                    lastSharedPhotoUri = qmGalleryComponent.savePhotoToTempGalleryDirectory(photoTitle, drawingCache);
                    if (lastSharedPhotoUri != null) {
                        photo.invalidate();
                        Intent shareIntent = qmGalleryComponent.getShareIntent(mContext, lastSharedPhotoUri, photoTitle);
                        String label = localer.getString(L.LABEL_PHOTO_SHARE);
                        shareIntent = Intent.createChooser(shareIntent, label);
                        startActivityForResult(shareIntent, INTENT_SHARE_PHOTO);
                        return true;
                    }
                }
            }
            // Releases the photo on each path that has not already invalidated it and returned.
            photo.invalidate();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The temp file is deleted whatever the result code, so the file goes away whether the
        // share was completed or cancelled.
        if (requestCode == INTENT_SHARE_PHOTO && lastSharedPhotoUri != null) {
            File toBeDeleted = new File(lastSharedPhotoUri.getPath());
            if (toBeDeleted.exists()) {
                toBeDeleted.delete();
            }
        }
    }

    /**
     * A count of 0 or less hides the label; exactly 1 uses the singular label, and any other count
     * such as 3 uses the plural label with "3" filled in.
     */
    private void updateLikeLabel() {
        if (likeCount > 0) {
            mLikeLabel.setVisibility(View.VISIBLE);
            mLikeLabel.setText((likeCount == 1) ? L.format(L.getString(L.LABEL_LIKE, String.valueOf(likeCount))) : L.format(L.getString(L.LABEL_LIKES, String.valueOf(likeCount))));
        } else {
            mLikeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The kill switch is on only when the literal stored under this key is exactly "1"; a missing
     * literal or any other value leaves likes enabled.
     */
    private Boolean isKillSwitchOn() {
        String literal = qmQuickEvent.getLiteralDAO().getLiteralStringByKey("QMGalleryLikeKillSwitchKey");
        return TextUtils.equals(literal, "1");
    }
}
