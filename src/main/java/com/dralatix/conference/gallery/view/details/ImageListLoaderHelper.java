/*
 * Connects ImageListLoader results to an ImageCursorAdapter: it measures, merges and clears the
 * adapter's like map and refreshes the grid after each change.
 */
package com.dralatix.conference.gallery.view.details;

import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.core.loader.helper.ListAdapterLoaderHelper;

import java.util.HashMap;

public class ImageListLoaderHelper extends ListAdapterLoaderHelper<ImageCursorAdapter, HashMap<String, QMPhotoLike>> {
   @Override
   public int getSize() {
      // Counts like entries, not cursor rows, and returns 0 when no adapter is set, which makes
      // ImageListLoader reload rather than deliver its kept map again.
      int adapterCount = 0;
      if(mAdapter != null && mAdapter.getQmPhotoLikeHashMap() != null) {
         adapterCount = mAdapter.getQmPhotoLikeHashMap().size();
      }
      return adapterCount;
   }

   @Override
   public void resetAdapter() {
      if(mAdapter != null) {
         // Passing null clears the map; notifyDataSetChanged then rebinds the visible cells so
         // their badges hide.
         mAdapter.setPhotoLikes(null);
         mAdapter.notifyDataSetChanged();
      }
   }

   @Override
   public void updateAdapterData(HashMap<String, QMPhotoLike> data) {
      if(mAdapter != null) {
         mAdapter.setPhotoLikes(data);
         mAdapter.notifyDataSetChanged();
      }
   }
}
