/*
 * Drives GalleryThumbnailsActivity through Robolectric controllers. It checks grid contents for
 * all photos or for one gallery, thumbnail image choice and cell width, the empty state, like
 * badges from the server and from the likes cache, and that no like loader runs without a logon.
 * It also checks the tap into photo details, the likes request and its error path, and that the
 * scroll position survives a pause while destroying the activity empties the likes cache.
 */
package com.dralatix.conference.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragmentActivity;
import com.dralatix.conference.gallery.view.details.GalleryThumbnailsActivity;
import com.dralatix.conference.gallery.view.details.ImageCursorAdapter;
import com.dralatix.conference.gallery.view.details.ImageListLoaderHelper;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.wyndham16.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;

public class GalleryThumbnailsTest extends GalleryTestCase {

    private ActivityController<GalleryThumbnailsActivity> open(boolean oneGallery) {
        // The gallery component's own main-view intent is used. Adding the gallery's row id under
        // "ID" limits the grid to that gallery.
        Intent intent = getGalleryComponent().getMainViewIntent(mApplication);
        if (oneGallery) {
            intent.putExtra("ID", mGalleryRowId);
        }
        // setup runs the activity through create, start, resume and visible before the test reads
        // its views.
        return Robolectric.buildActivity(GalleryThumbnailsActivity.class, intent).setup();
    }

    private static GridView grid(GalleryThumbnailsActivity activity) {
        return (GridView) activity.findViewById(R.id.myGrid);
    }

    private static View cell(GalleryThumbnailsActivity activity, int position) {
        // With no view to recycle, each call builds a fresh cell from the adapter's current data,
        // so re-reading a cell shows any later updates.
        return grid(activity).getAdapter().getView(position, null, grid(activity));
    }

