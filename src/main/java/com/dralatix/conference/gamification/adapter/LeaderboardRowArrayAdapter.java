/*
 * Shows leaderboard attendees as rows of rank, total game score and full name, all inflated from
 * the leaderboard_row layout. bindContents finds the row's three TextViews, stores them in fields
 * and fills them from the attendee at that position. styleContents then styles whatever views
 * those fields currently hold. Rows are never enabled, and invalidateContents asks every attendee
 * in the list to invalidate itself.
 */
package com.dralatix.conference.gamification.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter2;
import com.dralatix.conference.gamification.model.QMLeaderboardAttendee;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.TextUtility;
import com.dralatix.wyndham16.R;

import java.util.ArrayList;

public class LeaderboardRowArrayAdapter extends QMArrayAdapter2<QMLeaderboardAttendee> {
	
	/**
	 * These fields hold only the views of the row most recently bound, and they are shared between
	 * bindContents and styleContents.
	 */
	private TextView mRankTextView;
	private TextView mScoreTextView;
	private TextView mNameTextView;
	
	public LeaderboardRowArrayAdapter(
			Context context,
			QMQuickEvent qpQuickEvent,
			ArrayList<QMLeaderboardAttendee> arrayList) {
		super(context, qpQuickEvent, arrayList);
	}

	@Override
	protected void styleContents(View view) {
		// Styles the text views that bindContents has just looked up from view.
		TextUtility.setTextStyle(mRankTextView, styleSheet.getDefaultTextSize(),
				styleSheet.getTitleColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mScoreTextView, styleSheet.getDefaultTextSize(),
				styleSheet.getTitleColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mNameTextView, styleSheet.getDefaultTextSize(),
				styleSheet.getTitleColor(), Typeface.NORMAL);
	}

	@Override
	public boolean isEnabled(int position) {
		// Every position returns false, so no leaderboard row is enabled.
		return false;
	}

	@Override
	public void invalidateContents() {
		for(QMLeaderboardAttendee attendee : qList) {
			// Calls invalidate on every attendee in qList; an empty list does nothing.
			attendee.invalidate();
		}
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
			// The view type is ignored, so every row uses the same layout.
			return R.layout.leaderboard_row;
	}

	@Override
	protected void bindContents(View view, int position) {
		// Each call overwrites the three view fields, which must happen before styleContents
		// styles them for this row.
		QMLeaderboardAttendee currentItem = qList.get(position);
		mRankTextView = (TextView) view.findViewById(R.id.rowImageLeft);
		mScoreTextView = (TextView) view.findViewById(R.id.rowTextRight);
		mNameTextView = (TextView) view.findViewById(R.id.rowAttendeeName);

		TextUtility.setText(mRankTextView, currentItem.getRank());
		TextUtility.setText(mScoreTextView, currentItem.getTotalGameScore());
		TextUtility.setText(mNameTextView, currentItem.getFullName());
	}
	
}
