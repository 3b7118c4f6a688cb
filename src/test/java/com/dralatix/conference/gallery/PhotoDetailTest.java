/*
 * Drives GalleryDetailsFragmentActivity through the gallery component's detail intent. It checks
 * the pager's start page, caption, large image, the unavailable message and the toolbar toggle. It
 * also checks the like button and label against the server's recorded events and the offline case,
 * the hiding of likes without a logon or with the kill-switch literal, and the save and share menu
 * actions.
 */
package com.dralatix.conference.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragmentActivity;
import com.dralatix.conference.gallery.view.details.PhotoFragment;
import com.dralatix.conference.gallery.view.details.PhotoFragmentPagerAdapter;
import com.dralatix.wyndham16.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailTest extends GalleryTestCase {

    private GalleryDetailsFragmentActivity open(int photo) {
        // The detail intent is requested with a null object; the photo and gallery row ids are
        // supplied as extras instead.
        Intent intent = getGalleryComponent().getDetailIntent(mApplication, null)
                .putExtra(QMBundleKeys.PHOTO_RECORD_ID, mPhotoRowIds[photo]).putExtra("ID", mGalleryRowId);
        return Robolectric.buildActivity(GalleryDetailsFragmentActivity.class, intent).setup().get();
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    private static View page(Activity activity) {
        ViewPager pager = pager(activity);
        // instantiateItem on the current index returns the fragment for the page on screen, whose
        // view holds the controls.
        return ((PhotoFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View page, int id) {
        View view = page.findViewById(id);
        // Returns null for a hidden view, so tests can assert that a text is absent with
        // assertNull.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static void awaitLargeImage(PhotoView photo) {
        // A width of 16 picks out the large image from the 8-pixel medium one.
        await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 16);
    }

    @Test
    public void pagerOpensAtTheTappedPhotoWithItsCaptionAndImage() {
        insertGallery();
        GalleryDetailsFragmentActivity activity = open(1);
        assertEquals(2, pager(activity).getAdapter().getCount());
        // Gallery G1 holds P1 and P2, and opening with index 1 starts the pager at P2.
        assertEquals(1, pager(activity).getCurrentItem());
        View page = page(activity);
        assertEquals("Stage", text(page, R.id.photoCaptionTextView));
        PhotoView photo = (PhotoView) page.findViewById(R.id.picture);
        awaitLargeImage(photo);
        assertNull(text(page, R.id.photoUnavailableTextView));

        // Each photo tap toggles the toolbar: the first tap hides it and the second shows it
        // again.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        insert("photos", "photoId", "P4", "galleryId", "G1", "comment", "Lost");
        // Rows get consecutive ids in insert order: P1 is r, P2 is r+1, P3 is r+2 and P4 is r+3.
        // So P2's id plus 2 points index 2 at P4, which is in G1 but has no image URL.
        mPhotoRowIds[2] = mPhotoRowIds[1] + 2;
        assertEquals("This photo is not available.", text(page(open(2)), R.id.photoUnavailableTextView));
    }

    @Test
    public void aLikeTapMovesTheCountAndTheServerRecordsIt() throws Exception {
        insertGallery();
        like("bob@example.com", "Harbour77", "P1");
        // The second account logs on and likes nothing, so it is the current user. P1 then shows
        // one like, and the button starts inactive.
        like("ann@example.com", "Sunrise2026");
        GalleryDetailsFragmentActivity activity = open(0);
        PhotoFragmentPagerAdapter adapter = (PhotoFragmentPagerAdapter) pager(activity).getAdapter();
        await(() -> adapter.getQmPhotoLikeHashMap().containsKey("P1"));
        View page = page(activity);
        View button = page.findViewById(R.id.photoLikeBtn);
        // The label takes the singular form for one like and the plural for two.
        assertEquals("1 Like", text(page, R.id.photoLikeLabel));
        assertEquals(((TextView) page.findViewById(R.id.photoCaptionTextView)).getCurrentTextColor(),
                ((TextView) page.findViewById(R.id.photoLikeLabel)).getCurrentTextColor());
        assertEquals(R.drawable.icon_tabbar_like, shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId());

        // The event count is taken before the tap, so the new server event appears at index
        // events.
        int events = mServer.events().size();
        button.performClick();
        // The label, the icon and the cached status change on the tap itself, before the server
        // records the event.
        assertEquals("2 Likes", text(page, R.id.photoLikeLabel));
        assertEquals(R.drawable.icon_tabbar_like_active, shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId());
        assertTrue(getLikesComponent().readFromCache().get("P1").getLikeStatus());
        await(() -> mServer.events().size() == events + 1);
        JSONObject event = mServer.events().get(events);
        // The server event carries the action in ExtendedData.Value and the photo id in
        // EventSource.ComponentID.
        assertEquals("Like", event.getJSONObject("ExtendedData").getString("Value"));
        assertEquals("P1", event.getJSONObject("EventSource").getString("ComponentID"));

        button.performClick();
        assertEquals("1 Like", text(page, R.id.photoLikeLabel));
        await(() -> mServer.events().size() == events + 2);
        assertEquals("UnLike", mServer.events().get(events + 1).getJSONObject("ExtendedData").getString("Value"));

        // With no active network, ActivityUtility.isOnlineForAction returns false, so the tap
        // leaves the count unchanged.
        shadowOf((ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals("1 Like", text(page, R.id.photoLikeLabel));
    }

    @Test
    public void likesStayHiddenWithoutALoginOrWithTheKillSwitch() {
        insertGallery();
        View page = page(open(0));
        // With nobody logged on, the like button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.photoLikeBtn).getVisibility());

        logOn("ann@example.com", "Sunrise2026");
        // A literals row with this key and the value "1" hides both the like button and the label,
        // even for a logged-on user.
        insert("literals", "key", "QMGalleryLikeKillSwitchKey", "value", "1");
        page = page(open(0));
        assertEquals(View.GONE, page.findViewById(R.id.photoLikeBtn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.photoLikeLabel).getVisibility());
    }

    @Test
    public void saveAndShareActOnTheLoadedPhoto() {
        insertGallery();
        GalleryDetailsFragmentActivity activity = open(0);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // The menu item whose selection saves the picture stays disabled until the large image has
        // loaded.
        assertFalse(menu.findItem(11).isEnabled());
        awaitLargeImage((PhotoView) page(activity).findViewById(R.id.picture));
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(11).isEnabled());

        assertTrue(activity.onOptionsItemSelected(menu.findItem(11)));
        // The saved file is named after the photo's caption and written to the public Pictures
        // directory.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Opening.jpg").isFile());

        assertTrue(activity.onOptionsItemSelected(menu.findItem(12)));
        // Sharing starts a chooser for a result, titled with LABEL_PHOTO_SHARE, that wraps an
        // ACTION_SEND carrying a file Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.LABEL_PHOTO_SHARE), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.isFile());
        // Once the chooser returns RESULT_OK, the activity deletes the file it shared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(shared.exists());
    }
}
