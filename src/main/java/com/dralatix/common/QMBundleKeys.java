/*
 * Bundle keys shared by code that passes a photo's row id, like status and like count.
 */
package com.dralatix.common;

public final class QMBundleKeys {
    public static final String PHOTO_RECORD_ID = "photoRecordId";
    public static final String PHOTO_LIKE_STATUS = "photoLikeStatus";
    public static final String PHOTO_LIKE_COUNT = "photoLikeCount";

    private QMBundleKeys() {}
}
