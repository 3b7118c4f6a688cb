/*
 * Contract for like traffic: fetching like data for a batch of content ids through a callback,
 * returning the like map already held, and sending a like, unlike or comment action for one
 * content id.
 */
package com.dralatix.conference.gallerylikes.service;

import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.quickstart.configuration.QMCallback;

import java.util.HashMap;

public interface GalleryLikesNetworkHelper {
    enum SocialAction {Like, UnLike, Comment}

    void getNumberOfLikesForObjects(final String[] contentIds, final QMCallback<HashMap<String,QMPhotoLike>> callback, String type);
    HashMap<String, QMPhotoLike> getQMPhotoLikes();
    void whatDoYouThinkOfThisPhoto(String contentId, SocialAction action, final QMCallback<Boolean> callback);
}
