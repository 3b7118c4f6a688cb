/*
 * Mutable holder for one photo's like id, count and status, with public string constants naming
 * the three keys.
 */
package com.dralatix.conference.gallerylikes.model;

public class QMPhotoLike {

    public static final String PhotoLikeCount = "likes";
    public static final String PhotoLikeId = "id";
    public static final String PhotoLikeStatus = "status";

    private String likeId;
    private Boolean likeStatus;
    private int likeCount;

    public void setPhotoLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPhotoLikeId(String likeId) {
        this.likeId = likeId;
    }

    public void setPhotoLikeStatus(Boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getLikeId() {
        return likeId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Unboxes the stored Boolean, so setPhotoLikeStatus must have set a non-null value first; a
     * new object has none.
     */
    public boolean getLikeStatus() {
        return likeStatus;
    }
}
