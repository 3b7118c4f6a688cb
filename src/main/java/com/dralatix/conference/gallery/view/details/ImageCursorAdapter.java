/*
 * Binds each row of a photo cursor to a square thumbnail cell that loads the photo's image and,
 * when like data exists, shows a like-count badge. Like data lives in a map keyed by photo ID;
 * ImageListLoaderHelper fills that map through setPhotoLikes. bindView reads the map on every
 * bind, so changes appear after notifyDataSetChanged. Each cell's tag holds its photo's record ID,
 * which the shared click listener uses to open the photo detail screen.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.picasso.QPicQMContext;
import com.dralatix.wyndham16.R;

import java.util.HashMap;

public class ImageCursorAdapter extends CursorAdapter {

    private Context mContext;
    /**
     * newView and bindView overwrite these view fields each time, so they refer only to the most
     * recently touched cell.
     */
    private ImageView imageView;
    private RelativeLayout badgeViewLayout;
    private TextView badgeView;
    private QMGalleryComponent qmGalleryComponent;
    private QMGallery qmGallery;
    private QMQuickEvent qmQuickEvent;

    private QPicQMContext mQPicContext;

    /**
     * Never replaced: getQmPhotoLikeHashMap returns this same instance, and setPhotoLikes only
     * clears it or merges into it.
     */
    private final HashMap<String, QMPhotoLike> qmPhotoLikeHashMap = new HashMap<String, QMPhotoLike>();

    public ImageCursorAdapter(Context context, Cursor c, QMQuickEvent quickEvent, QMGalleryComponent galleryComponent, QMGallery gallery) {
        super(context, c);
        mContext = context;
        qmQuickEvent = quickEvent;
        qmGalleryComponent = galleryComponent;
        qmGallery = gallery;
        // Image-loading context taken once from the quick event and used by setImage for every
        // cell.
        this.mQPicContext = quickEvent.getQPicContext();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        imageView = (ImageView) view.findViewById(R.id.thumbnail);
        badgeViewLayout = (RelativeLayout) view.findViewById(R.id.thumbnailBadgeBg);
        badgeView = (TextView) view.findViewById(R.id.thumbnailBadge);

        // Builds the photo model from the cursor's current row.
        QMPhoto qmPhoto = qmGalleryComponent.getPhotoDAO().init(cursor);
        // The record ID stored here is read back as a long by the click listener.
        view.setTag(qmPhoto.getId());
        setImage(imageView, qmPhoto);

        // A badge shows only for an entry with a positive count; for example, a count of 3 shows
        // "3". A missing entry or a count of 0 hides the badge, which also clears a badge left on
        // a recycled cell.
        if (!qmPhotoLikeHashMap.isEmpty()
                && qmPhotoLikeHashMap.get(qmPhoto.getPhotoId()) != null
                && qmPhotoLikeHashMap.get(qmPhoto.getPhotoId()).getLikeCount() > 0) {
            QMPhotoLike photoLike = qmPhotoLikeHashMap.get(qmPhoto.getPhotoId());
            badgeViewLayout.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(photoLike.getLikeCount()));
            // A filled icon marks a like status of true; otherwise the outline icon is used.
            if (photoLike.getLikeStatus()) {
                badgeViewLayout.setBackgroundResource(R.drawable.icon_like_count);
            } else {
                badgeViewLayout.setBackgroundResource(R.drawable.icon_like_count_outline);
            }
        } else {
            badgeViewLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
        View v;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, then given AbsListView layout params explicitly.
        v = inflater.inflate(R.layout.gallery_thumbnail, null);
        // square cell sized from the grid column width
        int length = context.getResources().getDimensionPixelSize(R.dimen.gallery_grid_view_column_width);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(length, length);
        v.setLayoutParams(params);
        // Padding is in pixels.
        v.setPadding(5, 5, 5, 5);
        v.setClickable(true);
        v.setOnClickListener(onClick);

        imageView = (ImageView) v.findViewById(R.id.thumbnail);
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        badgeView = (TextView) v.findViewById(R.id.thumbnailBadge);
        badgeView.setTextColor(qmQuickEvent.getStyleSheet().getPhotoGalleryCaptionColor());
        return v;
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = qmGalleryComponent.getDetailIntent(mContext, null);
            // The tag was set from getId in bindView; going through its string form turns it back
            // into a long.
            long recordId = Long.valueOf(v.getTag().toString());
            QMPhoto photo = qmGalleryComponent.getPhotoDAO().init(recordId);
            Bundle b = new Bundle();
            b.putLong(QMBundleKeys.PHOTO_RECORD_ID, recordId);
            if (qmGallery != null) {
                // Uses the same "ID" key that GalleryThumbnailsActivity reads for its gallery.
                b.putLong("ID", qmGallery.getId());
            }
            intent.putExtras(b);
            mContext.startActivity(intent);
            photo.invalidate();
        }
    };

    private void setImage(ImageView imageView, QMPhoto aPhoto) {
        String source = aPhoto.getMediumImageUrl();
        // TextUtils.isEmpty is true for null as well as "", so the large URL is used whenever the
        // medium one is missing.
        if (TextUtils.isEmpty(source)) {
            source = aPhoto.getLargeImageUrl();
        }
        mQPicContext.with(mContext).load(source).into(imageView);
    }

    public HashMap<String, QMPhotoLike> getQmPhotoLikeHashMap() {
        return qmPhotoLikeHashMap;
    }

    public void setPhotoLikes(HashMap<String, QMPhotoLike> photoLikeHashMap) {
        // Null clears every entry. A non-null map is merged with putAll, so existing entries it
        // lacks remain; for example, {a=2} updated with {b=1} gives {a=2, b=1}.
        if (photoLikeHashMap == null) {
            qmPhotoLikeHashMap.clear();
        } else {
            qmPhotoLikeHashMap.putAll(photoLikeHashMap);
        }
    }
}
