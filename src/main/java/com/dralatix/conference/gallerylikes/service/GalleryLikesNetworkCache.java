/*
 * Process-wide cache of photo likes keyed by photo id, filled lazily from the component's network
 * helper. Each write updates the map, posts an update event and sends the matching like or unlike
 * through the component.
 */
package com.dralatix.conference.gallerylikes.service;

import com.dralatix.conference.gallerylikes.QMGalleryLikesComponent;
import com.dralatix.conference.gallerylikes.event.QMGalleryLikesUpdateEvent;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.core.tools.bus.QMEventBus;

import java.util.HashMap;

public class GalleryLikesNetworkCache {

    private static final GalleryLikesNetworkCache likesNetworkCache = new GalleryLikesNetworkCache();
    /**
     * readFromCache returns this map directly, so callers hold the live map and see later writes
     * and clears.
     */
    private HashMap<String, QMPhotoLike> photoLikeHashMap = new HashMap<>();

    private GalleryLikesNetworkCache() {}

    public static GalleryLikesNetworkCache getInstance() {
        return likesNetworkCache;
    }

    public HashMap<String, QMPhotoLike> readFromCache(QMGalleryLikesComponent galleryLikesComponent) {
        // An empty map triggers a refill on every read, including when the helper itself returned
        // nothing.
        if (photoLikeHashMap.isEmpty()) {
            photoLikeHashMap.putAll(galleryLikesComponent.getQMPhotoLikes());
        }
        return photoLikeHashMap;
    }

    public void writeToCache(String key, QMPhotoLike qmPhotoLike, QMGalleryLikesComponent galleryLikesComponent) {
        photoLikeHashMap.put(key, qmPhotoLike);
        // Subscribers are notified before the network request starts; the null callback passed
        // below means the server's result is not reported back.
        QMEventBus.getInstance().post(new QMGalleryLikesUpdateEvent());
        // A status of true sends Like and false sends UnLike; Comment is never sent from here.
        galleryLikesComponent.whatDoYouThinkOfThisPhoto(key, qmPhotoLike.getLikeStatus() ? GalleryLikesNetworkHelper.SocialAction.Like : GalleryLikesNetworkHelper.SocialAction.UnLike, null);
    }


    public void invalidateCache() {
        photoLikeHashMap.clear();
    }


}
