/*
 * Base list adapter whose subclasses supply one QMSmartTextBlockWidget per item and an optional
 * tap action. getView builds a fresh widget row for every position instead of reusing convertView,
 * and binds the item's action to that row.
 */
package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMSmartTextBlockWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.List;

/**
 * A list whose rows are widgets; a row with an action performs it when tapped.
 */
public abstract class QMWidgetListAdapter<T> extends ArrayAdapter<T> {

    protected Context mContext;
    protected QMQuickEvent mQMQuickEvent;
    protected QMStyleSheet mStyleSheet;

    public QMWidgetListAdapter(QMQuickEvent qmEvent, Context context, int resource, int textViewResourceId,
                               List<T> objects, QMStyleSheet styleSheet) {
        // The layout ids go to ArrayAdapter, but the rows shown come from createRowWidget.
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mQMQuickEvent = qmEvent;
        mStyleSheet = styleSheet;
    }

    public abstract QMSmartTextBlockWidget createRowWidget(T object);

    public abstract QMWidgetAction<T> getItemClickListener(T object);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = getItem(position);
        View row = createRowWidget(item).getView();
        // A null action leaves the row without a click listener, so tapping it does nothing.
        final QMWidgetAction<T> action = getItemClickListener(item);
        if (action != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is captured separately for each row, so every listener acts on its own
                    // row's object.
                    action.performAction(item);
                }
            });
        }
        return row;
    }
}