    private static int badgeImage(View cell) {
        // getCreatedFromResId gives the drawable resource the badge background was created from.
        return shadowOf(cell.findViewById(R.id.thumbnailBadgeBg).getBackground()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void gridListsEveryPhotoOrOneGalleryAndLoadsTheMediumImageElseTheLarge() {
        insertGallery();
        // Without a gallery id all three photos are listed, including P3 from G2; with G1's id
        // only P1 and P2 are listed.
        assertEquals(3, grid(open(false).get()).getCount());
        GalleryThumbnailsActivity activity = open(true).get();
        assertEquals(2, grid(activity).getCount());
        ImageView first = (ImageView) cell(activity, 0).findViewById(R.id.thumbnail);
        ImageView second = (ImageView) cell(activity, 1).findViewById(R.id.thumbnail);
        // Picasso loads on background threads and delivers through the main looper, so the test
        // waits until both cells hold bitmaps.
        await(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
        // P1 has a medium URL and loads the 8-pixel image; P2 has only a large URL and falls back
        // to the 16-pixel image.
        assertEquals(8, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        assertEquals(16, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.gallery_grid_view_column_width),
                cell(activity, 0).getLayoutParams().width);
    }

    @Test
    public void withoutPhotosTheEmptyViewShowsTheMessage() {
        // No rows are inserted, so the activity shows its empty view instead of the grid.
        GalleryThumbnailsActivity activity = open(false).get();
        assertEquals(View.GONE, grid(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyDetailsView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.title_textView).getVisibility());
        assertEquals(activity.getString(R.string.LABEL_EMPTY_GALLERY_MESSAGE),
                ((TextView) activity.findViewById(R.id.subtitle_textView)).getText().toString());
        assertEquals(R.drawable.bg_gallery_no_photos,
                shadowOf(((ImageView) activity.findViewById(R.id.background_icon_imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void badgesShowTheServersLikesAndFollowLikeUpdates() {
        insertGallery();
        // P1 ends up with two likes and P2 with one. The second logon remains current, and that
        // account liked P1 but not P2.
        like("bob@example.com", "Harbour77", "P1", "P2");
        like("ann@example.com", "Sunrise2026", "P1");
        GalleryThumbnailsActivity activity = open(false).get();
        ImageCursorAdapter adapter = (ImageCursorAdapter) grid(activity).getAdapter();
        // Waits until the adapter holds like entries for the two liked photos.
        await(() -> adapter.getQmPhotoLikeHashMap().size() == 2);
        assertEquals("2", ((TextView) cell(activity, 0).findViewById(R.id.thumbnailBadge)).getText().toString());
        // The filled icon marks a photo the current user liked; the outline marks one liked only
        // by others.
        assertEquals(R.drawable.icon_like_count, badgeImage(cell(activity, 0)));
        assertEquals("1", ((TextView) cell(activity, 1).findViewById(R.id.thumbnailBadge)).getText().toString());
        assertEquals(R.drawable.icon_like_count_outline, badgeImage(cell(activity, 1)));
        // P3 has no likes, so its badge is hidden.
        assertEquals(View.GONE, cell(activity, 2).findViewById(R.id.thumbnailBadgeBg).getVisibility());

        QMPhotoLike like = new QMPhotoLike();
        like.setPhotoLikeId("P3");
        like.setPhotoLikeCount(1);
        like.setPhotoLikeStatus(true);
        // Writing straight into the likes component's cache, with no server involved, is enough to
        // make P3's badge appear with the filled icon once the update reaches the main looper.
        getLikesComponent().writeToCache("P3", like);
        await(() -> cell(activity, 2).findViewById(R.id.thumbnailBadgeBg).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.icon_like_count, badgeImage(cell(activity, 2)));
    }

    @Test
    public void nobodyLoggedInLoadsNoLikes() {
        insertGallery();
        GalleryThumbnailsActivity activity = open(false).get();
        // No logon has happened, so loader 0 is never created.
        assertNull(activity.getSupportLoaderManager().getLoader(0));
        assertEquals(View.GONE, cell(activity, 0).findViewById(R.id.thumbnailBadgeBg).getVisibility());
    }

    @Test
    public void theLoaderHelperWithoutAnAdapterTakesAResetAndALoad() {
        // The helper is used without an adapter; a reset followed by a load must not throw, and
        // the size stays 0.
        ImageListLoaderHelper helper = new ImageListLoaderHelper();
        helper.resetAdapter();
        helper.updateAdapterData(new HashMap<String, QMPhotoLike>());
        assertEquals(0, helper.getSize());
    }

    @Test
    public void likesForChosenPhotosComeFromTheServerAndErrorsReachTheCallback() {
        like("bob@example.com", "Harbour77", "P1", "P2");
        Outcome<HashMap<String, QMPhotoLike>> outcome = new Outcome<>();
        // P9 is unknown to the server, but the result still carries an entry for it with a count
        // of 0, alongside P2's count of 1.
        getLikesComponent().getNumberOfLikesForObjects(new String[]{"P2", "P9"}, outcome, "update");
        outcome.await();
        assertEquals(2, outcome.result.size());
        assertEquals(1, outcome.result.get("P2").getLikeCount());
        assertEquals(0, outcome.result.get("P9").getLikeCount());

        // With the server stopped, the request fails and the callback receives an error with a
        // null result.
        mServer.stop();
        Outcome<HashMap<String, QMPhotoLike>> failed = new Outcome<>();
        getLikesComponent().getNumberOfLikesForObjects(new String[]{"P1"}, failed, "update");
        assertNotNull(failed.await().error);
        assertNull(failed.result);
    }

    @Test
    public void aTapOpensThePhotoDetailsAtThatPhoto() {
        insertGallery();
        GalleryThumbnailsActivity activity = open(true).get();
        // Position 1 in G1 is P2, so the details intent carries P2's row id and the gallery's row
        // id under "ID".
        cell(activity, 1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(mPhotoRowIds[1], details.getLongExtra(QMBundleKeys.PHOTO_RECORD_ID, 0));
        assertEquals(mGalleryRowId, details.getLongExtra("ID", 0));
    }

    @Test
    public void theScrollPositionSurvivesLeavingAndClosingEmptiesTheLikesCache() {
        // Forty photos without a gallery give enough rows to scroll, and P1 is among them.
        for (int i = 0; i < 40; i++) {
            insert("photos", "photoId", "P" + i, "comment", "Photo " + i);
        }
        like("bob@example.com", "Harbour77", "P1");
        ActivityController<GalleryThumbnailsActivity> controller = open(false);
        GridView grid = grid(controller.get());
        // The main looper is idled so the grid lays out at the new selection before its first
        // visible position is read.
        grid.setSelection(30);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int position = grid.getFirstVisiblePosition();
        assertTrue(position > 20);
        // Moving the selection to 0 while paused shows that resume restores the position saved on
        // pause, instead of keeping the current one.
        controller.pause();
        grid.setSelection(0);
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(position, grid.getFirstVisiblePosition());

        // The test waits until the likes cache is filled, so finding it empty after destroy shows
        // that destroy cleared it. The server is stopped so nothing can refill the cache.
        await(() -> !getLikesComponent().readFromCache().isEmpty());
        controller.pause().stop().destroy();
        mServer.stop();
        assertTrue(getLikesComponent().readFromCache().isEmpty());
    }
}
