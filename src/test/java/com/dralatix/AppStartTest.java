/*
 * Runs the real startup under Robolectric. It checks the order and availability of the configured
 * components, then opens the home activity and reads its launcher list through the list adapter.
 * Finally it taps each launcher entry and checks which activity class the started intent targets.
 */
package com.dralatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dralatix.conference.gallery.view.details.GalleryThumbnailsActivity;
import com.dralatix.qmactivity.QMHomeActivity;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.quickstart.configuration.QMComponentBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the application from the manifest brings up every configured component, and the
 * launcher lists the titles of those that have a main view. Also the README's start command: it prints what the launcher shows.
 */
public class AppStartTest extends AppTestCase {

    @Test
    public void startBringsUpEveryComponentAndTheLauncherListsTheirTitles() {
        // The seven names come back in the order of the settings' components array, because
        // QMQuickEvent stores them in a LinkedHashMap. Reordering quickevent.json makes this
        // assertion fail.
        assertEquals(Arrays.asList("Gallery", "Gallery Likes", "Documents", "My Documents", "Attendees", "Logon", "Gamification"),
                new ArrayList<>(mQuickEvent.getQMComponentsByName().keySet()));
        for (QMComponentBase component : mQuickEvent.getQMComponentsByName().values()) {
            // The component's title is the assertion message, so a failure names the unavailable
            // component.
            assertTrue(component.getTitle(), component.isAvailable());
        }

        QMHomeActivity home = Robolectric.setupActivity(QMHomeActivity.class);
        // Assumes the launcher list is the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        System.out.println("Launcher of " + home.getString(com.dralatix.wyndham16.R.string.AppName) + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
            System.out.println("  " + list.getAdapter().getItem(i));
        }
        // Only two of the seven components appear, and their titles differ from the component
        // names.
        assertEquals(Arrays.asList("Photo Gallery", "My Documents"), titles);

        // The item view is passed as null; only the position matters to the launcher.
        list.performItemClick(null, 0, 0);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryThumbnailsActivity.class.getName(), gallery.getComponent().getClassName());
        // getNextStartedActivity removes each intent as it returns it, so this call sees the
        // intent from the second tap and not the gallery one.
        list.performItemClick(null, 1, 1);
        assertEquals(QMStandardListFragmentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
