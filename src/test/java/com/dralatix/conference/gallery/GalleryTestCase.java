/*
 * Base for the gallery tests. It gives the EventServer a temporary image folder holding two blank
 * PNGs, fills the app's galleries and photos tables through AppTestCase.insert, and reaches the
 * gallery and likes components by their registered names. Likes go through the app's own likes
 * component after a logon, so the server records them the way the app sends them.
 */
package com.dralatix.conference.gallery;

import com.dralatix.AppTestCase;
import com.dralatix.conference.gallerylikes.QMGalleryLikesComponent;
import com.dralatix.conference.gallerylikes.service.GalleryLikesNetworkHelper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Gallery content made for each test: gallery G1 holds P1 (medium and large images, 8 and 16
 * pixels wide) and P2 (large only); P3 is in G2.
 */
public abstract class GalleryTestCase extends AppTestCase {

    protected long mGalleryRowId;
    /**
     * Indexes 0, 1 and 2 hold the row ids of P1, P2 and P3. PhotoDetailTest's open(photo) picks a
     * photo by this index.
     */
    protected long[] mPhotoRowIds = new long[3];

    @Override
    protected File getImageDirectory() throws Exception {
        File directory = mFolder.newFolder("images");
        // The two widths let a test tell which image was loaded just by checking the bitmap's
        // width.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(directory, "medium.png"));
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(directory, "large.png"));
        return directory;
    }

    protected String imageUrl(String name) {
        // Swaps the rpc path for images, giving serverUrl + "images/" + name, which is where the
        // server serves getImageDirectory.
        return mQuickEvent.getRPCUrl("").replace("rpc/", "images/") + name;
    }

    protected void insertGallery() {
        mGalleryRowId = insert("galleries", "galleryId", "G1", "title", "Keynotes");
        mPhotoRowIds[0] = insert("photos", "photoId", "P1", "galleryId", "G1", "comment", "Opening",
                "mediumImageUrl", imageUrl("medium.png"), "largeImageUrl", imageUrl("large.png"));
        mPhotoRowIds[1] = insert("photos", "photoId", "P2", "galleryId", "G1", "comment", "Stage", "largeImageUrl", imageUrl("large.png"));
        // P3 has no image URLs, and no galleries row exists for G2.
        mPhotoRowIds[2] = insert("photos", "photoId", "P3", "galleryId", "G2", "comment", "Dinner");
    }

    protected QMGalleryComponent getGalleryComponent() {
        return (QMGalleryComponent) mQuickEvent.getQMComponentsByName().get(QMGalleryComponent.getComponentName());
    }

    protected QMGalleryLikesComponent getLikesComponent() {
        return (QMGalleryLikesComponent) mQuickEvent.getQMComponentsByName().get(QMGalleryLikesComponent.getComponentName());
    }

    /**
     * The attendee logs on and likes the photos through the app's likes component.
     */
    protected void like(String email, String password, String... photoIds) {
        // Each call logs on again, so the likes are recorded under that account, and the last
        // account to log on stays the current user.
        logOn(email, password);
        for (String photoId : photoIds) {
            Outcome<Boolean> outcome = new Outcome<>();
            getLikesComponent().whatDoYouThinkOfThisPhoto(photoId, GalleryLikesNetworkHelper.SocialAction.Like, outcome);
            // Each like is awaited before the next one, so the server receives them in order and
            // all of them are recorded when this method returns.
            outcome.await();
        }
    }
}
