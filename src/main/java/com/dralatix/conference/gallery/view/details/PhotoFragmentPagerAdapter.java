/*
 * Supplies one PhotoFragment per pager page and passes in that photo's like state, taken from a
 * map keyed by photo id. The page count is fixed by the constructor and is not derived from the
 * list. The like map is merged by setPhotoLikes and cleared when it gets null.
 */
package com.dralatix.conference.gallery.view.details;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count as given to the constructor; it must not exceed the size of the photo list, or
     * getItem will index past the list.
     */
    private int mNumItems = 0;
    private ArrayList<QMPhoto> mPhotos;
    /**
     * Final map, so callers of getQmPhotoLikeHashMap see every later merge and clear.
     */
    private final HashMap<String, QMPhotoLike> mPhotoLikes = new HashMap<>();

    public PhotoFragmentPagerAdapter(FragmentManager fm, int numItems, ArrayList<QMPhoto> qPhotos) {
        super(fm);
        mNumItems = numItems;
        mPhotos = qPhotos;
    }

    @Override
    public int getCount() {
        return mNumItems;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when the photo list is null or empty.
        PhotoFragment fragment = null;
        if (mPhotos != null && mPhotos.size() > 0) {
            QMPhoto qPhoto = mPhotos.get(position);
            // Photos without a like entry start unliked with 0 likes.
            Boolean likeStatus = false;
            int likeCount = 0;
            if (!mPhotoLikes.isEmpty() && mPhotoLikes.get(qPhoto.getPhotoId()) != null) {
                QMPhotoLike qmPhotoLike = mPhotoLikes.get(qPhoto.getPhotoId());
                likeStatus = qmPhotoLike.getLikeStatus();
                likeCount = qmPhotoLike.getLikeCount();
            }
            fragment = PhotoFragment.newInstance(qPhoto.getObjectId(), likeStatus, likeCount);
        }
        return fragment;
    }

    public HashMap<String, QMPhotoLike> getQmPhotoLikeHashMap() {
        return mPhotoLikes;
    }

    /**
     * Null clears every entry; a map is merged in, replacing entries that share a key and keeping
     * all others.
     */
    public void setPhotoLikes(HashMap<String, QMPhotoLike> photoLikeHashMap) {
        if (photoLikeHashMap == null) {
            mPhotoLikes.clear();
        } else {
            mPhotoLikes.putAll(photoLikeHashMap);
        }
    }
}
