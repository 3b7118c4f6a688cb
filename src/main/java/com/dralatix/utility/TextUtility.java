package com.dralatix.utility;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * Text helpers that accept a missing view and leave it alone.
 */
public final class TextUtility {

    private TextUtility() {}

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setTextColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Size in sp, a colour, and a Typeface style such as Typeface.BOLD.
     */
    public static void setTextStyle(TextView textView, float size, int color, int style) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            textView.setTextColor(color);
            textView.setTypeface(textView.getTypeface(), style);
        }
    }

    public static void setTextStylePrimary(TextView textView, QMStyleSheet styleSheet) {
        setTextStyle(textView, styleSheet.getDefaultTextSize(), styleSheet.getTitleColor(), Typeface.NORMAL);
    }

    /**
     * Joins two texts; a null one counts as empty.
     */
    public static String concatStrings(String first, String second) {
        return (first == null ? "" : first) + (second == null ? "" : second);
    }
}
