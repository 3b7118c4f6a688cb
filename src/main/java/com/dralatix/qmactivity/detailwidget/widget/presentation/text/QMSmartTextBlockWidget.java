/*
 * Holds a title and a text. Each getView call builds a new vertical layout with a bold title view
 * above a text view styled as primary text.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * A block of text under a bold title, styled from the style sheet.
 */
public class QMSmartTextBlockWidget {

    protected final Context mContext;
    protected final QMStyleSheet mStyleSheet;
    private final String mTitle;
    private final String mText;

    /**
     * The strings are kept as given and are put into views only when getView runs.
     */
    public QMSmartTextBlockWidget(Context context, QMStyleSheet styleSheet, String title, String text) {
        mContext = context;
        mStyleSheet = styleSheet;
        mTitle = title;
        mText = text;
    }

    public View getView() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(mContext);
        TextUtility.setText(titleView, mTitle);
        // The title uses the style sheet's default size in sp and its title colour, in bold.
        TextUtility.setTextStyle(titleView, mStyleSheet.getDefaultTextSize(), mStyleSheet.getTitleColor(), Typeface.BOLD);
        TextView textView = new TextView(mContext);
        TextUtility.setText(textView, mText);
        TextUtility.setTextStylePrimary(textView, mStyleSheet);
        // The title view is added first, so it sits above the text.
        layout.addView(titleView);
        layout.addView(textView);
        return layout;
    }
}
