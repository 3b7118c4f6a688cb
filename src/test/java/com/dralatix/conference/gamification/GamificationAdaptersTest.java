package com.dralatix.conference.gamification;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.AppTestCase;
import com.dralatix.conference.gamification.adapter.*;
import com.dralatix.conference.gamification.model.*;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMGameInstructionWidget;
import com.dralatix.wyndham16.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class GamificationAdaptersTest extends AppTestCase {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ListView mList = new ListView(mActivity);

    private Cursor rows(String insert, String table) {
        mActivity.setContentView(mList);
        mQuickEvent.getDatabaseManager().getWritableDatabase().execSQL("INSERT INTO " + insert);
        return mQuickEvent.getDatabaseManager().query(table, null, null, "_id");
    }

    @Test
    public void leaderboardRowsShowRankScoreNameStyledUnclickableUsersRowUnbound() {
        assertTrue(logOn("ann@example.com", "Sunrise2026").result);
        ArrayList<QMLeaderboardAttendee> list = new ArrayList<>();
        Cursor c = rows("leaderboard (attendeeId, rank, totalGameScore, fullName)"
                + " VALUES ('A200', '1', '90', 'Bob Stone'), ('A100', '2', '70', 'Ann Lee')", "leaderboard");
        while (c.moveToNext()) list.add(new QMLeaderboardAttendee(mQuickEvent.getDatabaseManager(), c));
        c.close();
        LeaderboardRowArrayAdapter adapter = new LeaderboardRowArrayAdapter(mActivity, mQuickEvent, list);
        mList.setAdapter(adapter);

        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mQuickEvent.getStyleSheet().getDefaultTextSize(),
                mActivity.getResources().getDisplayMetrics());
        String[][] expected = {{"1", "90", "Bob Stone"}, {"", "", ""}};
        int[] ids = {R.id.rowImageLeft, R.id.rowTextRight, R.id.rowAttendeeName};
        for (int i = 0; i < 2; i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, mList);
            assertFalse(adapter.isEnabled(i));
            for (int j = 0; j < 3; j++) {
                TextView text = row.findViewById(ids[j]);
                assertEquals(expected[i][j], text.getText().toString());
                if (i == 0) {
                    assertEquals(mQuickEvent.getStyleSheet().getTitleColor(), text.getCurrentTextColor());
                    assertEquals(sp, text.getTextSize(), 0.01f);
                }
            }
        }
    }

    @Test
    public void instructionRowsShowTitleAndTextWithoutClickAction() {
        ArrayList<QMGameInstruction> list = new ArrayList<>();
        Cursor c = rows("gameInstructions (instruction) VALUES ('Scan a booth'), ('Rate a talk')", "gameInstructions");
        while (c.moveToNext()) list.add(new QMGameInstruction(mQuickEvent.getDatabaseManager(), c));
        c.close();
        GameInstructionWidgetListAdapter adapter = new GameInstructionWidgetListAdapter(mQuickEvent, mActivity, 0, 0, list,
                mQuickEvent.getStyleSheet(), (QMGamificationComponent) mQuickEvent.getQMComponentsByName().get("Gamification"));
        mList.setAdapter(adapter);

        String[] texts = {"Scan a booth", "Rate a talk"};
        for (int i = 0; i < 2; i++) {
            assertTrue(adapter.createRowWidget(list.get(i)) instanceof QMGameInstructionWidget);
            ViewGroup row = (ViewGroup) adapter.getView(i, null, mList);
            assertEquals(mActivity.getString(R.string.GAME_CENTER_INSTRUCTION), ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals(texts[i], ((TextView) row.getChildAt(1)).getText().toString());
            assertFalse(row.hasOnClickListeners());
        }
    }
}
