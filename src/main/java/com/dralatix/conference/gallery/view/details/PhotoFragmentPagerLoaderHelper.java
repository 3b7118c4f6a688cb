/*
 * Connects the pager adapter to the loader's results. getSize counts the entries in the adapter's
 * like map and gives 0 when there is no adapter or map. updateAdapterData merges new data and
 * resetAdapter clears it; both then notify the adapter. With no adapter set, every method here
 * does nothing.
 */
package com.dralatix.conference.gallery.view.details;

import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.core.loader.helper.PagerAdapterLoaderHelper;

import java.util.HashMap;

public class PhotoFragmentPagerLoaderHelper extends PagerAdapterLoaderHelper<PhotoFragmentPagerAdapter, HashMap<String, QMPhotoLike>> {

    @Override
    public int getSize() {
        int result = 0;
        if (mAdapter != null && mAdapter.getQmPhotoLikeHashMap() != null) {
            result = mAdapter.getQmPhotoLikeHashMap().size();
        }
        return result;
    }

    @Override
    public void resetAdapter() {
        if (mAdapter != null) {
            mAdapter.setPhotoLikes(null);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateAdapterData(HashMap<String, QMPhotoLike> data) {
        if (mAdapter != null) {
            mAdapter.setPhotoLikes(data);
            mAdapter.notifyDataSetChanged();
        }
    }
}
