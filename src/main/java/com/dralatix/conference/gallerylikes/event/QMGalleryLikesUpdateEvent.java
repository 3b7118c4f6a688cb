package com.dralatix.conference.gallerylikes.event;

/**
 * Posted when a like was written to the likes cache.
 */
public class QMGalleryLikesUpdateEvent {
}
