/*
 * Checks the two gamification list adapters against rows read back from the app's database:
 * leaderboard rows from the "leaderboard" table and instruction rows from "gameInstructions". Each
 * test inserts rows, reads them through rows ordered by _id, wraps each cursor position in a model
 * object, then gives the list to an adapter and inspects the views it returns. The activity and
 * list view are shared by both helpers, and rows sets that list as the activity's content view
 * before any adapter is set on it.
 */
package com.dralatix.conference.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.AppTestCase;
import com.dralatix.conference.gamification.adapter.GameInstructionWidgetListAdapter;
import com.dralatix.conference.gamification.adapter.LeaderboardRowArrayAdapter;
import com.dralatix.conference.gamification.model.QMGameInstruction;
import com.dralatix.conference.gamification.model.QMLeaderboardAttendee;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMGameInstructionWidget;
import com.dralatix.wyndham16.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * The gamification adapters, given the app's own event, style sheet and component, in a list.
 */
public class GamificationAdaptersTest extends AppTestCase {

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own set-up activity
     * and list.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ListView mList = new ListView(mActivity);

    /**
     * Returns every row of the table ordered by _id; the tests expect index 0 to be the row
     * inserted first, and the caller must close the cursor.
     */
    private Cursor rows(String table) {
        mActivity.setContentView(mList);
        return mQuickEvent.getDatabaseManager().query(table, null, null, "_id");
    }

    /**
     * The rank is compared against the TextView with id rowImageLeft.
     */
    private static void assertRow(View row, String rank, String score, String name) {
        assertEquals(rank, ((TextView) row.findViewById(R.id.rowImageLeft)).getText().toString());
        assertEquals(score, ((TextView) row.findViewById(R.id.rowTextRight)).getText().toString());
        assertEquals(name, ((TextView) row.findViewById(R.id.rowAttendeeName)).getText().toString());
    }

    @Test
    public void leaderboardRowsShowTheirOwnRankScoreAndNameStyledAndUnclickable() {
        // Logs on as the user whose attendee id is A100, so the second inserted row is that user's
        // own row, whose styling is checked below.
        assertTrue(logOn("ann@example.com", "Sunrise2026").result);
        insert("leaderboard", "attendeeId", "A200", "rank", "1", "totalGameScore", "90", "fullName", "Bob Stone");
        insert("leaderboard", "attendeeId", "A100", "rank", "2", "totalGameScore", "70", "fullName", "Ann Lee");
        ArrayList<QMLeaderboardAttendee> list = new ArrayList<>();
        Cursor cursor = rows("leaderboard");
        while (cursor.moveToNext()) {
            list.add(new QMLeaderboardAttendee(mQuickEvent.getDatabaseManager(), cursor));
        }
        cursor.close();
        LeaderboardRowArrayAdapter adapter = new LeaderboardRowArrayAdapter(mActivity, mQuickEvent, list);
        mList.setAdapter(adapter);

        // A null convertView makes the adapter build a fresh row for each position.
        View first = adapter.getView(0, null, mList);
        assertRow(first, "1", "90", "Bob Stone");
        View own = adapter.getView(1, null, mList);
        assertRow(own, "2", "70", "Ann Lee");
        // Passing the first row as convertView for position 1 checks that a recycled row is
        // rebound to the new position's values rather than keeping rank 1 and score 90.
        assertRow(adapter.getView(1, first, mList), "2", "70", "Ann Lee");
        // The style sheet's default size is taken as sp and converted to pixels with the
        // activity's display metrics; getTextSize also reports pixels, compared within 0.01.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mQuickEvent.getStyleSheet().getDefaultTextSize(),
                mActivity.getResources().getDisplayMetrics());
        for (int id : new int[]{R.id.rowImageLeft, R.id.rowTextRight, R.id.rowAttendeeName}) {
            TextView text = (TextView) own.findViewById(id);
            assertEquals(mQuickEvent.getStyleSheet().getTitleColor(), text.getCurrentTextColor());
            assertEquals(size, text.getTextSize(), 0.01f);
        }
        // Both positions report disabled, so the ListView does not treat the rows as clickable.
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(1));
    }

    @Test
    public void instructionRowsShowTitleAndTextWithoutClickAction() {
        insert("gameInstructions", "instruction", "Scan a booth");
        insert("gameInstructions", "instruction", "Rate a talk");
        ArrayList<QMGameInstruction> list = new ArrayList<>();
        Cursor cursor = rows("gameInstructions");
        while (cursor.moveToNext()) {
            list.add(new QMGameInstruction(mQuickEvent.getDatabaseManager(), cursor));
        }
        cursor.close();
        // The two zeros are passed through unchanged; the component is looked up by the name
        // "Gamification" and cast.
        GameInstructionWidgetListAdapter adapter = new GameInstructionWidgetListAdapter(mQuickEvent, mActivity, 0, 0, list,
                mQuickEvent.getStyleSheet(), (QMGamificationComponent) mQuickEvent.getQMComponentsByName().get("Gamification"));
        mList.setAdapter(adapter);

        String[] texts = {"Scan a booth", "Rate a talk"};
        for (int i = 0; i < texts.length; i++) {
            assertTrue(adapter.createRowWidget(list.get(i)) instanceof QMGameInstructionWidget);
            ViewGroup row = (ViewGroup) adapter.getView(i, null, mList);
            // Each row is a ViewGroup whose first child shows the GAME_CENTER_INSTRUCTION string
            // and whose second child shows that row's instruction text.
            assertEquals(mActivity.getString(R.string.GAME_CENTER_INSTRUCTION), ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals(texts[i], ((TextView) row.getChildAt(1)).getText().toString());
            assertFalse(row.hasOnClickListeners());
        }
    }
}
